package com.st.microxplorer.plugins.thirdparty.xml;

import com.st.microxplorer.plugins.thirdparty.model.ModelPack;

import java.util.Collection;

/**
 * A pack that another pack needs: vendor, name and an inclusive version range. updateMatchStatus
 * looks for it among the model's packs.
 */
public class RequiredPack extends PackRequirement {

	private final String vendor;
	private ModelPack matchingPack = null;

	public RequiredPack(String vendor, String name, String minVersion, String maxVersion) {
		super(name, minVersion, maxVersion);
		this.vendor = vendor;
	}

	/**
	 * Keeps the best pack with the same vendor and name whose version is in range: a downloaded
	 * one before one that is not, then the highest version. None found leaves no match.
	 */
	public void updateMatchStatus(Collection<ModelPack> packs) {
		matchingPack = null;
		for (ModelPack pack : packs) {
			if (vendor.equals(pack.getVendor()) && name.equals(pack.getName())
					&& isInRange(pack.getPackVersionDescriptor()) && isBetter(pack)) {
				matchingPack = pack;
			}
		}
	}

	private boolean isBetter(ModelPack pack) {
		if (matchingPack == null) {
			return true;
		}
		if (pack.isDownloaded() != matchingPack.isDownloaded()) {
			return pack.isDownloaded();
		}
		return pack.getPackVersionDescriptor().compareTo(matchingPack.getPackVersionDescriptor()) > 0;
	}

	public boolean isFound() {
		return matchingPack != null;
	}

	public boolean isDownloaded() {
		return matchingPack != null && matchingPack.isDownloaded();
	}

	/**
	 * "vendor name v1 or higher", "vendor name v1", or "vendor name from v1 to v2"; only the names
	 * when there is no minimum.
	 */
	@Override
	public String toString() {
		StringBuilder description = new StringBuilder(vendor).append(' ').append(name);
		if (minVersion != null) {
			if (maxVersion == null) {
				description.append(" v").append(minVersion).append(" or higher");
			} else if (minVersion.compareTo(maxVersion) == 0) {
				description.append(" v").append(minVersion);
			} else {
				description.append(" from v").append(minVersion).append(" to v").append(maxVersion);
			}
		}
		return description.toString();
	}
}
