package com.st.microxplorer.util;

import com.st.components.pdscmanager.xml.apis.Api;
import com.st.components.util.VersionDescriptor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the host program's API manager: keeps the APIs (class:group) that each pack
 * provides and which packs (in which context) select them.
 */
public class ApiManager {
    private static final ApiManager INSTANCE = new ApiManager();

    /** An API provided by a pack and the packs that select it. */
    public static class ApiElement {
        private final Api api;
        private final String packFullName;
        /** Selecting pack names, followed by "@context" when selected in a context. */
        private final Set<String> selectors = new LinkedHashSet<>();

        ApiElement(Api api, String packFullName) {
            this.api = api;
            this.packFullName = packFullName;
        }

        public String getPdscClass() {
            return api.getCClass();
        }

        public String getGroup() {
            return api.getGroup();
        }

        public String getVersion() {
            return api.getCapiversion();
        }

        public String getPackFullName() {
            return packFullName;
        }

        public boolean isSelected() {
            return !selectors.isEmpty();
        }

        boolean isSelectedBy(String pack) {
            return selectors.stream().anyMatch(s -> s.equals(pack) || s.startsWith(pack + "@"));
        }

        /** Same class and group; any version when none is asked, else same major and not lower. */
        boolean matches(String cClass, String cGroup, String apiVersion) {
            if (!getPdscClass().equals(cClass) || !getGroup().equals(cGroup)) {
                return false;
            }
            if (apiVersion == null || apiVersion.isEmpty()) {
                return true;
            }
            VersionDescriptor asked = new VersionDescriptor(apiVersion);
            VersionDescriptor provided = new VersionDescriptor(getVersion());
            return provided.major.equals(asked.major) && !provided.isLowerThan(asked);
        }
    }

    /** APIs by provider pack full name. */
    private final Map<String, List<ApiElement>> knownApis = new LinkedHashMap<>();

    public static ApiManager getInstance() {
        return INSTANCE;
    }

    /** Registers an API of a pack; a class:group already registered for that pack is ignored. */
    public synchronized void registerApi(Api api, String providerPackFullName) {
        List<ApiElement> apis = knownApis.computeIfAbsent(providerPackFullName, k -> new ArrayList<>());
        if (apis.stream().noneMatch(e -> e.matches(api.getCClass(), api.getGroup(), null))) {
            apis.add(new ApiElement(api, providerPackFullName));
        }
    }

    public synchronized void removeApi(Api api, String providerPackFullName) {
        List<ApiElement> apis = knownApis.get(providerPackFullName);
        if (apis != null) {
            apis.removeIf(e -> e.matches(api.getCClass(), api.getGroup(), null));
            if (apis.isEmpty()) {
                knownApis.remove(providerPackFullName);
            }
        }
    }

    public synchronized boolean apiExists(String cClass, String cGroup, String apiVersion) {
        return knownApis.values().stream().flatMap(List::stream)
                .anyMatch(e -> e.matches(cClass, cGroup, apiVersion));
    }

    public synchronized void selectApi(String selectingPack, String cClass, String cGroup,
            String apiVersion) {
        select(cClass, cGroup, apiVersion, selectingPack);
    }

    public synchronized void selectApi(String selectingPack, String cClass, String cGroup,
            String apiVersion, String contextShortName) {
        select(cClass, cGroup, apiVersion, selectingPack + "@" + contextShortName);
    }

    private void select(String cClass, String cGroup, String apiVersion, String selector) {
        knownApis.values().stream().flatMap(List::stream)
                .filter(e -> e.matches(cClass, cGroup, apiVersion))
                .forEach(e -> e.selectors.add(selector));
    }

    /** Clears the selections made by the pack, in every context. */
    public synchronized void unselectApi(String selectingPack, String cClass, String cGroup,
            String apiVersion) {
        knownApis.values().stream().flatMap(List::stream)
                .filter(e -> e.matches(cClass, cGroup, apiVersion))
                .forEach(e -> e.selectors.removeIf(
                        s -> s.equals(selectingPack) || s.startsWith(selectingPack + "@")));
    }

    /** @return the APIs by provider pack full name */
    public synchronized Map<String, List<ApiElement>> getKnownApis() {
        return knownApis;
    }

    /**
     * @param packInfo vendor, name and version of a pack
     * @return true when the pack provides a selected API or selects one
     */
    public synchronized boolean checkPackinUse(List<String> packInfo) {
        String pack = String.join(".", packInfo);
        return knownApis.values().stream().flatMap(List::stream)
                .anyMatch(e -> (e.packFullName.equals(pack) && e.isSelected()) || e.isSelectedBy(pack));
    }
}
