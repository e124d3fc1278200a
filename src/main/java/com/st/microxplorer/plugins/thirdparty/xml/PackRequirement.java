package com.st.microxplorer.plugins.thirdparty.xml;

import com.st.components.util.VersionDescriptor;

/**
 * A named requirement of a pack with an inclusive version range. A null or empty bound means no
 * bound, and the field is then null.
 */
public class PackRequirement {

	protected String name;
	protected VersionDescriptor minVersion;
	protected VersionDescriptor maxVersion;

	public PackRequirement(String name, String minVersion, String maxVersion) {
		this.name = name;
		this.minVersion = toVersion(minVersion);
		this.maxVersion = toVersion(maxVersion);
	}

	/**
	 * True when the version lies within the bounds, both inclusive.
	 */
	public boolean isInRange(VersionDescriptor version) {
		return (minVersion == null || minVersion.compareTo(version) <= 0)
				&& (maxVersion == null || maxVersion.compareTo(version) >= 0);
	}

	private static VersionDescriptor toVersion(String version) {
		return version == null || version.isEmpty() ? null : new VersionDescriptor(version);
	}
}
