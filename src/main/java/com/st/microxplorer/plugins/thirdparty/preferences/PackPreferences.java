package com.st.microxplorer.plugins.thirdparty.preferences;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.ThirdPartySw;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The user's preferred packs, by full name ("Vendor.Name.version"), kept across runs in
 * packPreferences.properties of the plug-in database folder (one key per pack, value "true").
 * A pack becomes preferred when the user marks it or when an IP of a saved project uses it; it
 * leaves the preferences when unmarked or when its last component is unselected.
 */
public class PackPreferences {
	private static final Logger LOGGER = LogManager.getLogger(PackPreferences.class);

	private static final String FILE_NAME = "packPreferences.properties";

	private static PackPreferences instance = null;

	private final File file;
	private final Set<String> packs = new TreeSet<>();

	/**
	 * Loaded from the file at the first call.
	 */
	public static synchronized PackPreferences getInstance() {
		if (instance == null) {
			instance = new PackPreferences(new File(MicroXplorer.getThirdPartyDataBaseInstallationPath(), FILE_NAME));
		}
		return instance;
	}

	PackPreferences(File file) {
		this.file = file;
		if (file.isFile()) {
			Properties properties = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
				for (String pack : properties.stringPropertyNames()) {
					if (Boolean.parseBoolean(properties.getProperty(pack))) {
						packs.add(pack);
					}
				}
			} catch (IOException e) {
				LOGGER.warn("cannot read pack preferences " + file + ": " + e.getMessage());
			}
		}
	}

	public synchronized boolean hasPack(String packFullName) {
		return packs.contains(packFullName);
	}

	public synchronized void updatePack(String packFullName, boolean inPreferences) {
		if (inPreferences) {
			packs.add(packFullName);
		} else {
			packs.remove(packFullName);
		}
	}

	/**
	 * Adds the pack of each IP in use (ThirdPartySw.getName() is the pack full name).
	 */
	public synchronized void saveIps(List<ThirdPartySw> ips) {
		for (ThirdPartySw ip : ips) {
			packs.add(ip.getName());
		}
	}

	/**
	 * Writes the preferred packs to the file.
	 */
	public synchronized void savePacks() {
		Properties properties = new Properties();
		for (String pack : packs) {
			properties.setProperty(pack, "true");
		}
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, "Preferred software packs");
		} catch (IOException e) {
			LOGGER.error("cannot save pack preferences " + file + ": " + e.getMessage());
		}
	}

	/**
	 * Logs the preferred packs.
	 */
	public synchronized void dumpPacks() {
		LOGGER.debug("Preferred packs: " + packs);
	}
}
