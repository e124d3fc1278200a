package com.st.microxplorer.plugins.thirdparty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.SwPackComponentDescription;
import com.st.microxplorer.mcu.SwPackDiagnosticSeverity;
import com.st.microxplorer.mcu.SwPackModeDescription;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.plugins.thirdparty.ThirdPartySwPackDescription.ThirdPartySwPackComponentDescription;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The plug-in's commands on the two-context sample part (contexts CortexM7/M7 and CortexM4/M4):
 * pack context (J31) and a selection per context; a project on another part then works on that part.
 */
class MultiContextTest extends HostTestBase {

	/**
	 * Sets the two-context settings before the base class starts the host: a static block of this
	 * class would run only after that start.
	 */
	@RegisterExtension
	static final BeforeAllCallback TWO_CONTEXTS = context -> System.setProperty("host.settings",
			"stubs/sample/host-2contexts.properties");

	private static final String LED = "BoardsCcBoardZz20SupportJjLED";
	private static final String BUTTON = "BoardsCcBoardZz20SupportJjButton";
	private static final String SIMULATOR = "SensorsJjSimulator";

	@Test
	void packContextTakesLongShortOrCoreNameAndEachContextGetsItsOwnIp() {
		assertTrue(run("pack context M4"));
		assertFalse(run("pack context M0"));
		assertTrue(run("pack enable Acme SensorKit 1.0.0 Sensors Simulator"));
		assertTrue(run("pack context CortexM7"));
		assertTrue(run("pack enable Acme SensorKit/Boards 1.0.0 \"Board Support\" LED"));
		assertTrue(run("pack context \"Arm Cortex-M4\""));
		assertTrue(run("pack enable Acme SensorKit/Boards 1.0.0 \"Board Support\" Button"));
		assertTrue(run("pack validate"));

		ThirdPartySw m4 = ip("Acme.SensorKit.1.0.0_M4");
		ThirdPartySw m7 = ip("Acme.SensorKit.1.0.0_M7");
		assertEquals("M4", m4.getContextShortName());
		assertEquals("true", m4.getParameterValue(SIMULATOR, null));
		assertEquals("true", m4.getParameterValue(BUTTON, null));
		assertNull(m4.getParameterValue(LED, null));
		assertEquals("M7", m7.getContextShortName());
		assertEquals("true", m7.getParameterValue(LED, null));
		assertNull(m7.getParameterValue(SIMULATOR, null));
		assertNull(m7.getParameterValue(BUTTON, null));
	}

	@Test
	void componentNeedingTheOtherCoreIsFlaggedInThatContextOnly() {
		// Sensors Core requires a Cortex-M4 core
		for (String context : new String[] {"M4", "M7"}) {
			assertTrue(run("pack context " + context));
			assertTrue(run("pack enable Acme SensorKit 1.0.0 Sensors Core"));
		}
		assertTrue(run("pack validate"));

		assertEquals(SwPackDiagnosticSeverity.NONE, severity("Acme.SensorKit.1.0.0_M4", "Core"));
		assertEquals(SwPackDiagnosticSeverity.MAJOR, severity("Acme.SensorKit.1.0.0_M7", "Core"));
	}

	@Test
	void aProjectOnAnotherPartWorksOnThatPart() {
		Mcu part = newPart("CUBE");
		assertFalse(run("pack context M4"));
		assertTrue(run("pack enable Acme SensorKit 1.0.0 Sensors Core"));
		assertTrue(run("pack validate"));
		assertEquals(List.of("Acme.SensorKit.1.0.0"), part.getAllThirdPartyIp());
	}

	/** The severity the plug-in gives the host for the selected component of the group. */
	private static SwPackDiagnosticSeverity severity(String instance, String group) {
		for (SwPackModeDescription mode : ip(instance).getSwPackDescription().getModeDescriptions()) {
			for (SwPackComponentDescription component : mode.getComponentDescriptions()) {
				if (group.equals(component.getGroup())) {
					return ((ThirdPartySwPackComponentDescription) component).getSeverity();
				}
			}
		}
		return null;
	}
}
