/*
 * Exercises the third-party pack database through the plug-in's numbered tasks and the host
 * command line, against the sample repository and server that the base class copies into the temp
 * work folder. The helpers wrap the tasks in typed calls. packs returns task 10's names,
 * notPopulated returns task 5's list, add hands folders to task 0 and returns the failure reasons,
 * and xml picks one pack object out of a list that task 10 fills. The host starts only once per
 * class, so every test that changes the database writes packs whose names no other test uses.
 */
package com.st.microxplorer.plugins.thirdparty;

import static com.st.microxplorer.plugins.thirdparty.engine.PackLoader.PackLoaderExceptionType.INVALID_PDSC_NAME;
import static com.st.microxplorer.plugins.thirdparty.engine.PackLoader.PackLoaderExceptionType.PDSC_NOT_IN_FOLDER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugins.thirdparty.engine.EngineStatus;
import com.st.microxplorer.plugins.thirdparty.engine.IntegrityCheckThread;
import com.st.microxplorer.plugins.thirdparty.engine.PackFailure;
import com.st.microxplorer.plugins.thirdparty.xml.XmlThirdPartyPack;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/**
 * Jobs of the pack database: start-up, integrity check, integrated packs and the pack tasks. Tests
 * that change the database use packs of their own, written under the temp work folder.
 */
class PackDatabaseTest extends HostTestBase {

	/**
	 * Full names take the form vendor.name.version, the same form that task 10 lists and that
	 * instance names take.
	 */
	private static final String DEMO_FS = "Acme.DemoFS.1.0.0";
	private static final String SENSOR_KIT = "Acme.SensorKit.1.0.0";
	private static final String SENSOR_KIT_NEW = "Acme.SensorKit.1.1.0";

	/** Writes Acme.&lt;name&gt;.pdsc, version 1.0.0 with one component &lt;name&gt;:Core, in work/root/Acme/name/1.0.0. */
	private static Path pack(String root, String name) throws IOException {
		// Calling this twice with the same root and name writes into the same folder, because
		// createDirectories accepts an existing folder and writeString overwrites the file.
		Path folder = Files.createDirectories(work.resolve(root).resolve("Acme/" + name + "/1.0.0"));
		// %1$s fills both the pack name and the component class. For example, pack(root, "Widget")
		// gives component Widget:Core, which the enable command addresses as "Widget Core" and
		// whose parameter is WidgetJjCore.
		Files.writeString(folder.resolve("Acme." + name + ".pdsc"), """
				<?xml version="1.0" encoding="UTF-8"?>
				<package schemaVersion="1.7.7">
				  <vendor>Acme</vendor>
				  <name>%1$s</name>
				  <description>Test pack</description>
				  <releases><release version="1.0.0">First</release></releases>
				  <components>
				    <component Cclass="%1$s" Cgroup="Core" Cversion="1.0.0">
				      <description>Core</description>
				      <files><file category="source" name="Source/core.c"/></files>
				    </component>
				  </components>
				</package>
				""".formatted(name));
		// This returns the folder rather than the pdsc, so callers resolve Acme.<name>.pdsc
		// themselves.
		return folder;
	}

	@SuppressWarnings("unchecked")
	private static List<String> packs() {
		// With a null parameter task 10 only returns names; when given a list it also fills that
		// list with pack objects, as xml relies on.
		return (List<String>) task(10, null);
	}

	@SuppressWarnings("unchecked")
	private static List<String> notPopulated() {
		return (List<String>) task(5, null);
	}

	@SuppressWarnings("unchecked")
	private static List<String> add(Path... folders) {
		// Each folder goes in as a path string.
		List<String> paths = new ArrayList<>();
		for (Path folder : folders) {
			paths.add(folder.toString());
		}
		// The task returns one PackFailure per refused folder, in folder order, so an empty list
		// means every folder was added.
		List<PackFailure> failures = (List<PackFailure>) task(0, paths);
		return failures.stream().map(f -> f.reason).collect(Collectors.toList());
	}

	/** The database's pack of that name, as task 10 hands it out. */
	private static XmlThirdPartyPack xml(String fullName) {
		List<XmlThirdPartyPack> packs = new ArrayList<>();
		// The return value is ignored and only the filled list is read; orElseThrow fails the test
		// when no pack has that name.
		task(10, packs);
		return packs.stream().filter(p -> p.getFullName().equals(fullName)).findFirst().orElseThrow();
	}

	/** Task 12, then waits for the check thread it starts. */
	private static void integrityCheck() throws InterruptedException {
		assertEquals(EngineStatus.SUCCESS, task(12, null));
		// Task 12 starts the check on a thread with this name, and joining every live thread of
		// that name lets the next assertions see its result; a thread that has already ended is
		// not in the map and is not waited for.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("thirdparty-integrity-check")) {
				thread.join();
			}
		}
	}

	@Test
	void startUpBuildsTheDatabaseFromTheMcuDbAndTheUpdater() {
		// Start-up creates the folder at the path the base class put in thirdparty.database.
		assertTrue(Files.isDirectory(work.resolve("thirdparty-db")));
		assertTrue(packs().containsAll(List.of(DEMO_FS, SENSOR_KIT, SENSOR_KIT_NEW, "Acme.NetStack.2.0.0")));
		List<String> missing = notPopulated();
		// Packs found only on the server, such as SensorKit 1.1.0 and NetStack, are listed but
		// reported by task 5, whereas the repository pack and the integrated DemoFS are not.
		assertTrue(missing.containsAll(List.of(SENSOR_KIT_NEW, "Acme.NetStack.2.0.0")));
		assertFalse(missing.contains(SENSOR_KIT));
		assertFalse(missing.contains(DEMO_FS));
	}

	@Test
	void integratedPackComponentFollowsTheMiddlewareMode() {
		// Condition Storage needs Sensors:Core and the DemoFS component of the integrated pack.
		List<String> storage = List.of(SENSOR_KIT, "Storage", "", "GCC", "");
		// Task 15's list gives the pack full name, the condition id and then three more strings as
		// they stand; the task answers a Boolean.
		assertTrue(run("pack enable Acme SensorKit 1.0.0 Sensors Core"));
		assertEquals(false, task(15, storage));
		assertTrue(run("set DemoFS SD_Card on"));
		assertEquals(true, task(15, storage));
	}

	@Test
	void integrityCheckRebuildsTheDatabaseFromTheUpdater() throws Exception {
		// Stored goes only into the Updater's repository and Offered only onto its server, and
		// neither is yet in the database.
		pack("repository", "Stored");
		Path offered = pack("server", "Offered");
		assertFalse(packs().contains("Acme.Stored.1.0.0"));

		integrityCheck();
		assertTrue(packs().containsAll(List.of("Acme.Stored.1.0.0", "Acme.Offered.1.0.0", DEMO_FS)));
		// This reopens a project on the sample part, as happens before each test, before task 5 is
		// read again.
		newProject();
		assertTrue(notPopulated().contains("Acme.Offered.1.0.0"));
		assertFalse(notPopulated().contains("Acme.Stored.1.0.0"));
		assertTrue(run("pack enable Acme Stored 1.0.0 Stored Core"));

		// A pack the Updater no longer knows leaves the database.
		FileUtils.deleteDirectory(offered.toFile());
		integrityCheck();
		assertFalse(packs().contains("Acme.Offered.1.0.0"));
	}

	@Test
	void aFailedIntegrityCheckIsReportedToTheEngineListeners() {
		List<Object> reported = new ArrayList<>();
		// The listener keeps each event's new value, so the list holds what the engine reports.
		plugin.getEngine().addPropertyChangeListener(e -> reported.add(e.getNewValue()));
		// An Updater that answers "no connection" (8) to the check, as the plug-in runs it
		AbstractThirdPartyUpdaterManager offline = new AbstractThirdPartyUpdaterManager() {
			@Override
			protected Object get(int task, Object param) {
				return 8;
			}

			@Override
			public boolean canRunInThread() {
				return false;
			}
		};
		// run() is called on the test thread, so the report is already in the list when the
		// assertion reads it.
		new IntegrityCheckThread(plugin.getEngine(), offline, null).run();
		// The failed check is reported once, as a one-element list holding the check thread's
		// name.
		assertEquals(List.of(List.of("thirdparty-integrity-check")), reported);
	}

	@Test
	@SuppressWarnings("unchecked")
	void aNewPackKnownByItsPdscGetsTheLabelAndDenyTheUpdaterGives() throws Exception {
		pack("server", "Labelled");
		pack("server", "Denied");
		// The Updater's database status, as the integrity check hands it to the engine
		Map<String, Map<String, Object>> status = (Map<String, Map<String, Object>>)
				((List<Object>) PluginManage.getPlugin("Updater").getSpecificTask(46, null)).get(1);
		// The map is keyed by pack full name; the test edits one entry's label and another's
		// denied and hands the whole map to reset, as the check would.
		status.get("Acme.Labelled.1.0.0").put("label", "1.0.0");
		status.get("Acme.Denied.1.0.0").put("denied", true);
		plugin.getEngine().reset(status);

		assertEquals("true", xml("Acme.Labelled.1.0.0").getLabel());
		assertEquals("1.0.0", xml("Acme.Labelled.1.0.0").getLabelVersion());
		// a denied pack is left out of the lists
		assertFalse(packs().contains("Acme.Denied.1.0.0"));
	}

	@Test
	void addInstallsAPackFolderForTheProject() throws Exception {
		assertEquals(List.of(), add(pack("repository", "Widget")));
		assertTrue(packs().contains("Acme.Widget.1.0.0"));
		assertFalse(notPopulated().contains("Acme.Widget.1.0.0"));
		// Adding writes the pack's _Modes.xml into the database under vendor/name/version.
		assertTrue(Files.isRegularFile(work.resolve("thirdparty-db/Acme/Widget/1.0.0/Acme.Widget.1.0.0_Modes.xml")));

		assertTrue(run("pack enable Acme Widget 1.0.0 Widget Core"));
		assertTrue(run("pack validate"));
		assertEquals("true", ip("Acme.Widget.1.0.0").getParameterValue("WidgetJjCore", null));
	}

	@Test
	void addFailsForFoldersWithoutOneWellNamedPdscAndForInstalledPacks() throws Exception {
		// The folders cover, in order, an empty folder, a folder with two pdsc files, and a pdsc
		// named without the vendor dot.
		Path empty = Files.createDirectories(work.resolve("empty"));
		Path two = pack("twice", "First");
		Files.copy(two.resolve("Acme.First.pdsc"), two.resolve("Acme.Second.pdsc"));
		Path noDot = Files.createDirectories(work.resolve("nodot"));
		Files.copy(two.resolve("Acme.First.pdsc"), noDot.resolve("First.pdsc"));

		// The already loaded SensorKit 1.0.0 folder gives PACK_EXISTS, and Gadget, added last,
		// gets no failure and is installed even though earlier folders failed.
		assertEquals(List.of(PDSC_NOT_IN_FOLDER.detail, PDSC_NOT_IN_FOLDER.detail, INVALID_PDSC_NAME.detail,
				EngineStatus.PACK_EXISTS.message),
				add(empty, two, noDot, work.resolve("repository/Acme/SensorKit/1.0.0"), pack("repository", "Gadget")));
		assertTrue(packs().contains("Acme.Gadget.1.0.0"));
	}

	@Test
	void removeUninstallsThenForcedRemoveDropsThePack() throws Exception {
		Path folder = pack("repository", "Removable");
		String name = "Acme.Removable.1.0.0";
		add(folder);

		// After task 1 the pack stays listed, but task 5 reports it again.
		assertEquals(List.of(), task(1, List.of(name)));
		assertTrue(packs().contains(name));
		assertTrue(notPopulated().contains(name));

		// Task 7 drops the pack from the list and deletes its database folder.
		assertEquals(List.of(), task(7, List.of(name)));
		assertFalse(packs().contains(name));
		assertFalse(Files.exists(work.resolve("thirdparty-db/Acme/Removable")));
		assertFalse(run("pack enable Acme Removable 1.0.0 Removable Core"));
		// The source folder handed to add is kept.
		assertTrue(Files.isDirectory(folder));
	}

	@Test
	void aForcedRemovalTakesThePackComponentsOutOfTheModel() throws Exception {
		add(pack("repository", "Provider"));
		assertTrue(run("pack enable Acme Provider 1.0.0 Provider Core"));
		assertTrue(run("pack validate"));
		// Task 7 is run while the project still uses Provider:Core.
		task(7, List.of("Acme.Provider.1.0.0"));

		// A pack added later needs what the removed pack offered: nothing in the model offers it
		Path consumer = pack("repository", "Consumer");
		Path pdsc = consumer.resolve("Acme.Consumer.pdsc");
		// The edits give Consumer's component the condition NeedsProvider, which requires
		// Provider:Core.
		Files.writeString(pdsc, Files.readString(pdsc).replace("<components>", "<conditions><condition id=\"NeedsProvider\">"
				+ "<require Cclass=\"Provider\" Cgroup=\"Core\"/></condition></conditions><components>")
				.replace("Cversion=\"1.0.0\">", "Cversion=\"1.0.0\" condition=\"NeedsProvider\">"));
		add(consumer);
		// Task 14 is the refresh that refreshTakesTheCompatibilityFromTheUpdater checks.
		task(14, null);
		assertEquals(false, task(15, List.of("Acme.Consumer.1.0.0", "NeedsProvider", "", "", "")));
	}

	@Test
	void removeKeepsIntegratedAndUnknownPacksAndTakesABareName() throws Exception {
		List<String> before = packs();
		// Neither the integrated pack nor an unknown name is removed, so the list still equals the
		// earlier one, in the same order.
		task(7, List.of(DEMO_FS));
		task(7, List.of("Acme.Nope.1.0.0"));
		assertEquals(before, packs());

		add(pack("repository", "Bare"));
		// Tasks 1 and 7 also accept a single name String instead of a list.
		assertEquals(List.of(), task(1, "Acme.Bare.1.0.0"));
		assertTrue(notPopulated().contains("Acme.Bare.1.0.0"));
		assertFalse(Files.exists(work.resolve("thirdparty-db/Acme/Bare")));
		assertEquals(List.of(), task(7, "Acme.Bare.1.0.0"));
		assertFalse(packs().contains("Acme.Bare.1.0.0"));
	}

	@Test
	void populateAddsNewPacksFromPdscFilesAndSkipsTheOthers() throws Exception {
		Path later = pack("server", "Later");
		// The three paths are a missing file, the pdsc of the already loaded SensorKit 1.0.0, and
		// a new server pack; only the last is added, and the task still answers SUCCESS.
		List<String> pdscs = List.of(work.resolve("nowhere/Acme.None.pdsc").toString(),
				work.resolve("repository/Acme/SensorKit/1.0.0/Acme.SensorKit.pdsc").toString(),
				later.resolve("Acme.Later.pdsc").toString());
		assertEquals(EngineStatus.SUCCESS, task(3, pdscs));

		assertTrue(packs().contains("Acme.Later.1.0.0"));
		assertTrue(notPopulated().contains("Acme.Later.1.0.0"));
		assertFalse(notPopulated().contains(SENSOR_KIT));
		// Reading SensorKit 1.0.0's pdsc again does not add a second entry.
		assertEquals(1, Collections.frequency(packs(), SENSOR_KIT));
		// A null list answers ERROR.
		assertEquals(EngineStatus.ERROR, task(3, null));
	}

	@Test
	void notPopulatedFollowsTheUpdatersDownloadAndTheInstall() throws Exception {
		String name = "Acme.Fetched.1.0.0";
		task(3, List.of(pack("server", "Fetched").resolve("Acme.Fetched.pdsc").toString()));
		assertTrue(notPopulated().contains(name));

		// The Updater installs the downloaded pack for the plug-in (its task 0)
		assertEquals(0, PluginManage.getPlugin("Updater").getSpecificTask(25, name));
		// The Updater installs into the copied repository under vendor/name/version.
		Path installed = work.resolve("repository/Acme/Fetched/1.0.0");
		assertFalse(notPopulated().contains(name));

		// Installed for the plug-in, but gone from the Updater's repository.
		FileUtils.deleteDirectory(installed.toFile());
		assertTrue(notPopulated().contains(name));
	}

	@Test
	void packInUseOnceItsComponentIsInTheProject() {
		List<String> sensorKit = List.of("Acme", "SensorKit", "1.0.0");
		// Task 6 takes vendor, name and version; it answers 0 until a component of that version is
		// validated in the project and 1 afterwards, and version 1.1.0 stays at 0.
		assertEquals(0, task(6, sensorKit));
		assertTrue(run("pack enable Acme SensorKit 1.0.0 Sensors Core"));
		assertTrue(run("pack validate"));
		assertEquals(1, task(6, sensorKit));
		assertEquals(0, task(6, List.of("Acme", "SensorKit", "1.1.0")));
	}

	@Test
	void labelIsSetOnTheMappedPacksOnlyThenRemoved() {
		// The first call labels 1.0.0, and the second map names only 1.1.0; afterwards 1.0.0 reads
		// "false", so only the packs in the last map keep a label.
		task(8, Map.of(SENSOR_KIT, "1.0.0"));
		assertEquals(EngineStatus.SUCCESS, task(8, Map.of(SENSOR_KIT_NEW, "1.1.0")));
		assertEquals("true", xml(SENSOR_KIT_NEW).getLabel());
		assertEquals("1.1.0", xml(SENSOR_KIT_NEW).getLabelVersion());
		assertEquals("false", xml(SENSOR_KIT).getLabel());
		assertEquals(EngineStatus.SUCCESS, task(9, List.of(SENSOR_KIT_NEW)));
		assertEquals("false", xml(SENSOR_KIT_NEW).getLabel());
		// A list instead of a map is rejected with INVALID_PARAMETER.
		assertEquals(EngineStatus.INVALID_PARAMETER, task(8, List.of(SENSOR_KIT_NEW)));
	}

	@Test
	@SuppressWarnings("unchecked")
	void listNamesEveryPackAndFillsAListOfPacksWithTheThirdPartyOnes() {
		List<XmlThirdPartyPack> filled = new ArrayList<>();
		List<String> names = new ArrayList<>((List<String>) task(10, filled));
		// The integrated DemoFS appears among the names but not among the filled pack objects, so
		// once it is removed both sizes match.
		assertTrue(names.remove(DEMO_FS));
		assertEquals(names.size(), filled.size());
		assertTrue(filled.stream().allMatch(p -> names.contains(p.getFullName())));

		// A list holding a String is not filled with packs and keeps its single "x".
		List<String> strings = new ArrayList<>(List.of("x"));
		task(10, strings);
		assertEquals(List.of("x"), strings);
	}

	@Test
	void refreshTakesTheCompatibilityFromTheUpdater() throws Exception {
		Path loose = pack("elsewhere", "Loose");
		// A pack added from outside the repository is not compatible; once a copy sits in the
		// repository, task 14 marks it compatible.
		add(loose);
		assertFalse(xml("Acme.Loose.1.0.0").isCompatible());

		FileUtils.copyDirectory(loose.toFile(), work.resolve("repository/Acme/Loose/1.0.0").toFile());
		assertEquals(EngineStatus.SUCCESS, task(14, null));
		assertTrue(xml("Acme.Loose.1.0.0").isCompatible());
	}

	@Test
	void unknownTaskCodesAnswerTheSuccessCode() {
		// Codes that no task handles, here 4, 18 and -1, return SUCCESS's int code rather than the
		// enum itself.
		for (int code : new int[] { 4, 18, -1 }) {
			assertEquals(EngineStatus.SUCCESS.code, task(code, null));
		}
	}
}
