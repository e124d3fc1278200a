package com.st.microxplorer.plugins.thirdparty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.thirdparty.engine.EngineStatus;
import com.st.microxplorer.plugins.thirdparty.gui.controller.AbstractItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.DependenciesPanel;
import com.st.microxplorer.plugins.thirdparty.gui.view.DetailsWarningPanel;
import com.st.microxplorer.plugins.thirdparty.gui.view.FilterPanel;
import com.st.microxplorer.plugins.thirdparty.gui.view.ThirdPartyUI;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.DeniedDependencyNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.DependencyRootNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.DependencySolutionNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTable;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithVariantsNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithoutVariantNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.PackNode;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.treetable.TreeTableNode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ConditionEvaluationResult;
import org.junit.jupiter.api.extension.ExecutionCondition;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The component-selector dialog (tasks 2 and 11), driven as a user would on the event thread. It
 * needs a display (CI runs the tests under xvfb-run); without DISPLAY the class is skipped.
 */
class DialogTest extends HostTestBase {

	static {
		if (System.getenv("DISPLAY") != null) {
			System.setProperty("java.awt.headless", "false");
		}
	}

	/**
	 * Skips the class without a display. Registering it initializes the class (the static block
	 * above) before the base class starts the host, and the skip comes before that start.
	 */
	@RegisterExtension
	static final ExecutionCondition DISPLAY = context -> System.getenv("DISPLAY") != null
			? ConditionEvaluationResult.enabled("display") : ConditionEvaluationResult.disabled("no display");

	private static final int ITEM = 0;
	private static final int VERSION = 1;
	private static final int SELECTION = 2;

	@Test
	void okAppliesTheComponentsChosenInTheDialog() throws Exception {
		FutureTask<Object> dialog = open();
		ThirdPartyUI ui = ui();
		ComponentTreeTable table = find(ui, ComponentTreeTable.class);
		// J37: ticking a class in the filter panel leaves only the packs holding that class
		List<String> all = edt(() -> packs(table));
		onEdt(() -> find(find(ui, FilterPanel.class), AbstractButton.class, b -> "Sensors".equals(b.getText())).doClick());
		await(() -> packs(table).size() < all.size());
		assertEquals(List.of("Acme.SensorKit"), edt(() -> packs(table)));
		// J35: the newest version is shown first and is not installed; choose the installed one
		onEdt(() -> installedSensorKit(table));
		// J33: tick the check box of Sensors Core
		onEdt(() -> tick(table, "Core"));
		// J34: choose the ADXL variant of Sensors Accel in its combo
		onEdt(() -> {
			int row = row(table, ComponentWithVariantsNode.class, "Accel");
			assertTrue(table.editCellAt(row, SELECTION));
			JComboBox<?> variants = (JComboBox<?>) table.getEditorComponent();
			for (int i = 0; i < variants.getItemCount(); i++) {
				if (variants.getItemAt(i) instanceof AbstractItem && ((AbstractItem) variants.getItemAt(i)).getVariant().equals("ADXL")) {
					variants.setSelectedIndex(i);
				}
			}
		});
		// J39: a click on the Accel item shows the chosen variant's details and dependencies
		onEdt(() -> click(table, row(table, ComponentWithVariantsNode.class, "Accel")));
		assertTrue(edt(() -> find(find(ui, DetailsWarningPanel.class), JLabel.class,
				l -> l.getText().contains("Accelerometer driver, ADXL chip")) != null));
		assertTrue(edt(() -> find(find(ui, DependenciesPanel.class), JTree.class).getModel().getRoot() instanceof DependencyRootNode));
		// J42: Ok hands the selection to the project (task 13's path)
		press(ui, "Ok");
		assertEquals(EngineStatus.SUCCESS, dialog.get(20, TimeUnit.SECONDS));
		assertEquals("true", ip("Acme.SensorKit.1.0.0").getParameterValue("SensorsJjCore", null));
		assertEquals("ADXL", ip("Acme.SensorKit.1.0.0").getParameterValue("SensorsJjAccel", null));
	}

	@Test
	void theChosenVersionStaysThroughTreeRebuilds() throws Exception {
		FutureTask<Object> dialog = open();
		ThirdPartyUI ui = ui();
		ComponentTreeTable table = find(ui, ComponentTreeTable.class);
		onEdt(() -> installedSensorKit(table));
		// ticking then unticking a class filter rebuilds the tree twice
		List<String> all = edt(() -> packs(table));
		AbstractButton sensors = edt(() -> find(find(ui, FilterPanel.class), AbstractButton.class, b -> "Sensors".equals(b.getText())));
		onEdt(sensors::doClick);
		await(() -> packs(table).size() < all.size());
		onEdt(sensors::doClick);
		await(() -> packs(table).size() == all.size());
		assertEquals("1.0.0", edt(() -> ((PackNode) table.getPathForRow(packRow(table, "SensorKit")).getLastPathComponent())
				.getSelectedPack().getPackVersion()));
		press(ui, "Cancel");
		assertEquals(EngineStatus.SUCCESS, dialog.get(20, TimeUnit.SECONDS));
	}

	@Test
	void closingTheWindowAfterAnEarlierOkTellsTheHostNothing() throws Exception {
		FutureTask<Object> dialog = open();
		press(ui(), "Ok");
		assertEquals(EngineStatus.SUCCESS, dialog.get(20, TimeUnit.SECONDS));
		List<Object> removed = new ArrayList<>();
		PropertyChangeListener listener = e -> removed.add(e.getNewValue());
		MxSystem.getMxSystem().addPropertyChangeListener("EventMcuRemoveThirdParty", listener);

		dialog = open();
		ThirdPartyUI ui = ui();
		ComponentTreeTable table = find(ui, ComponentTreeTable.class);
		onEdt(() -> {
			installedSensorKit(table);
			tick(table, "Core");
			Window window = SwingUtilities.getWindowAncestor(ui);
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		});
		assertEquals(EngineStatus.SUCCESS, dialog.get(20, TimeUnit.SECONDS));
		MxSystem.getMxSystem().removePropertyChangeListener("EventMcuRemoveThirdParty", listener);
		assertEquals(List.of(), removed);
		assertNull(ip("Acme.SensorKit.1.0.0"));
	}

	@Test
	void cancelLeavesTheProjectAsItWas() throws Exception {
		FutureTask<Object> dialog = open();
		ThirdPartyUI ui = ui();
		ComponentTreeTable table = find(ui, ComponentTreeTable.class);
		onEdt(() -> {
			installedSensorKit(table);
			tick(table, "Core");
			click(table, packRow(table, "SensorKit"));
		});
		// J39 on a pack: the details show the pack's description
		assertTrue(edt(() -> find(find(ui, DetailsWarningPanel.class), JLabel.class,
				l -> l.getText().contains("Sensor drivers and board support")) != null));
		// J43: Cancel reverts the selection, so neither the dialog nor a later task 13 adds the IP
		press(ui, "Cancel");
		assertEquals(EngineStatus.SUCCESS, dialog.get(20, TimeUnit.SECONDS));
		assertNull(ip("Acme.SensorKit.1.0.0"));
		task(13, null);
		assertNull(ip("Acme.SensorKit.1.0.0"));
	}

	@Test
	void installButtonInstallsTheServerOnlyPack() throws Exception {
		FutureTask<Object> dialog = open();
		ThirdPartyUI ui = ui();
		ComponentTreeTable table = find(ui, ComponentTreeTable.class);
		// J39: the details of a pack list the packs it requires, matched against the model's packs
		onEdt(() -> click(table, packRow(table, "NetStack")));
		assertTrue(edt(() -> find(find(ui, DetailsWarningPanel.class), JLabel.class,
				l -> l.getText().contains("- Acme SensorKit from v1.0.0 to v1.9.9</body>")) != null));
		// J36: the selection cell of a pack that is not downloaded holds an Install button,
		// which also reports the install to the host's analytics plug-in
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			onEdt(() -> {
				assertTrue(table.editCellAt(packRow(table, "NetStack"), SELECTION));
				((AbstractButton) table.getEditorComponent()).doClick();
			});
		} finally {
			System.setOut(console);
		}
		assertEquals(1, printed.toString().split("host analytics got installFromAdditionalSoftwareUI", -1).length - 1);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("thirdparty-download")) {
				thread.join(20_000);
			}
		}
		assertTrue(Files.exists(work.resolve("repository/Acme/NetStack/2.0.0/Acme.NetStack.pdsc")));
		// and the Updater has handed it to the plug-in: installed, no longer to populate
		assertFalse(((List<?>) task(5, null)).contains("Acme.NetStack.2.0.0"));
		press(ui, "Cancel");
		assertEquals(EngineStatus.SUCCESS, dialog.get(20, TimeUnit.SECONDS));
	}

	@Test
	void selectingASolutionHighlightsItsComponent() throws Exception {
		FutureTask<Object> dialog = open();
		ThirdPartyUI ui = ui();
		ComponentTreeTable table = find(ui, ComponentTreeTable.class);
		onEdt(() -> {
			installedSensorKit(table);
			click(table, row(table, ComponentWithoutVariantNode.class, "Bus"));
		});
		// J40: Bus/I2C requires Sensors Core; selecting that solution highlights the Core row only
		JTree dependencies = edt(() -> find(find(ui, DependenciesPanel.class), JTree.class));
		onEdt(() -> {
			for (int row = 0; row < dependencies.getRowCount(); row++) {
				Object node = dependencies.getPathForRow(row).getLastPathComponent();
				if (node instanceof DependencySolutionNode && ((DependencySolutionNode) node).getComponent().getGroup().equals("Core")) {
					dependencies.setSelectionRow(row);
				}
			}
		});
		await(() -> highlighted(table, row(table, ComponentWithoutVariantNode.class, "Core")));
		assertFalse(edt(() -> highlighted(table, row(table, ComponentWithoutVariantNode.class, "Simulator"))));
		press(ui, "Cancel");
		assertEquals(EngineStatus.SUCCESS, dialog.get(20, TimeUnit.SECONDS));
	}

	@Test
	void aDeniedPeripheralThatIsSetShowsUnsolved() throws Exception {
		Path folder = Files.createDirectories(work.resolve("packs/Acme/Quiet/1.0.0"));
		Files.writeString(folder.resolve("Acme.Quiet.pdsc"), """
				<?xml version="1.0" encoding="UTF-8"?>
				<package schemaVersion="1.7.7">
				  <vendor>Acme</vendor>
				  <name>Quiet</name>
				  <description>Needs a free I2C bus</description>
				  <releases><release version="1.0.0">First</release></releases>
				  <conditions><condition id="NoI2C"><require Dfamily="DEMO32F4"/><deny Cclass="Peripheral" Cgroup="I2C"/></condition></conditions>
				  <components>
				    <component Cclass="Quiet" Cgroup="Core" Cversion="1.0.0" condition="NoI2C"><description>Core</description></component>
				  </components>
				</package>
				""");
		assertEquals(List.of(), task(0, List.of(folder.toString())));
		assertTrue(run("set I2C1 I2C on"));
		FutureTask<Object> dialog = open();
		ThirdPartyUI ui = ui();
		ComponentTreeTable table = find(ui, ComponentTreeTable.class);
		onEdt(() -> {
			table.expandAll();
			click(table, row(table, ComponentWithoutVariantNode.class, "Quiet", "Core"));
		});
		// J39: the denial holds, so its node is verified; the renderer shows it unsolved
		JTree dependencies = edt(() -> find(find(ui, DependenciesPanel.class), JTree.class));
		assertTrue(edt(() -> {
			for (int row = 0; row < dependencies.getRowCount(); row++) {
				Object node = dependencies.getPathForRow(row).getLastPathComponent();
				if (node instanceof DeniedDependencyNode) {
					return ((DeniedDependencyNode) node).isVerified();
				}
			}
			return false;
		}));
		press(ui, "Cancel");
		assertEquals(EngineStatus.SUCCESS, dialog.get(20, TimeUnit.SECONDS));
	}

	@Test
	void migrationAcceptedInTheDialogMovesTheIpOnOk() throws Exception {
		assertEquals(List.of(), task(0, List.of(work.resolve("server/Acme/SensorKit/1.1.0").toString())));
		assertTrue(run("pack enable Acme SensorKit 1.0.0 Sensors Core"));
		assertTrue(run("pack validate"));
		// the CMSIS pack load of the project tells which of its packs can migrate
		MxSystem.getMxSystem().firePropertyChange("EventMxSystemLoadCmsisPack", List.of("Acme.SensorKit.1.0.0"), null);
		FutureTask<Object> dialog = open();
		ThirdPartyUI ui = ui();
		ComponentTreeTable table = find(ui, ComponentTreeTable.class);
		onEdt(() -> click(table, packRow(table, "SensorKit")));
		// J41: choose 1.1.0 in the migration combo of the details, migrate, then accept
		DetailsWarningPanel details = edt(() -> find(ui, DetailsWarningPanel.class));
		onEdt(() -> {
			JComboBox<?> versions = find(details, JComboBox.class);
			for (int i = 0; i < versions.getItemCount(); i++) {
				if (((MigrationVersion) versions.getItemAt(i)).packFullName.equals("Acme.SensorKit.1.1.0")) {
					versions.setSelectedIndex(i);
				}
			}
			find(details, AbstractButton.class, b -> "Migrate".equals(b.getText())).doClick();
		});
		onEdt(() -> find(details, AbstractButton.class, b -> "Accept".equals(b.getText())).doClick());
		await(() -> find(ui, AbstractButton.class, b -> "Ok".equals(b.getText())).isEnabled());
		press(ui, "Ok");
		assertEquals(EngineStatus.SUCCESS, dialog.get(20, TimeUnit.SECONDS));
		assertNull(ip("Acme.SensorKit.1.0.0"));
		assertEquals("true", ip("Acme.SensorKit.1.1.0").getParameterValue("SensorsJjCore", null));
	}

	/** Whether the row is painted with the dependency highlight. */
	private static boolean highlighted(ComponentTreeTable table, int row) {
		return table.prepareRenderer(table.getCellRenderer(row, VERSION), row, VERSION).getBackground()
				.equals(ComponentTreeTable.HIGHLIGHT_COLOR);
	}

	/** Chooses version 1.0.0 in the version combo of the SensorKit row, then expands the tree. */
	static void installedSensorKit(ComponentTreeTable table) {
		assertTrue(table.editCellAt(packRow(table, "SensorKit"), VERSION));
		JComboBox<?> versions = (JComboBox<?>) table.getEditorComponent();
		for (int i = 0; i < versions.getItemCount(); i++) {
			if (((PackItem) versions.getItemAt(i)).getPackVersion().equals("1.0.0")) {
				versions.setSelectedIndex(i);
			}
		}
		table.expandAll();
	}

	private static int packRow(ComponentTreeTable table, String name) {
		for (int row = 0; row < table.getRowCount(); row++) {
			Object node = table.getPathForRow(row).getLastPathComponent();
			if (node instanceof PackNode && ((PackNode) node).getSelectedPack().getPackName().equals(name)) {
				return row;
			}
		}
		throw new AssertionError("no " + name + " row");
	}

	/** Ticks the check box of the SensorKit component of that group in its selection cell editor. */
	static void tick(ComponentTreeTable table, String group) {
		assertTrue(table.editCellAt(row(table, ComponentWithoutVariantNode.class, group), SELECTION));
		((AbstractButton) table.getEditorComponent()).doClick();
	}

	static void press(ThirdPartyUI ui, String button) throws Exception {
		onEdt(() -> find(ui, AbstractButton.class, b -> button.equals(b.getText())).doClick());
	}

	/** The row of the visible SensorKit component node of that type and group. */
	private static int row(ComponentTreeTable table, Class<?> type, String group) {
		return row(table, type, "SensorKit", group);
	}

	private static int row(ComponentTreeTable table, Class<?> type, String pack, String group) {
		for (int row = 0; row < table.getRowCount(); row++) {
			Object node = table.getPathForRow(row).getLastPathComponent();
			if (type.isInstance(node)) {
				ComponentItem item = (ComponentItem) ((TreeTableNode) node).getUserObject();
				if (item.getPackName().equals(pack) && item.getGroup().equals(group)) {
					return row;
				}
			}
		}
		throw new AssertionError("no row for " + group);
	}

	/** A user's click in the item column of the row. */
	private static void click(ComponentTreeTable table, int row) {
		table.changeSelection(row, ITEM, false, false);
		Rectangle cell = table.getCellRect(row, ITEM, false);
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				cell.x + cell.width / 2, cell.y + cell.height / 2, 1, false));
	}

	static FutureTask<Object> open() {
		FutureTask<Object> dialog = new FutureTask<>(() -> task(2, null));
		Thread thread = new Thread(dialog, "dialog");
		thread.setDaemon(true);
		thread.start();
		return dialog;
	}

	/** The UI of the showing dialog. */
	static ThirdPartyUI ui() throws Exception {
		List<ThirdPartyUI> found = new ArrayList<>();
		await(() -> {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && find(window, ThirdPartyUI.class) != null) {
					found.add(find(window, ThirdPartyUI.class));
					return true;
				}
			}
			return false;
		});
		return found.get(0);
	}

	static List<String> packs(ComponentTreeTable table) {
		List<String> names = new ArrayList<>();
		TreeTableNode root = (TreeTableNode) table.getTreeTableModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++) {
			names.add(((PackItem) root.getChildAt(i).getUserObject()).getPackGlobalName());
		}
		return names;
	}

	static <T extends Component> T find(Container parent, Class<T> type) {
		return find(parent, type, c -> true);
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container parent, Class<T> type, Predicate<T> test) {
		for (Component child : parent.getComponents()) {
			if (type.isInstance(child) && test.test((T) child)) {
				return (T) child;
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static <T> T edt(Callable<T> action) throws Exception {
		FutureTask<T> task = new FutureTask<>(action);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	static void onEdt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	/** Waits, polling on the event thread, until the condition holds (debounced refreshes). */
	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20_000;
		while (!edt(condition)) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}
}
