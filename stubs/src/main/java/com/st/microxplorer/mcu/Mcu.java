package com.st.microxplorer.mcu;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.rtos.RtosManager;
import com.st.microxplorer.util.LogicalParser;

/**
 * Stands in for the host program's MCU model: the part (name, family, sub-family, cores,
 * TrustZone), its contexts, peripherals and middlewares, and the third-party IPs by instance
 * name. A third-party IP is built from the IP definition of its pack found in the third-party
 * database folder, &lt;db&gt;/&lt;vendor&gt;/&lt;name&gt;/&lt;version&gt;/&lt;pack&gt;_Modes.xml and _Configs.xml.
 */
public class Mcu {
    private final String name;
    private final String family;
    private String mcuSubFamily = "";
    private String core = "";
    private final List<String> cores = new ArrayList<>();
    private boolean trustZoneAvailable;
    private boolean trustZoneEnable;
    private final List<Context> contexts = new ArrayList<>();
    private final List<Peripheral> peripherals = new ArrayList<>();
    private final List<Middleware> middlewares = new ArrayList<>();
    private final List<ThirdPartySw> thirdParties = new ArrayList<>();
    private final RtosManager rtosManager = new RtosManager();
    private final LegacyMWsManager legacyMWsManager = new LegacyMWsManager();
    private final LogicalParser parser = new LogicalParser(this);

    public Mcu(String name, String family) {
        this.name = name;
        this.family = family;
    }

    public String getName() {
        return name;
    }

    public String getFamily() {
        return family;
    }

    public String getMcuSubFamily() {
        return mcuSubFamily;
    }

    public void setMcuSubFamily(String mcuSubFamily) {
        this.mcuSubFamily = mcuSubFamily;
    }

    public String getCore() {
        return core;
    }

    public void setCore(String core) {
        this.core = core;
    }

    public List<String> getCores() {
        return cores;
    }

    public void addCore(String core) {
        cores.add(core);
    }

    public boolean getTrustZoneAvailable() {
        return trustZoneAvailable;
    }

    public void setTrustZoneAvailable(boolean available) {
        trustZoneAvailable = available;
    }

    public boolean getTrustZoneEnable() {
        return trustZoneEnable;
    }

    public void setTrustZoneEnable(boolean enable) {
        trustZoneEnable = enable;
    }

    public List<Context> getContexts() {
        return contexts;
    }

    public void addContext(Context context) {
        contexts.add(context);
    }

    public List<Peripheral> getPeripherals() {
        return peripherals;
    }

    public void addPeripheral(Peripheral peripheral) {
        peripheral.setMcu(this);
        peripherals.add(peripheral);
    }

    public List<Middleware> getMiddlewares() {
        return middlewares;
    }

    public void addMiddleware(Middleware middleware) {
        middleware.setMcu(this);
        middlewares.add(middleware);
    }

    /** A third-party IP, peripheral or middleware by instance name; null when absent. */
    public IP getIP(String instanceName) {
        List<IP> all = new ArrayList<>(thirdParties);
        all.addAll(peripherals);
        all.addAll(middlewares);
        for (IP ip : all) {
            if (ip.getInstanceName().equals(instanceName)) {
                return ip;
            }
        }
        return null;
    }

    /** Creates the IP of the pack (info: instance name [, context short name]) and registers it. */
    public IP addThirdParty(String packFullName, List<String> info) {
        ThirdPartySw sw = (ThirdPartySw) createThirdParty(packFullName, info);
        pushThirdParty(sw);
        return sw;
    }

    /** Creates the IP of the pack without registering it; without a definition it has no modes. */
    public IP createThirdParty(String packFullName, List<String> info) {
        File folder = Paths.get(MicroXplorer.getThirdPartyDataBaseInstallationPath(), ThirdPartySw.part(packFullName, 0),
                ThirdPartySw.part(packFullName, 1), ThirdPartySw.part(packFullName, 2)).toFile();
        ThirdPartySw sw = new ThirdPartySw(packFullName, info.get(0), new File(folder, packFullName + "_Modes.xml"),
                new File(folder, packFullName + "_Configs.xml"));
        if (info.size() > 1) {
            sw.setContextShortName(info.get(1));
        }
        sw.setMcu(this);
        return sw;
    }

    /** Registers the IP, replacing one with the same instance name. */
    public void pushThirdParty(ThirdPartySw sw) {
        removeThirdParty(sw.getInstanceName());
        thirdParties.add(sw);
    }

    public void removeThirdParty(String instanceName) {
        thirdParties.removeIf(sw -> sw.getInstanceName().equals(instanceName));
    }

    public List<String> getAllThirdPartyIp() {
        List<String> names = new ArrayList<>();
        for (ThirdPartySw sw : thirdParties) {
            names.add(sw.getInstanceName());
        }
        return names;
    }

    public List<ThirdPartySw> getThirdParties() {
        return new ArrayList<>(thirdParties);
    }

    public RtosManager getRtosManager() {
        return rtosManager;
    }

    public LegacyMWsManager getLegacyMWsManager() {
        return legacyMWsManager;
    }

    public LogicalParser getParser() {
        return parser;
    }
}
