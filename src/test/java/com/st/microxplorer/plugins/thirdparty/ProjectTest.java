/*
 * Tests how the third-party plug-in hands a component selection to the project and reacts to
 * project events. Tests drive the plug-in in three ways: text commands through run, numbered calls
 * through task, and host events fired on MxSystem. They then check the IP model (ip, mcu), the
 * ThirdPartySw template list and the add/remove events the host receives. A component takes effect
 * only after "pack validate", which is why select enables and then validates. One test edits
 * database files under work and restores them in a finally block.
 */
package com.st.microxplorer.plugins.thirdparty;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.thirdparty.engine.EngineStatus;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;

import java.awt.HeadlessException;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Jobs that hand the selection to the project, and the project events the plug-in follows. */
class ProjectTest extends HostTestBase {

	/**
	 * Full pack name in vendor.name.version form; KIT_NEW is the same pack one minor version up,
	 * used as the migration target.
	 */
	private static final String KIT = "Acme.SensorKit.1.0.0";
	private static final String KIT_NEW = "Acme.SensorKit.1.1.0";
	/** The mark the plug-in puts on the IPs it owns. */
	private static final String SEMAPHORE = KIT + "SIi" + KIT;
	/**
	 * The trailing space lets ADD + "[" + KIT + "]" match the "name value" strings built by
	 * ipEvents; registration uses trim() to get the bare event name.
	 */
	private static final String ADD = "EventMcuAddThirdParty ";
	private static final String REMOVE = "EventMcuRemoveThirdParty ";

	/**
	 * Each component string is appended to a fixed prefix, so "Sensors Accel ADXL" becomes "pack
	 * enable Acme SensorKit 1.0.0 Sensors Accel ADXL"; a failed command fails the test at once.
	 */
	private static void enable(String... components) {
		for (String component : components) {
			assertTrue(run("pack enable Acme SensorKit 1.0.0 " + component));
		}
	}

	private static void select(String... components) {
		enable(components);
		assertTrue(run("pack validate"));
	}

	/**
	 * The payload travels as the old value and the new value is null, as the missed-pack and
	 * CMSIS-pack tests need.
	 */
	private static void fire(String event, Object oldValue) {
		MxSystem.getMxSystem().firePropertyChange(event, oldValue, null);
	}

	/** The IP add and remove events the host gets while the action runs. */
	private static List<String> ipEvents(Runnable action) {
		List<String> events = new ArrayList<>();
		PropertyChangeListener listener = e -> events.add(e.getPropertyName() + " " + e.getNewValue());
		MxSystem.getMxSystem().addPropertyChangeListener(ADD.trim(), listener);
		MxSystem.getMxSystem().addPropertyChangeListener(REMOVE.trim(), listener);
		// Listeners are removed after the action, so events fired by later steps of a test are not
		// counted.
		action.run();
		MxSystem.getMxSystem().removePropertyChangeListener(ADD.trim(), listener);
		MxSystem.getMxSystem().removePropertyChangeListener(REMOVE.trim(), listener);
		return events;
	}

	/**
	 * Hands task 0 the 1.1.0 folder of the server tree; the migration tests need KIT_NEW to exist
	 * before they select or migrate.
	 */
	private static void installNewKit() {
		task(0, List.of(work.resolve("server/Acme/SensorKit/1.1.0").toString()));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Map<String, Map<String, List<String>>>> files() {
		// Task 16 returns a map keyed by pack full name; this keeps the KIT entry, whose levels
		// the assertions below show as mode, then file category, then component id, then paths.
		return ((Map<String, Map<String, Map<String, Map<String, List<String>>>>>) task(16, null)).get(KIT);
	}

	@Test
	void codeGenerationGetsTheFilesOfTheSelectedComponentsOnly() {
		enable("Sensors Core", "Sensors Accel ADXL");
		// The Boards sub-class of the same pack gives a third mode, so the expected key set covers
		// two classes of one pack.
		assertTrue(run("pack enable Acme SensorKit/Boards 1.0.0 \"Board Support\" LED"));
		assertTrue(run("pack validate"));

		Map<String, Map<String, Map<String, List<String>>>> files = files();
		assertEquals(Set.of("AcmeJjSensorsJjCore", "AcmeJjSensorsJjAccel", "AcmeCcBoardsJjBoardZz20SupportJjLED"),
				files.keySet());
		// A header with a path is given as its folder; the template is no source of the component
		assertEquals(Map.of("include", Map.of("Sensors:Core", List.of("Include")),
				"source", Map.of("Sensors:Core", List.of("Source/sensor_core.c"))), files.get("AcmeJjSensorsJjCore"));
		// Only the chosen variant
		assertEquals(Map.of("source", Map.of("Sensors:Accel:ADXL", List.of("Source/accel_adxl.c"))),
				files.get("AcmeJjSensorsJjAccel"));
	}

	@Test
	void filesOfAModeWithAnInternalNameOfItsOwnKeepTheirVendor() throws Exception {
		// Works on the copy of the database under work. The originals are written back in finally,
		// so later tests read unchanged XML even when an assertion fails.
		Path folder = work.resolve("thirdparty-db/Acme/SensorKit/1.0.0");
		Path modes = folder.resolve(KIT + "_Modes.xml");
		Path configs = folder.resolve(KIT + "_Configs.xml");
		String modesXml = Files.readString(modes);
		String configsXml = Files.readString(configs);
		try {
			// The mode gets an internalName and, just below, the config is pointed at that
			// internal name; files must still be keyed by the mode's name.
			Files.writeString(modes, modesXml.replace("<mode name=\"SensorsJjCore\">", "<mode internalName=\"SENSORS_CORE\" name=\"SensorsJjCore\">"));
			Files.writeString(configs, configsXml.replace("<config mode=\"SensorsJjCore\">", "<config mode=\"SENSORS_CORE\">"));
			select("Sensors Core");
			assertEquals(Set.of("AcmeJjSensorsJjCore"), files().keySet());
		} finally {
			Files.writeString(modes, modesXml);
			Files.writeString(configs, configsXml);
		}
	}

	@Test
	void templatesOfTheSelectedComponentsAreRegisteredOnce() {
		// With nothing selected, task 17 still returns SUCCESS and registers no template.
		assertEquals(EngineStatus.SUCCESS, task(17, null));
		assertTrue(ThirdPartySw.getCodeTemplateList().isEmpty());

		select("Sensors Core", "Sensors Accel ADXL");
		// Task 16 runs before task 17 here, as in the plug-in's flow, so task 17 has the
		// selection's files to work from.
		task(16, null);
		assertEquals(EngineStatus.SUCCESS, task(17, null));

		assertEquals(1, ThirdPartySw.getCodeTemplateList().size());
		// Each entry is an array of pack name, template path and file category.
		assertArrayEquals(new String[] {KIT, "Templates/sensor_app.c", "source"}, ThirdPartySw.getCodeTemplateList().get(0));
	}

	@Test
	void applyingTheSelectionAddsThenUpdatesTheIpAndTellsTheHost() {
		enable("Sensors Core");
		assertEquals(List.of(ADD + "[" + KIT + "]"), ipEvents(() -> assertTrue(run("pack validate"))));
		ThirdPartySw added = ip(KIT);
		assertEquals("true", added.getParameterValue("SensorsJjCore", null));

		enable("Sensors Accel LIS3");
		// A second validate with a grown selection again sends one ADD event, and the next line
		// shows the same ThirdPartySw object is updated rather than replaced.
		assertEquals(List.of(ADD + "[" + KIT + "]"), ipEvents(() -> assertTrue(run("pack validate"))));
		assertSame(added, ip(KIT));
		assertEquals("LIS3", ip(KIT).getParameterValue("SensorsJjAccel", null));

		// Enabling what is already selected changes nothing: the host is not told
		enable("Sensors Accel LIS3");
		assertEquals(List.of(), ipEvents(() -> assertTrue(run("pack validate"))));
	}

	@Test
	void migratingRemovesTheIpOfTheOldPackAndTellsTheHost() {
		installNewKit();
		select("Sensors Core");
		assertTrue(run("pack migrate " + KIT + " " + KIT_NEW));

		List<String> events = ipEvents(() -> assertTrue(run("pack validate")));
		// Only membership is checked, so the order of REMOVE and ADD is free.
		assertTrue(events.contains(REMOVE + "[" + KIT + "]"), events::toString);
		assertTrue(events.contains(ADD + "[" + KIT_NEW + "]"), events::toString);
		assertEquals(List.of(KIT_NEW), mcu().getAllThirdPartyIp());
		assertEquals("true", ip(KIT_NEW).getParameterValue("SensorsJjCore", null));
	}

	@Test
	void aNewProjectMarksTheIpsAndForgetsTheIpsInUse() {
		select("Sensors Core");
		fire("EventMxSystemStartNewProject", null);

		assertEquals(List.of(SEMAPHORE), ip(KIT).getSemaphores());
		// After a new project, task 16 returns an empty map; after a close it returns null (see
		// the closing test).
		assertEquals(Map.of(), task(16, null));
	}

	@Test
	void loadingASavedProjectRestoresTheSelection() {
		select("Sensors Core", "Sensors Accel ADXL");
		Path file = work.resolve("saved.properties");
		assertTrue(run("project save " + file));
		// Closing and starting a new project removes the IP, which the next assertion checks
		// before load restores it.
		run("project close");
		run("project new");
		assertNull(ip(KIT));

		assertTrue(run("project load " + file));
		assertEquals("true", ip(KIT).getParameterValue("SensorsJjCore", null));
		assertEquals("ADXL", ip(KIT).getParameterValue("SensorsJjAccel", null));
		// Task 6, given vendor, name and version, returns 1 after the load; it returns 0 once the
		// project is closed.
		assertEquals(1, task(6, List.of("Acme", "SensorKit", "1.0.0")));
	}

	@Test
	void aSavedIpWithoutSelectedComponentIsRemovedAtLoad() throws Exception {
		Path file = work.resolve("unselected.properties");
		// A saved IP whose core is false and whose Accel is disable has no selected component, so
		// load drops it.
		Files.write(file, List.of("ip0.pack=" + KIT, "ip0.instance=" + KIT, "ip0.param.SensorsJjCore=false",
				"ip0.param.SensorsJjAccel=disable"));

		assertTrue(run("project load " + file));
		assertNull(ip(KIT));
	}

	@Test
	void missingPacksAreOnlyDownloadedOnceTheUserAgrees() {
		select("Sensors Core");
		// A pack the Updater does not know is only logged
		fire("EventMxSystemLoadProjectMissedPack", List.of("Acme.Unknown.1.0.0"));
		assertEquals(List.of(SEMAPHORE), ip(KIT).getSemaphores());

		// A pack on the server needs the user's answer; without a display there is none
		assertThrows(HeadlessException.class, () -> fire("EventMxSystemLoadProjectMissedPack", List.of("Acme.NetStack.2.0.0")));
		assertFalse(Files.exists(work.resolve("repository/Acme/NetStack")));
	}

	@Test
	void aProjectWhosePackIsUnknownStillLoads() throws Exception {
		Path file = work.resolve("unknown.properties");
		Files.write(file, List.of("ip0.pack=Acme.Unknown.1.0.0", "ip0.instance=Acme.Unknown.1.0.0"));

		assertDoesNotThrow(() -> run("project load " + file));
		// The missed-pack step ran
		assertEquals(List.of("Acme.Unknown.1.0.0SIiAcme.Unknown.1.0.0"), ip("Acme.Unknown.1.0.0").getSemaphores());
	}

	@Test
	void aProjectOnAPartWithoutThirdPartyContextKeepsItsIps() {
		// The part comes from newPart with the name shown; firing the load events must not mark
		// its IP incompatible.
		ThirdPartySw sw = (ThirdPartySw) newPart("LL").addThirdParty(KIT, List.of(KIT));
		fire("EventMxSystemStartLoadProject", null);
		fire("EventMxSystemMcuLoadStep1", null);
		assertFalse(sw.isIncompatible());
	}

	@Test
	void aProjectChangeRenewsTheSemaphoresOfTheIps() {
		select("Sensors Core");
		// A wrong semaphore is set by hand so the test can see the change event overwrite it.
		ip(KIT).setSemaphore("stale");

		fire("EventMxSystemChangeProject", null);
		assertEquals(List.of(SEMAPHORE), ip(KIT).getSemaphores());
	}

	@Test
	void aCmsisPackLoadOffersTheInstalledNewerVersionForMigration() {
		installNewKit();
		select("Sensors Core");

		// A load listing KIT offers KIT_NEW, installed and usable for migration; the later load
		// with an empty list clears the offer.
		fire("EventMxSystemLoadCmsisPack", List.of(KIT));
		List<MigrationVersion> versions = Migration.getMigrableVersion(KIT);
		assertEquals(1, versions.size());
		assertEquals(KIT_NEW, versions.get(0).packFullName);
		assertTrue(versions.get(0).isInstalled && versions.get(0).canBeUsedForMigration);

		fire("EventMxSystemLoadCmsisPack", List.of());
		assertFalse(Migration.isMigrable(KIT));
	}

	@Test
	void closingTheProjectDropsItsModelAndSemaphores() {
		select("Sensors Core");
		ThirdPartySw sw = ip(KIT);
		sw.setSemaphore(SEMAPHORE);

		run("project close");
		assertTrue(sw.getSemaphores().isEmpty());
		assertNull(task(16, null));
		assertEquals(0, task(6, List.of("Acme", "SensorKit", "1.0.0")));
	}

	@Test
	void peripheralComponentsFollowTheModesOfTheMcu() {
		// Five arguments for task 15: pack, component, two empty strings and "GCC"; the result is
		// false until I2C1 is set to I2C mode.
		List<String> i2cBus = List.of(KIT, "I2CBus", "", "GCC", "");
		enable("Sensors Core");
		assertEquals(false, task(15, i2cBus));
		assertTrue(run("set I2C1 I2C on"));
		assertEquals(true, task(15, i2cBus));

		// Modes set by a configuration load are taken at its end
		mcu().getIP("I2C1").getAvailableModes().get(0).setSet(false);
		fire("EventGuiEndLoadConfig", null);
		assertEquals(false, task(15, i2cBus));
	}

	@Test
	void theReportHasAChapterForTheSelectedPacksOnly() throws Exception {
		// Before any selection the call returns the number it was given, 1, with a Document that
		// was never opened; after one pack is selected it returns 2.
		assertEquals(1, plugin.generatePdfReport(new Document(), 1));

		select("Sensors Core", "Sensors Accel ADXL");
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		Document document = new Document();
		PdfWriter.getInstance(document, pdf);
		document.open();
		assertEquals(2, plugin.generatePdfReport(document, 1));
		document.close();

		String text = new PdfTextExtractor(new PdfReader(pdf.toByteArray())).getTextFromPage(1);
		assertTrue(text.contains("Software Pack Report") && text.contains("SensorKit") && text.contains("Variant : ADXL"), text);
	}

	@Test
	void importingAConfigurationAnnouncesTheThirdPartyIps() {
		// The argument is not looked at in either call here; without a selection no add event is
		// sent.
		assertEquals(List.of(), ipEvents(() -> plugin.importConfig("unused")));

		select("Sensors Core");
		assertEquals(List.of(ADD + "[" + KIT + "]"), ipEvents(() -> plugin.importConfig("unused")));
	}

	@Test
	void thePacksOfTheIpsInUseAreSavedAsPreferences() throws Exception {
		select("Sensors Core");

		Properties preferences = new Properties();
		// Validating writes this properties file; each pack in use is stored under its full name
		// with value "true".
		try (Reader reader = Files.newBufferedReader(work.resolve("thirdparty-db/packPreferences.properties"))) {
			preferences.load(reader);
		}
		assertEquals("true", preferences.getProperty(KIT));
	}
}
