package com.st.microxplorer.maingui;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.st.components.util.CommandLineListener;
import com.st.components.util.CommandLineManager;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.Peripheral;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.AnalyticsPlugin;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugin.UpdaterPlugin;

import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Example start of the host program's part for the ThirdParty plug-in, and no more: reads its
 * settings (stubs/sample/host.properties, or the file named by the system property
 * host.settings; each key can be overridden by a system property of the same name), builds the
 * Mcu, registers the "Updater" and "AnalyticsPlugin" stand-ins and the plug-in, opens a new
 * project, then runs typed commands, one a line, from standard input or from the script file
 * given as first argument.
 * Besides the plug-in's own "pack ..." commands, it gives the host's: task, project
 * new|save|load|import|change|close, set, report, show and exit. It logs warnings and errors to
 * the console and prints the third-party IPs the plug-in adds to or removes from the project.
 */
public final class HostExample {
    private static final String SETTINGS = "stubs/sample/host.properties";

    private static final Properties SETTING_FILE = new Properties();
    private static Mcu mcu;
    private static PluginView plugin;
    private static boolean projectOpen;

    private HostExample() {
    }

    public static void main(String[] args) throws Exception {
        start();
        BufferedReader in = args.length > 0 ? Files.newBufferedReader(Paths.get(args[0]))
                : new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            boolean ok;
            try {
                ok = CommandLineManager.execute(line);
            } catch (Exception e) {
                System.out.println("  error: " + e);
                ok = false;
            }
            System.out.println(ok ? "  [ok]" : "  [failed]");
        }
        exit();
    }

    /** Does the host's part up to a new project and returns the plug-in. */
    public static PluginView start() throws Exception {
        Logger.getRootLogger().setLevel(Level.WARN);
        Logger.getRootLogger().addAppender(new ConsoleAppender(new PatternLayout("  %p %c{1}: %m%n")));
        try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("host.settings", SETTINGS)))) {
            SETTING_FILE.load(reader);
        }
        MxSystem.setDataBasePath(path("host.database"));
        MicroXplorer.setThirdPartyDataBaseInstallationPath(path("thirdparty.database"));
        mcu = buildMcu();
        MxSystem.setMcu(mcu);
        PropertyChangeListener ipEvents = e -> System.out.println("  host got " + e.getPropertyName() + " " + e.getNewValue());
        MxSystem.getMxSystem().addPropertyChangeListener("EventMcuAddThirdParty", ipEvents);
        MxSystem.getMxSystem().addPropertyChangeListener("EventMcuRemoveThirdParty", ipEvents);
        // The Updater must be there before the plug-in starts its integrity check.
        PluginManage.register("Updater", new UpdaterPlugin(path("updater.repository"), path("updater.server")));
        PluginManage.register("AnalyticsPlugin", new AnalyticsPlugin());
        STM32CubeMX.createMainFrame("Host example: " + mcu.getName());
        // The host loads its plug-ins by class name.
        plugin = (PluginView) Class.forName("com.st.microxplorer.plugins.thirdparty.ThirdParty")
                .getDeclaredConstructor().newInstance();
        PluginManage.register("ThirdParty", plugin);
        addCommands();
        newProject();
        return plugin;
    }

    private static String get(String key) {
        return System.getProperty(key, SETTING_FILE.getProperty(key, "")).trim();
    }

    private static List<String> list(String key) {
        List<String> items = new ArrayList<>();
        for (String item : get(key).split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    private static String path(String key) {
        return new File(get(key)).getAbsolutePath();
    }

    /** The MCU described by the mcu.*, context.*, peripheral.* and middleware.* settings. */
    private static Mcu buildMcu() {
        Mcu part = new Mcu(get("mcu.name"), get("mcu.family"));
        part.setMcuSubFamily(get("mcu.subFamily"));
        part.setTrustZoneAvailable(Boolean.parseBoolean(get("mcu.trustZoneAvailable")));
        part.setTrustZoneEnable(Boolean.parseBoolean(get("mcu.trustZoneEnable")));
        for (String core : list("mcu.cores")) {
            part.addCore(core);
        }
        part.setCore(part.getCores().isEmpty() ? "" : part.getCores().get(0));
        for (String name : list("mcu.contexts")) {
            String key = "context." + name + ".";
            part.addContext(new Context(name, get(key + "shortName"), get(key + "longName"), get(key + "core"),
                    get(key + "genType")));
        }
        for (String instance : list("mcu.peripherals")) {
            part.addPeripheral(withModes(new Peripheral(get("peripheral." + instance + ".name"), instance),
                    "peripheral." + instance));
        }
        for (String name : list("mcu.middlewares")) {
            String key = "middleware." + name;
            Middleware middleware = withModes(new Middleware(name, name, get(key + ".version")), key);
            part.addMiddleware(middleware);
            // A middleware is selected in the contexts listed, or in every context.
            List<String> contexts = list(key + ".contexts");
            for (Context context : part.getContexts()) {
                if (contexts.isEmpty() || contexts.contains(context.getShortName())) {
                    context.selectIP(middleware);
                }
            }
        }
        return part;
    }

    private static <T extends IP> T withModes(T ip, String key) {
        for (String mode : list(key + ".modes")) {
            ip.getAvailableModes().add(new Mode(mode));
        }
        return ip;
    }

    private static void fire(String event, Object oldValue) {
        MxSystem.getMxSystem().firePropertyChange(event, oldValue, null);
    }

    private static void newProject() {
        closeProject();
        projectOpen = true;
        fire("EventMxSystemStartNewProject", null);
        fire("EventMxSystemMcuLoadStep1", null);
        System.out.println("  new project for " + mcu.getName() + ", " + mcu.getContexts().size() + " context(s)");
    }

    private static void add(String name, String usage, int nbArgs, CommandLineListener listener) {
        CommandLineManager.addCommand(name, usage, nbArgs, listener);
    }

    private static void addCommands() {
        add("task", "task <code> [comma-separated list | k=v,k=v map]", 1, args -> {
            int code = Integer.parseInt(args[0]);
            Object result = plugin.getSpecificTask(code,
                    taskParam(code, String.join(" ", Arrays.asList(args).subList(1, args.length))));
            System.out.println("  task " + code + " -> " + result);
            return true;
        });
        add("project new", "project new", 0, args -> {
            newProject();
            return true;
        });
        add("project close", "project close", 0, args -> {
            closeProject();
            return true;
        });
        add("project save", "project save <file>", 1, args -> save(args[0]));
        add("project load", "project load <file>", 1, args -> load(args[0]));
        add("project import", "project import <file>", 1, args -> importConfig(args[0]));
        add("project change", "project change", 0, args -> {
            fire("EventMxSystemChangeProject", null);
            System.out.println("  project changed");
            return true;
        });
        add("set", "set <peripheral or middleware instance> <mode> on|off", 3, args -> {
            IP ip = mcu.getIP(args[0]);
            Mode mode = null;
            for (Mode m : ip == null ? new ArrayList<Mode>() : ip.getAvailableModes()) {
                mode = m.getName().equals(args[1]) ? m : mode;
            }
            if (mode == null) {
                System.out.println("  no mode " + args[1] + " in " + args[0]);
                return false;
            }
            mode.setSet("on".equals(args[2]));
            fire("EventMcuChangeMode", args[0] + ":" + args[1]);
            System.out.println("  " + args[0] + " mode " + mode.getInternalName() + " set=" + mode.isSet());
            return true;
        });
        add("report", "report <file.pdf>", 1, args -> report(args[0]));
        add("show", "show", 0, args -> {
            show();
            return true;
        });
        add("exit", "exit", 0, args -> {
            exit();
            return true;
        });
    }

    /** Turns the typed text into the parameter the task takes (jobs.md §0.1). */
    private static Object taskParam(int code, String text) {
        List<String> items = new ArrayList<>(Arrays.asList(text.split(",", -1)));
        if (code == 8 || code == 13) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (String item : text.isEmpty() ? new ArrayList<String>() : items) {
                String[] kv = item.split("=", 2);
                map.put(kv[0].trim(), code == 8 ? kv[1].trim() : new HashSet<>(Arrays.asList(kv[1].trim().split("\\+"))));
            }
            return code == 13 && map.isEmpty() ? null : map;
        }
        if (text.isEmpty()) {
            return new ArrayList<String>();
        }
        for (int i = 0; (code == 0 || code == 3) && i < items.size(); i++) {
            items.set(i, new File(items.get(i).trim()).getAbsolutePath());
        }
        return items;
    }

    /** With a project open, closes it: the plug-in drops its model, the MCU its IPs and modes. */
    private static void closeProject() {
        if (!projectOpen) {
            return;
        }
        projectOpen = false;
        fire("EventMxSystemCloseProject", null);
        for (String instance : mcu.getAllThirdPartyIp()) {
            mcu.removeThirdParty(instance);
        }
        for (IP ip : configurableIps()) {
            for (Mode mode : ip.getAvailableModes()) {
                mode.setSet(false);
            }
        }
        System.out.println("  project closed");
    }

    private static List<IP> configurableIps() {
        List<IP> ips = new ArrayList<>(mcu.getPeripherals());
        ips.addAll(mcu.getMiddlewares());
        return ips;
    }

    /** Writes the set modes and the third-party IPs with their parameter values. */
    private static boolean save(String file) {
        Properties project = new Properties();
        for (IP ip : configurableIps()) {
            List<String> modes = new ArrayList<>();
            for (Mode mode : ip.getAvailableModes()) {
                if (mode.isSet()) {
                    modes.add(mode.getInternalName());
                }
            }
            if (!modes.isEmpty()) {
                project.setProperty("modes." + ip.getInstanceName(), String.join(",", modes));
            }
        }
        List<ThirdPartySw> ips = mcu.getThirdParties();
        for (int i = 0; i < ips.size(); i++) {
            ThirdPartySw sw = ips.get(i);
            project.setProperty("ip" + i + ".pack", sw.getName());
            project.setProperty("ip" + i + ".instance", sw.getInstanceName());
            project.setProperty("ip" + i + ".context", sw.getContextShortName());
            for (RefParameter parameter : sw.getAllRefParameters()) {
                String value = sw.getParameterValue(parameter);
                if (value != null) {
                    project.setProperty("ip" + i + ".param." + parameter.getName(), value);
                }
            }
        }
        try (OutputStream out = new FileOutputStream(file)) {
            project.store(out, "Project of " + mcu.getName());
        } catch (IOException e) {
            System.out.println("  cannot write " + file + ": " + e.getMessage());
            return false;
        }
        System.out.println("  saved " + ips.size() + " third-party IP(s) and the modes set to " + file);
        return true;
    }

    /**
     * Loads a project as the host does: start of load, the Mcu configured and its third-party IPs
     * put back with their values, MCU load step 1 (the plug-in restores the selection from them),
     * then the packs missing from the repository and the CMSIS pack load.
     */
    private static boolean load(String file) {
        Properties project = read(file);
        if (project == null) {
            return false;
        }
        closeProject();
        projectOpen = true;
        fire("EventMxSystemStartLoadProject", null);
        for (IP ip : configurableIps()) {
            List<String> modes = Arrays.asList(project.getProperty("modes." + ip.getInstanceName(), "").split(","));
            for (Mode mode : ip.getAvailableModes()) {
                mode.setSet(modes.contains(mode.getInternalName()));
            }
        }
        List<String> instances = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        addThirdParties(project, instances, missing);
        fire("EventMxSystemMcuLoadStep1", null);
        if (!missing.isEmpty()) {
            fire("EventMxSystemLoadProjectMissedPack", missing);
        }
        fire("EventMxSystemLoadCmsisPack", instances);
        fire("EventGuiEndLoadConfig", null);
        System.out.println("  loaded " + instances + " from " + file + ", packs not installed: " + missing);
        return true;
    }

    /** Imports a configuration as the host does: the file's third-party IPs on the Mcu, then importConfig. */
    private static boolean importConfig(String file) {
        Properties project = read(file);
        if (project == null) {
            return false;
        }
        List<String> instances = new ArrayList<>();
        addThirdParties(project, instances, new ArrayList<>());
        plugin.importConfig(file);
        System.out.println("  imported " + instances + " from " + file);
        return true;
    }

    private static Properties read(String file) {
        Properties project = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(file))) {
            project.load(reader);
        } catch (IOException e) {
            System.out.println("  cannot read " + file + ": " + e.getMessage());
            return null;
        }
        return project;
    }

    /** Puts the saved third-party IPs on the Mcu with their values; lists their instances and the packs not installed. */
    private static void addThirdParties(Properties project, List<String> instances, List<String> missing) {
        for (int i = 0; project.getProperty("ip" + i + ".pack") != null; i++) {
            String key = "ip" + i + ".";
            String pack = project.getProperty(key + "pack");
            List<String> info = new ArrayList<>(Arrays.asList(project.getProperty(key + "instance")));
            if (!project.getProperty(key + "context", "").isEmpty()) {
                info.add(project.getProperty(key + "context"));
            }
            ThirdPartySw sw = (ThirdPartySw) mcu.addThirdParty(pack, info);
            for (String name : project.stringPropertyNames()) {
                if (name.startsWith(key + "param.")
                        && !sw.setParameterValueNoFire(name.substring(key.length() + 6), project.getProperty(name))) {
                    System.out.println("  " + sw.getInstanceName() + ": unknown parameter " + name);
                }
            }
            instances.add(sw.getInstanceName());
            if (!Integer.valueOf(1).equals(PluginManage.getPlugin("Updater").getSpecificTask(21, pack))) {
                missing.add(pack);
            }
        }
    }

    private static void show() {
        for (IP ip : configurableIps()) {
            for (Mode mode : ip.getAvailableModes()) {
                if (mode.isSet()) {
                    System.out.println("  " + ip.getInstanceName() + ": mode " + mode.getInternalName() + " set");
                }
            }
        }
        if (mcu.getThirdParties().isEmpty()) {
            System.out.println("  no third-party IP");
        }
        for (ThirdPartySw sw : mcu.getThirdParties()) {
            System.out.println("  " + sw.getInstanceName() + " (pack " + sw.getName()
                    + (sw.getContextShortName().isEmpty() ? "" : ", context " + sw.getContextShortName())
                    + (sw.isIncompatible() ? ", incompatible" : "") + ")");
            for (RefParameter parameter : sw.getAllRefParameters()) {
                String value = sw.getParameterValue(parameter);
                System.out.println("    " + parameter.getName() + " = " + (value == null ? "(not set)" : value));
            }
        }
    }

    /** Writes a PDF with the host's title page and the plug-in's chapter. */
    private static boolean report(String file) {
        Document document = new Document();
        int chapters;
        try (OutputStream out = new FileOutputStream(file)) {
            PdfWriter.getInstance(document, out);
            document.open();
            document.add(new Paragraph("Project report: " + mcu.getName(), ReportFormatManager.chapterTitleFont));
            chapters = plugin.generatePdfReport(document, 1);
            document.close();
        } catch (Exception e) {
            System.out.println("  cannot write " + file + ": " + e);
            return false;
        }
        System.out.println("  " + file + ": " + new File(file).length() + " bytes, last chapter " + chapters);
        return true;
    }

    private static void exit() {
        plugin.exit();
        System.out.println("  plug-in exited");
        System.exit(0);
    }
}
