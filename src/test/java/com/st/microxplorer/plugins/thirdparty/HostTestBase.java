package com.st.microxplorer.plugins.thirdparty;

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.maingui.HostExample;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the host example once per test class (each class runs in a JVM of its own) on a copy of
 * the sample repository and server, with its own plug-in database folder, and opens a new project
 * on the sample part before each test. A class may set the system property host.settings first,
 * from a BeforeAllCallback extension (it runs before this class's BeforeAll).
 */
public abstract class HostTestBase {

	protected static ThirdParty plugin;
	protected static Path work;
	private static Mcu samplePart;

	@BeforeAll
	static void startHost() throws Exception {
		work = Files.createTempDirectory("host");
		FileUtils.copyDirectory(new File("stubs/sample/repository"), work.resolve("repository").toFile());
		FileUtils.copyDirectory(new File("stubs/sample/server"), work.resolve("server").toFile());
		System.setProperty("updater.repository", work.resolve("repository").toString());
		System.setProperty("updater.server", work.resolve("server").toString());
		System.setProperty("thirdparty.database", work.resolve("thirdparty-db").toString());
		plugin = (ThirdParty) HostExample.start();
		samplePart = mcu();
	}

	@BeforeEach
	void newProject() {
		MxSystem.setMcu(samplePart);
		// a new project closes the open one
		run("project new");
	}

	/** Runs a typed command as the host's command line does. */
	protected static boolean run(String line) {
		return CommandLineManager.execute(line);
	}

	/** Opens a new project on another one-core part (Arm Cortex-M4) whose context has this generation type. */
	protected static Mcu newPart(String genType) {
		Mcu part = new Mcu("DEMO32G431RBTx", "DEMO32G4");
		part.addCore("Arm Cortex-M4");
		part.setCore("Arm Cortex-M4");
		part.addContext(new Context("CortexM4", "", "CortexM4", "Arm Cortex-M4", genType));
		MxSystem.setMcu(part);
		run("project new");
		return part;
	}

	protected static Object task(int code, Object param) {
		return plugin.getSpecificTask(code, param);
	}

	protected static Mcu mcu() {
		return MxSystem.getMxMcu();
	}

	protected static ThirdPartySw ip(String instance) {
		return (ThirdPartySw) mcu().getIP(instance);
	}
}
