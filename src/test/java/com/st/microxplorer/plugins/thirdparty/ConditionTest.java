package com.st.microxplorer.plugins.thirdparty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.mcu.SwPackComponentDescription;
import com.st.microxplorer.mcu.SwPackDiagnosticSeverity;
import com.st.microxplorer.mcu.SwPackModeDescription;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Pack conditions through the plug-in's condition solver: task 15 checks one against the MCU and a
 * toolchain (J12); selecting components and setting peripherals or middlewares changes the
 * dependency status the host gets for each component (J48). The MCU is the one of host.properties:
 * DEMO32F407VGTx, family DEMO32F4, sub-family DEMO32F407/417, core "Arm Cortex-M4", no TrustZone.
 */
class ConditionTest extends HostTestBase {

	private static final String SENSORS = "Acme.SensorKit.1.0.0";
	private static final String KIT = "Acme.CondKit.1.0.0";

	/** Device tests: condition id, its expected task 15 result, its tests. */
	private static final String[][] DEVICE = {
		{"VendorId", "true", "<require Dvendor='STMicroelectronics:13'/>"},
		// The evaluator's vendor has no id: the name alone decides
		{"VendorName", "true", "<require Dvendor='STMicroelectronics:99'/>"},
		{"OtherVendor", "false", "<require Dvendor='Acme:99'/>"},
		{"NameQ", "true", "<require Dname='DEMO32F407??Tx'/>"},
		{"NameOneQ", "false", "<require Dname='DEMO32F407?Tx'/>"},
		{"NameStar", "true", "<require Dname='DEMO32F4*'/>"},
		{"NameDot", "false", "<require Dname='DEMO32F4.*'/>"},
		{"NameCase", "false", "<require Dname='demo32f4*'/>"},
		{"NamePrefix", "false", "<require Dname='DEMO32F407'/>"},
		{"CoreM4", "true", "<require Dcore='Cortex-M4'/>"},
		{"CoreM7", "false", "<require Dcore='Cortex-M7'/>"},
		{"CoreStar", "false", "<require Dcore='Cortex-M*'/>"},
		{"Family", "true", "<require Dfamily='DEMO32F?' DsubFamily='DEMO32F407/*'/>"},
		{"OtherSub", "false", "<require Dfamily='DEMO32F4' DsubFamily='DEMO32F401/*'/>"},
		// FPU, DSP and endianness are fixed values of the evaluator
		{"Fixed", "true", "<require Dfpu='FPU' Ddsp='DSP' Dendian='Little-endian' Dtz='NO_TZ'/>"},
		{"BigEndian", "false", "<require Dendian='Big-endian'/>"},
		{"TrustZone", "false", "<require Dtz='TZ'/>"},
	};

	/** Accept, require and deny lists, and references to other conditions. */
	private static final String[][] LISTS = {
		{"DenyWins", "false", "<accept Dfamily='DEMO32F4'/><deny Dname='DEMO32F407*'/>"},
		{"DenyByReference", "false", "<accept Dfamily='DEMO32F4'/><deny condition='CoreM4'/>"},
		{"ChainMet", "true", "<require condition='CoreM4'/><require condition='Family'/>"},
		{"ChainBroken", "false", "<require condition='Family'/><require condition='CoreM7'/>"},
		// An unknown reference is skipped, and so is a test mixing device and toolchain attributes
		{"UnknownReference", "true", "<require condition='NoSuchCondition'/>"},
		{"Mixed", "true", "<require Dfamily='DEMO32H7' Tcompiler='IAR'/>"},
		// Task 15 gives no context: a processor test never holds, another accept still can
		{"Processor", "false", "<require Pname='*'/>"},
		{"ProcessorOrFamily", "true", "<accept Pname='Nothing'/><accept Dfamily='DEMO32F4'/>"},
	};

	@BeforeAll
	static void addConditionPack() throws Exception {
		StringBuilder conditions = new StringBuilder();
		for (String[][] table : new String[][][] {DEVICE, LISTS}) {
			for (String[] row : table) {
				conditions.append("<condition id='").append(row[0]).append("'>").append(row[2]).append("</condition>\n");
			}
		}
		String pdsc = """
				<?xml version="1.0" encoding="UTF-8"?>
				<package schemaVersion="1.7.7">
				  <vendor>Acme</vendor>
				  <name>CondKit</name>
				  <description>Conditions under test</description>
				  <releases><release version="1.0.0">First</release></releases>
				  <conditions>
				%s
				    <condition id="Tool"><accept Tcompiler="ARM*"/><accept Tcompiler="GCC" Toptions="-O*"/></condition>
				  </conditions>
				  <components>
				    <component Cclass="Cond" Cgroup="M4" Cversion="1.0.0" condition="CoreM4"><description>M4</description></component>
				    <component Cclass="Cond" Cgroup="M7" Cversion="1.0.0" condition="CoreM7"><description>M7</description></component>
				  </components>
				</package>
				""".formatted(conditions);
		Path folder = Files.createDirectories(work.resolve("packs/Acme/CondKit/1.0.0"));
		Files.writeString(folder.resolve("Acme.CondKit.pdsc"), pdsc);
		assertEquals(List.of(), task(0, List.of(folder.toString())));
	}

	private static Object check(String pack, String condition, String compiler, String options) {
		return task(15, List.of(pack, condition, "", compiler, options));
	}

	private static void checkAll(String[][] table) {
		for (String[] row : table) {
			assertEquals(Boolean.valueOf(row[1]), check(KIT, row[0], "GCC", "-O2"), row[0]);
		}
	}

	/** Severity the host gets for the component of this group on the pack's IP. */
	private static SwPackDiagnosticSeverity severity(String instance, String group) {
		for (SwPackModeDescription mode : ip(instance).getSwPackDescription().getModeDescriptions()) {
			for (SwPackComponentDescription component : mode.getComponentDescriptions()) {
				if (component.getGroup().equals(group)) {
					return ((ThirdPartySwPackDescription.ThirdPartySwPackComponentDescription) component).getSeverity();
				}
			}
		}
		return null;
	}

	@Test
	void sampleConditionHoldsOnTheMcuForItsCompilerOnly() {
		assertEquals(true, check(SENSORS, "GccBuild", "GCC", "-O2"));
		assertEquals(false, check(SENSORS, "GccBuild", "ARMCC", "-O2"));
		// Required reference to SupportedDevice (accepted family, DEMO32F401* denied) and the core
		assertEquals(true, check(SENSORS, "CortexM4", "ARMCC", ""));
		assertEquals(true, check(SENSORS, "", "GCC", ""));
		assertEquals(false, check(SENSORS, "NoSuchCondition", "GCC", ""));
	}

	@Test
	void deviceTestsMatchTheMcuAttributes() {
		checkAll(DEVICE);
	}

	@Test
	void denyWinsAndRequireFollowsReferencedConditions() {
		checkAll(LISTS);
	}

	@Test
	void toolchainTestsMatchCompilerAndOptions() {
		assertEquals(true, check(KIT, "Tool", "ARMCC", ""));
		assertEquals(true, check(KIT, "Tool", "GCC", "-O2"));
		assertEquals(false, check(KIT, "Tool", "GCC", "-g"));
		assertEquals(false, check(KIT, "Tool", "IAR", "-O2"));
	}

	@Test
	void componentFailingOnTheMcuIsReportedIncompatible() {
		assertTrue(run("pack enable Acme CondKit 1.0.0 Cond M4"));
		assertTrue(run("pack enable Acme CondKit 1.0.0 Cond M7"));
		assertTrue(run("pack validate"));

		assertEquals(SwPackDiagnosticSeverity.NONE, severity(KIT, "M4"));
		assertEquals(SwPackDiagnosticSeverity.MAJOR, severity(KIT, "M7"));
	}

	@Test
	void requireIsMetOnceItsComponentPeripheralAndMiddlewareAreSelected() {
		// The selection is not refused: the component goes to the project with a diagnostic
		assertTrue(run("pack enable Acme SensorKit 1.0.0 Sensors Bus/I2C"));
		assertTrue(run("pack validate"));
		assertEquals("true", ip(SENSORS).getParameterValue("SensorsJjBusJjI2C", null));
		assertEquals(SwPackDiagnosticSeverity.MINOR, severity(SENSORS, "Bus"));
		assertEquals(false, check(SENSORS, "I2CBus", "", ""));

		assertTrue(run("pack enable Acme SensorKit 1.0.0 Sensors Core"));
		assertEquals(false, check(SENSORS, "I2CBus", "", ""));
		// Still missing: the I2C peripheral, outside the pack
		assertEquals(SwPackDiagnosticSeverity.MINOR, severity(SENSORS, "Bus"));
		assertTrue(run("set I2C1 I2C on"));
		assertEquals(true, check(SENSORS, "I2CBus", "", ""));
		assertEquals(false, check(SENSORS, "Storage", "", ""));
		assertTrue(run("set DemoFS SD_Card on"));
		assertEquals(true, check(SENSORS, "Storage", "", ""));

		assertTrue(run("pack validate"));
		assertEquals(SwPackDiagnosticSeverity.NONE, severity(SENSORS, "Bus"));
	}

	@Test
	void acceptNeedsOneAlternativeAndASelectedDeniedComponentBreaksIt() {
		assertTrue(run("pack enable Acme SensorKit 1.0.0 Sensors Core"));
		assertTrue(run("pack enable Acme SensorKit 1.0.0 Sensors Accel ADXL"));
		assertEquals(false, check(SENSORS, "Accel", "", ""));
		assertTrue(run("set SPI1 Full_Duplex_Master on"));
		assertEquals(true, check(SENSORS, "Accel", "", ""));

		assertTrue(run("pack enable Acme SensorKit 1.0.0 Sensors Simulator"));
		assertEquals(false, check(SENSORS, "Accel", "", ""));
		assertTrue(run("pack validate"));
		assertEquals(SwPackDiagnosticSeverity.MEDIUM, severity(SENSORS, "Accel"));
	}
}
