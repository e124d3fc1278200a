package com.st.microxplorer.plugins.thirdparty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Integrated packs of a host database of its own: the DemoFS pack without a version tag, whose
 * middleware has the version the host gives such packs, and a driver pack with a component whose
 * condition the pack does not define.
 */
class IntegratedPackTest extends HostTestBase {

	/** Writes the host database before the base class starts the host. */
	@RegisterExtension
	static final BeforeAllCallback HOST_DATABASE = context -> {
		Path packs = Files.createDirectories(Files.createTempDirectory("hostdb").resolve("mcu/packs"));
		Files.writeString(packs.resolve("DemoFS.vpdsc"), Files.readString(Path.of("stubs/sample/db/mcu/packs/DemoFS.vpdsc"))
				.replace("[version:V1.0.0]", "File system"));
		Files.writeString(packs.resolve("Demo.vpdsc"), """
				<?xml version="1.0" encoding="UTF-8"?>
				<package schemaVersion="1.4">
				  <vendor>Acme</vendor>
				  <name>Demo</name>
				  <description>[drivers]</description>
				  <releases><release version="1.0.0"/></releases>
				  <components>
				    <component Cclass="Device" Cgroup="Timer" Cversion="1.0.0" condition="NoSuchCondition">
				      <description>Timer driver</description>
				    </component>
				  </components>
				</package>
				""");
		System.setProperty("host.database", packs.getParent().getParent().toString());
		System.setProperty("middleware.DemoFS.version", "v1.0.0_Cube");
	};

	@Test
	void anIntegratedPackWithoutVersionTagMatchesItsMiddlewareAndDriversLoad() {
		List<String> storage = List.of("Acme.SensorKit.1.0.0", "Storage", "", "GCC", "");
		assertTrue(run("pack enable Acme SensorKit 1.0.0 Sensors Core"));
		assertEquals(false, task(15, storage));
		assertTrue(run("set DemoFS SD_Card on"));
		assertEquals(true, task(15, storage));
		assertTrue(run("pack validate"));
	}
}
