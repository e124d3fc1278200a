package com.st.microxplorer.plugins.thirdparty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Jobs that hand the selection to the project. */
class ProjectTest extends HostTestBase {

	@Test
	void validatedSelectionBecomesAThirdPartyIpOfTheMcu() {
		assertTrue(run("pack enable Acme SensorKit 1.0.0 Sensors Core"));
		assertTrue(run("pack enable Acme SensorKit 1.0.0 Sensors Accel ADXL"));
		assertTrue(run("pack validate"));

		assertEquals("true", ip("Acme.SensorKit.1.0.0").getParameterValue("SensorsJjCore", null));
		assertEquals("ADXL", ip("Acme.SensorKit.1.0.0").getParameterValue("SensorsJjAccel", null));
	}
}
