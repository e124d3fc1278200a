/*
 * Describes one candidate pack version relative to the version being migrated from. The
 * constructor works out whether the major version changes and whether the candidate can be used
 * for migration. compareTo puts usable candidates first and higher versions first within each
 * group. applyStatus labels a list sorted in that order: the head gets BEST or
 * COMPATIBILITY_BREAK, the last usable entry after it gets NEAREST, and unusable entries get
 * COMPATIBILITY_BREAK.
 */
package com.st.microxplorer.plugins.thirdparty.util;

import com.st.components.util.VersionDescriptor;
import com.st.microxplorer.plugins.thirdparty.model.ModelThirdPartyPack;

import java.util.List;

public class MigrationVersion implements Comparable<MigrationVersion> {

	public enum Status {
		NONE("No information for migration", ""), //
		BEST("Best CMSIS pack for migration", "best"), //
		NEAREST("Nearest CMSIS pack for migration", "nearest"), //
		COMPATIBILITY_BREAK("CMSIS pack break compatibility", "compatibility break");

		public final String tooltip;
		public final String shortText;

		private Status(String tooltip, String shortText) {
			this.tooltip = tooltip;
			this.shortText = shortText;
		}
	}

	public final VersionDescriptor version;
	public final boolean hasCompatibilityFile;
	public final boolean breaksCompatibility;
	public final boolean canBeUsedForMigration;
	public final boolean isInstalled;
	public final boolean isCompatibleWithMx;
	public final String packFullName;

	private Status status = Status.NONE;

	public MigrationVersion(ModelThirdPartyPack pack, VersionDescriptor migrationOrigin) {
		this(pack.getPackVersionDescriptor(), migrationOrigin, pack.hasCompatibilityFile(), pack.isDownloaded(),
				pack.isCompatible(), pack.getFullName());
	}

	public MigrationVersion(String text, VersionDescriptor migrationOrigin, boolean hasCompatibilityFile,
			boolean isInstalled, boolean isCompatibleWithMx) {
		// Versions built from text carry "-" as their pack full name.
		this(new VersionDescriptor(text), migrationOrigin, hasCompatibilityFile, isInstalled, isCompatibleWithMx, "-");
	}

	private MigrationVersion(VersionDescriptor version, VersionDescriptor migrationOrigin, boolean hasCompatibilityFile,
			boolean isInstalled, boolean isCompatibleWithMx, String packFullName) {
		this.version = version;
		this.hasCompatibilityFile = hasCompatibilityFile;
		this.isInstalled = isInstalled;
		this.isCompatibleWithMx = isCompatibleWithMx;
		this.packFullName = packFullName;

		breaksCompatibility = !version.major.equals(migrationOrigin.major);

		// With an origin of 1.5, a higher candidate 2.0 is usable only if it has a compatibility
		// file, 1.7 is always usable, a lower 1.2 is usable because the major version is the same,
		// and 0.9 is not usable.
		if (version.isHigherThan(migrationOrigin)) {
			canBeUsedForMigration = (breaksCompatibility) ? hasCompatibilityFile : true;
		} else {
			canBeUsedForMigration = !breaksCompatibility;
		}
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status newStatus) {
		status = newStatus;
	}

	@Override
	public String toString() {
		return version.toString();
	}

	@Override
	public int compareTo(MigrationVersion other) {
		if (canBeUsedForMigration && !other.canBeUsedForMigration) {
			return -1;
		} else if (!canBeUsedForMigration && other.canBeUsedForMigration) {
			return +1;
		}
		// Negating the version comparison orders higher versions before lower ones.
		return 0 - version.compareTo(other.version);
	}

	public static void applyStatus(List<MigrationVersion> nextPackVersions) {
		// The list must not be empty, because get(0) throws on an empty list.
		MigrationVersion first = nextPackVersions.get(0);
		if (first.canBeUsedForMigration) {
			first.setStatus(Status.BEST);
		} else {
			first.setStatus(Status.COMPATIBILITY_BREAK);
		}

		int versionCount = nextPackVersions.size();
		if (versionCount > 1) {
			MigrationVersion oldestCompatible = null;
			// Each usable entry overwrites oldestCompatible, so the last usable one wins, which is
			// the lowest usable version in sorted order. Other usable entries keep their earlier
			// status.
			for (int i = 1; i < versionCount; i++) {
				final MigrationVersion current = nextPackVersions.get(i);
				if (!current.canBeUsedForMigration) {
					current.setStatus(Status.COMPATIBILITY_BREAK);
				} else {
					oldestCompatible = current;
				}
			}
			if (oldestCompatible != null) {
				oldestCompatible.setStatus(Status.NEAREST);
			}
		}
	}

}
