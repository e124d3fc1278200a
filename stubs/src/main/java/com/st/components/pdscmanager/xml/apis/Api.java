package com.st.components.pdscmanager.xml.apis;

import com.st.components.pdscmanager.xml.PdscPackages;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Stands in for the host program's PDSC API: one {@code /package/apis/api} element (Cclass,
 * Cgroup, Capiversion, file names). Strings are "" when absent.
 */
public class Api {
    private final String cClass;
    private final String group;
    private final String capiversion;
    private final List<String> filesPathList = new ArrayList<>();

    public Api(Element api) {
        cClass = api.getAttribute("Cclass");
        group = api.getAttribute("Cgroup");
        capiversion = api.getAttribute("Capiversion");
        for (Element files : PdscPackages.children(api, "files")) {
            for (Element file : PdscPackages.children(files, "file")) {
                filesPathList.add(file.getAttribute("name"));
            }
        }
    }

    public String getCClass() {
        return cClass;
    }

    public String getGroup() {
        return group;
    }

    public String getCapiversion() {
        return capiversion;
    }

    public List<String> getFilesPathList() {
        return filesPathList;
    }
}
