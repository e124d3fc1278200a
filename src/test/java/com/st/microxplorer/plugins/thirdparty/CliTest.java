/*
 * Drives the plug-in's pack commands through run(...) and checks the project that results, using
 * mcu() for the list of third-party IPs and ip(...) for their parameter values. Packs beyond the
 * base sample are installed with task 0, at most once per folder for the whole class, since
 * INSTALLED is static and shared by every test. sensorKit2 writes a 2.0.0 pack by editing the
 * 1.1.0 descriptor, so it depends on the server's 1.1.0 folder. Each test stages selections or
 * migrations, calls "pack validate", then asserts on the IP list and values.
 */
package com.st.microxplorer.plugins.thirdparty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.plugins.thirdparty.engine.EngineConstants;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The plug-in's typed commands on the one-core sample part: pack enable (J29), pack validate (J30)
 * and pack migrate (J32) with the migration job behind it (J41, J46).
 */
class CliTest extends HostTestBase {

	/**
	 * Full pack names in the form Vendor.Name.version; the tests also pass them to ip(...) as IP
	 * instance names.
	 */
	private static final String V1 = "Acme.SensorKit.1.0.0";
	private static final String V11 = "Acme.SensorKit.1.1.0";
	private static final String V2 = "Acme.SensorKit.2.0.0";
	/**
	 * Set.add returns false for a folder already present, so install skips task 0 on a second call
	 * within the class.
	 */
	private static final Set<Path> INSTALLED = new HashSet<>();

	/** Installs the pack of the folder with task 0, once per class. */
	private static void install(Path folder) {
		if (INSTALLED.add(folder)) {
			// Task 0 returns an empty list on success; any entry it returns fails the test.
			assertEquals(List.of(), task(0, List.of(folder.toString())));
		}
	}

	/** The server's SensorKit 1.1.0. */
	private static Path sensorKit11() {
		return work.resolve("server/Acme/SensorKit/1.1.0");
	}

	/**
	 * A SensorKit 2.0.0 in the repository, made from 1.1.0: the ADXL variant is renamed ADXL345, a
	 * second bus (Bus/SPI) is added, and the pack declares a compatibility file whose rule turns the
	 * old variant name into the new one.
	 */
	private static Path sensorKit2() throws IOException {
		// The new pack goes to the repository folder, not the server folder that sensorKit11 reads
		// from.
		Path folder = work.resolve("repository/Acme/SensorKit/2.0.0");
		String spi = "<component Cclass=\"Sensors\" Cgroup=\"Bus\" Csub=\"SPI\" Cversion=\"2.0.0\">"
				+ "<description>Sensor bus over SPI</description></component>\n";
		// Each replace changes nothing when its text is absent, so an edit to the 1.1.0 descriptor
		// can silently drop the rename, the migrate keyword or the SPI bus; "1.1.0" is replaced
		// everywhere, Cversion values included.
		String pdsc = Files.readString(sensorKit11().resolve("Acme.SensorKit.pdsc"))
				.replace("1.1.0", "2.0.0")
				.replace("Cvariant=\"ADXL\"", "Cvariant=\"ADXL345\"")
				.replace("<keyword>Acme</keyword>", "<keyword>" + EngineConstants.ENGINE_KEY_WORD_CUBE_MX_MIGRATE_CTE + "</keyword>")
				.replace("<component Cclass=\"Sensors\" Cgroup=\"Logger\"", spi + "<component Cclass=\"Sensors\" Cgroup=\"Logger\"");
		Files.createDirectories(folder.resolve(EngineConstants.CUBEMX_FOLDER));
		Files.writeString(folder.resolve("Acme.SensorKit.pdsc"), pdsc);
		// The rule's key is a regular expression matching parameter names ending in
		// SensorsJjAccel; it rewrites the value ADXL into ADXL345.
		Files.writeString(folder.resolve(EngineConstants.CUBEMX_FOLDER + "compatibility.xml"),
				"<rules><rule name=\"ADXL renamed\" key=\".*SensorsJjAccel\" value=\"ADXL\" replacement=\"ADXL345\"/></rules>");
		return folder;
	}

	private static String value(String instance, String parameter) {
		return ip(instance).getParameterValue(parameter, null);
	}

	@Test
	void enableFindsAComponentByBundleAndSubgroup() {
		assertTrue(run("pack enable Acme SensorKit/Boards 1.0.0 \"Board Support\" LED"));
		assertTrue(run("pack enable Acme SensorKit 1.0.0 Sensors Bus/I2C"));
		assertTrue(run("pack validate"));

		assertEquals("true", value(V1, "BoardsCcBoardZz20SupportJjLED"));
		// The Button component was not enabled, so the IP has no value for it.
		assertNull(value(V1, "BoardsCcBoardZz20SupportJjButton"));
		assertEquals("true", value(V1, "SensorsJjBusJjI2C"));
	}

	@Test
	void enableRefusesAnUnknownOrAmbiguousComponent() throws IOException {
		install(sensorKit2());
		// Gyro is new in 1.1.0; there is no BMA variant and no Tools bundle
		assertFalse(run("pack enable Acme SensorKit 1.0.0 Sensors Gyro"));
		assertFalse(run("pack enable Acme SensorKit 1.0.0 Sensors Accel BMA"));
		assertFalse(run("pack enable Acme SensorKit/Tools 1.0.0 \"Board Support\" LED"));
		// 2.0.0 has Bus/I2C and Bus/SPI
		assertFalse(run("pack enable Acme SensorKit 2.0.0 Sensors Bus"));
		assertTrue(run("pack validate"));

		// None of the refused enables staged anything, so validate adds no IP at all.
		assertEquals(List.of(), mcu().getAllThirdPartyIp());
	}

	@Test
	void enableReachesTheProjectOnlyOnValidate() {
		assertTrue(run("pack enable Acme SensorKit 1.0.0 Sensors Core"));
		// Enable only stages the selection: no IP exists until validate.
		assertNull(ip(V1));
		assertTrue(run("pack validate"));
		assertTrue(run("pack enable Acme SensorKit 1.0.0 Sensors Simulator"));
		assertNull(value(V1, "SensorsJjSimulator"));
		assertTrue(run("pack validate"));

		assertEquals("true", value(V1, "SensorsJjCore"));
		assertEquals("true", value(V1, "SensorsJjSimulator"));
	}

	@Test
	void migrateMovesTheIpToTheNewPackWithItsValues() throws IOException {
		install(sensorKit11());
		install(sensorKit2());
		assertTrue(run("pack enable Acme SensorKit 1.0.0 Sensors Accel ADXL"));
		assertTrue(run("pack enable Acme SensorKit 1.0.0 Sensors Simulator"));
		assertTrue(run("pack validate"));

		assertTrue(run("pack migrate " + V1 + " " + V11));
		assertTrue(run("pack validate"));

		assertEquals(List.of(V11), mcu().getAllThirdPartyIp());
		assertEquals("ADXL", value(V11, "SensorsJjAccel"));
		assertEquals("true", value(V11, "SensorsJjSimulator"));
		// 2.0.0 breaks compatibility but has a compatibility file: the best next version
		List<MigrationVersion> next = Migration.getMigrableVersion(V11);
		// 1.1.0 is excluded as the source itself, so 2.0.0 is the only version offered.
		assertEquals("[2.0.0]", next.toString());
		assertEquals(MigrationVersion.Status.BEST, next.get(0).getStatus());
	}

	@Test
	void migrationWithIssuesIsCancelledOnlyOnRequest() {
		install(sensorKit11());
		run("set I2C1 I2C on");
		assertTrue(run("pack enable Acme SensorKit 1.1.0 Sensors Gyro"));
		assertTrue(run("pack enable Acme SensorKit 1.1.0 Sensors Simulator"));
		assertTrue(run("pack validate"));

		// 1.0.0 has no gyroscope driver
		assertFalse(run("pack migrate " + V11 + " " + V1 + " true"));
		// The refused migration leaves no job running, and the IP keeps its gyroscope value.
		assertFalse(Migration.ongoing());
		assertTrue(run("pack validate"));
		assertEquals(List.of(V11), mcu().getAllThirdPartyIp());
		assertEquals("true", value(V11, "SensorsJjGyro"));

		// An unknown source pack is refused outright.
		assertFalse(run("pack migrate Acme.SensorKit.9.9.9 " + V1));
		// Without the trailing "true", the migration goes ahead despite the missing gyroscope, and
		// the Simulator value is carried over.
		assertTrue(run("pack migrate " + V11 + " " + V1));
		assertTrue(run("pack validate"));
		assertEquals(List.of(V1), mcu().getAllThirdPartyIp());
		assertEquals("true", value(V1, "SensorsJjSimulator"));
	}

	@Test
	void aMigrationToAnUnknownPackMovesNothingAndEnds() {
		install(sensorKit11());
		assertTrue(run("pack enable Acme SensorKit 1.0.0 Sensors Core"));
		assertTrue(run("pack validate"));
		// There is no such pack: the migration gets no target
		run("pack migrate " + V1 + " Acme.SensorKit.9.9.9");
		assertFalse(Migration.ongoing());
		assertTrue(run("pack validate"));
		assertEquals(List.of(V1), mcu().getAllThirdPartyIp());
		assertEquals("true", value(V1, "SensorsJjCore"));

		// A later migration of the same IP still succeeds, which shows that the failed one ended.
		assertTrue(run("pack migrate " + V1 + " " + V11));
		assertTrue(run("pack validate"));
		assertEquals(List.of(V11), mcu().getAllThirdPartyIp());
	}

	@Test
	void majorMigrationAppliesTheCompatibilityRulesOfTheTargetPack() throws IOException {
		install(sensorKit2());
		assertTrue(run("pack enable Acme SensorKit 1.0.0 Sensors Accel ADXL"));
		assertTrue(run("pack validate"));

		assertTrue(run("pack migrate " + V1 + " " + V2));
		assertTrue(run("pack validate"));

		assertEquals(List.of(V2), mcu().getAllThirdPartyIp());
		// The rule from 2.0.0's compatibility file turned the old ADXL value into ADXL345 during
		// the move.
		assertEquals("ADXL345", value(V2, "SensorsJjAccel"));
	}
}
