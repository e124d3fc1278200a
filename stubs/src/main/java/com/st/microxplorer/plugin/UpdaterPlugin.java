package com.st.microxplorer.plugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Stands in for the host program's "Updater" plug-in (its pack manager and pack server). Packs
 * live in a local repository folder laid out as root/Vendor/Name/version/, and the server is a
 * local folder with the same layout. A pack's full name is "Vendor.Name.version". Answers the
 * updater tasks from what is on disk: 21 verify, 22 pack lists, 23/24 folders, 25 download (a copy
 * from the server folder, then the installed folder handed to the ThirdParty plug-in's task 0),
 * 26/27 denied and labelled packs (none), 38 compatibility and 46 the database status.
 */
public class UpdaterPlugin extends PluginView {
    private static final Logger LOGGER = LogManager.getLogger(UpdaterPlugin.class);
    private static final Integer SUCCESS = 0;
    private static final Integer INSTALLED = 1;
    private static final Integer REQUEST_REJECTED = 3;
    private static final Integer NO_PACKAGE = 4;
    private static final Integer IO_ERROR = 7;
    private static final Integer READY = 10;
    private static final Integer COMPATIBLE = 10;
    private static final Integer COMPATIBILITY_UNKNOWN = 23;

    private final File repository;
    private final File server;

    public UpdaterPlugin(String repositoryRoot, String serverRoot) {
        repository = new File(repositoryRoot).getAbsoluteFile();
        server = new File(serverRoot).getAbsoluteFile();
    }

    @Override
    public String getName() {
        return "Updater";
    }

    @Override
    public Object getSpecificTask(int task, Object param) {
        switch (task) {
            case 21:
                return installedPacks().containsKey(param) ? INSTALLED
                        : serverPacks().containsKey(param) ? SUCCESS : NO_PACKAGE;
            case 22:
                return displayNames(Boolean.TRUE.equals(param));
            case 23:
                return repository.getPath();
            case 24:
                return packFolder(repository, (String) param).getPath();
            case 25:
                return download((String) param);
            case 26:
                return new ArrayList<String>();
            case 27:
                return new HashMap<String, String>();
            case 38:
                boolean known = installedPacks().containsKey(param) || serverPacks().containsKey(param);
                return new ArrayList<Object>(Collections.singletonList(known ? COMPATIBLE : COMPATIBILITY_UNKNOWN));
            case 46:
                return new ArrayList<Object>(Arrays.asList(READY, databaseStatus()));
            default:
                LOGGER.warn("Updater task " + task + " not handled");
                return REQUEST_REJECTED;
        }
    }

    /** @return root/Vendor/Name/version for a full pack name, root/name for any other name */
    private static File packFolder(File root, String packName) {
        String[] tokens = StringUtils.split(packName, ".", 3);
        return tokens != null && tokens.length == 3 ? Paths.get(root.getPath(), tokens).toFile() : new File(root, String.valueOf(packName));
    }

    /** @return full pack name -> pack folder of every root/Vendor/Name/version/ folder */
    private static Map<String, File> scan(File root) {
        Map<String, File> packs = new TreeMap<>();
        for (File vendor : folders(root)) {
            for (File name : folders(vendor)) {
                for (File version : folders(name)) {
                    packs.put(vendor.getName() + "." + name.getName() + "." + version.getName(), version);
                }
            }
        }
        return packs;
    }

    private static File[] folders(File parent) {
        File[] children = parent.listFiles(File::isDirectory);
        return children == null ? new File[0] : children;
    }

    private Map<String, File> installedPacks() {
        return scan(repository);
    }

    private Map<String, File> serverPacks() {
        return scan(server);
    }

    /** @return the installed packs, or every known pack (installed or on the server), with display names */
    private Map<String, String> displayNames(boolean known) {
        Map<String, File> packs = installedPacks();
        if (known) {
            packs.putAll(serverPacks());
        }
        Map<String, String> names = new TreeMap<>();
        for (String pack : packs.keySet()) {
            names.put(pack, String.join(" ", StringUtils.split(pack, ".", 3)));
        }
        return names;
    }

    private Integer download(String packName) {
        File source = serverPacks().get(packName);
        if (source == null) {
            return NO_PACKAGE;
        }
        File folder = packFolder(repository, packName);
        try {
            FileUtils.copyDirectory(source, folder);
        } catch (IOException e) {
            LOGGER.error("Download of " + packName + " failed: " + e.getMessage());
            return IO_ERROR;
        }
        // The pack manager hands the installed pack to the ThirdParty plug-in (add software pack).
        PluginManage.getPlugin("ThirdParty").getSpecificTask(0, new ArrayList<>(Collections.singletonList(folder.getPath())));
        return SUCCESS;
    }

    /** @return pack -> {pdscpath, installed} for the installed packs and the server packs not installed */
    private Map<String, Map<String, Object>> databaseStatus() {
        Map<String, Map<String, Object>> status = new TreeMap<>();
        Map<String, File> installed = installedPacks();
        for (Map.Entry<String, File> pack : serverPacks().entrySet()) {
            if (!installed.containsKey(pack.getKey())) {
                status.put(pack.getKey(), description(pack.getValue(), false));
            }
        }
        for (Map.Entry<String, File> pack : installed.entrySet()) {
            status.put(pack.getKey(), description(pack.getValue(), true));
        }
        return status;
    }

    private static Map<String, Object> description(File folder, boolean installed) {
        File[] pdsc = folder.listFiles((dir, name) -> name.endsWith(".pdsc"));
        Map<String, Object> description = new HashMap<>();
        description.put("pdscpath", pdsc == null || pdsc.length == 0 ? "" : pdsc[0].getAbsolutePath());
        description.put("installed", installed);
        return description;
    }
}
