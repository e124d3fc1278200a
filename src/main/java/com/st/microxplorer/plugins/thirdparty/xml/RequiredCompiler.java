/*
 * A compiler requirement with an optional version range, shown as readable text. getVersion gives
 * only the lower bound.
 */
package com.st.microxplorer.plugins.thirdparty.xml;

import com.st.components.util.VersionDescriptor;

public class RequiredCompiler extends PackRequirement {

	public RequiredCompiler(String name, String minVersion, String maxVersion) {
		super(name, minVersion, maxVersion);
	}

	@Override
	public String toString() {
		StringBuilder description = new StringBuilder(name);
		// Without a minimum only the name is printed. With a minimum and no maximum the text is
		// "name v<min> or higher". Equal bounds give "name v<min>", and different bounds give
		// "name from v<min> to v<max>".
		if (minVersion != null) {
			if (maxVersion == null) {
				description.append(" v");
				description.append(this.minVersion.toString());
				description.append(" or higher");
			} else if (minVersion.equals(maxVersion)) {
				description.append(" v");
				description.append(this.minVersion.toString());
			} else {
				description.append(" from v");
				description.append(this.minVersion.toString());
				description.append(" to v");
				description.append(this.maxVersion.toString());
			}
		}

		return description.toString();
	}

	public VersionDescriptor getVersion() {
		return minVersion;
	}

	public String getCompiler() {
		return name;
	}
}
