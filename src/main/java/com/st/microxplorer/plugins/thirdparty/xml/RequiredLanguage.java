/*
 * A language requirement pinned to one version, which is passed as both bounds and shown as the
 * name followed by " v" and that version.
 */
package com.st.microxplorer.plugins.thirdparty.xml;

import com.st.components.util.VersionDescriptor;

public class RequiredLanguage extends PackRequirement {

	public RequiredLanguage(String name, String version) {
		super(name, version, version);
	}

	@Override
	public String toString() {
		return name + " v" + minVersion;
	}

	public VersionDescriptor getVersion() {
		return minVersion;
	}

	public String getLanguage() {
		return name;
	}
}
