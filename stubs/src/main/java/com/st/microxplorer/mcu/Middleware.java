package com.st.microxplorer.mcu;

/**
 * Stands in for the host program's middleware IP: an IP with a version and a migration state.
 */
public class Middleware extends IP {
    /** State of an IP during a pack migration. */
    public enum MigrationState {
        NONE, SOURCE, DESTINATION, SUCCESS, FAILED, TO_BE_ADDED, TO_BE_REMOVED
    }

    private final String version;
    private MigrationState migrationState = MigrationState.NONE;

    public Middleware(String name, String instanceName, String version) {
        super(name, instanceName);
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public MigrationState getMigrationState() {
        return migrationState;
    }

    public void setMigrationState(MigrationState migrationState) {
        this.migrationState = migrationState;
    }
}
