/*
 * Opens the component-selector dialog on a part with two contexts, using the helpers of
 * DialogTest. The test switches the context combo to whichever context is not shown first, then
 * waits until the tree reflects it. It selects Simulator in the installed SensorKit and presses
 * Ok. It then checks that the only IP created is that context's instance and that it holds the
 * value.
 */
package com.st.microxplorer.plugins.thirdparty;

import static com.st.microxplorer.plugins.thirdparty.DialogTest.await;
import static com.st.microxplorer.plugins.thirdparty.DialogTest.edt;
import static com.st.microxplorer.plugins.thirdparty.DialogTest.find;
import static com.st.microxplorer.plugins.thirdparty.DialogTest.installedSensorKit;
import static com.st.microxplorer.plugins.thirdparty.DialogTest.onEdt;
import static com.st.microxplorer.plugins.thirdparty.DialogTest.open;
import static com.st.microxplorer.plugins.thirdparty.DialogTest.packs;
import static com.st.microxplorer.plugins.thirdparty.DialogTest.press;
import static com.st.microxplorer.plugins.thirdparty.DialogTest.tick;
import static com.st.microxplorer.plugins.thirdparty.DialogTest.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.st.microxplorer.plugins.thirdparty.engine.EngineStatus;
import com.st.microxplorer.plugins.thirdparty.gui.view.ThirdPartyUI;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTable;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExecutionCondition;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The component-selector dialog on the two-context sample part (CortexM7/M7 and CortexM4/M4), with
 * the display handling and helpers of DialogTest.
 */
class DialogMultiContextTest extends HostTestBase {

	/** Initializes DialogTest (its static block leaves headless mode) and skips without a display. */
	@RegisterExtension
	static final ExecutionCondition DISPLAY = DialogTest.DISPLAY;

	@RegisterExtension
	static final BeforeAllCallback TWO_CONTEXTS = context -> System.setProperty("host.settings",
			"stubs/sample/host-2contexts.properties");

	@Test
	void theContextComboShowsThatContextAndOkAppliesItsSelection() throws Exception {
		FutureTask<Object> dialog = open();
		ThirdPartyUI ui = ui();
		ComponentTreeTable table = find(ui, ComponentTreeTable.class);
		// The context combo is recognised as the one with exactly two String items.
		JComboBox<?> contexts = edt(() -> find(ui, JComboBox.class, c -> c.getItemCount() == 2 && c.getItemAt(0) instanceof String));
		// J38: the first context is shown first (map order); choose the other one
		String other = edt(() -> (String) contexts.getItemAt(contexts.getItemAt(0).equals(contexts.getSelectedItem()) ? 1 : 0));
		onEdt(() -> contexts.setSelectedItem(other));
		// the DemoFS middleware exists in the M4 context only
		await(() -> packs(table).contains("DemoFS") == other.equals("CortexM4"));
		onEdt(() -> {
			installedSensorKit(table);
			tick(table, "Simulator");
		});
		press(ui, "Ok");
		// Waits up to 20 seconds for task 2 to return once Ok has closed the dialog.
		assertEquals(EngineStatus.SUCCESS, dialog.get(20, TimeUnit.SECONDS));
		// The instance takes the context name with "Cortex" removed as a suffix, e.g. CortexM4
		// gives Acme.SensorKit.1.0.0_M4.
		String instance = "Acme.SensorKit.1.0.0_" + other.replace("Cortex", "");
		// Only the chosen context gets an IP; the other context's project is untouched.
		assertEquals(List.of(instance), mcu().getAllThirdPartyIp());
		assertEquals("true", ip(instance).getParameterValue("SensorsJjSimulator", null));
	}
}
