/*
 * Decides once, when the class is loaded, whether advanced mode is on. It reads the environment
 * variable first and the system property of the same name second, and mode is on when the value
 * equals "on" in any letter case.
 */
package com.st.microxplorer.plugins.thirdparty.util;

import org.apache.log4j.Logger;

public final class SharedServices {

	public static final String ADVANCED_MODE_VARIABLE = "TP_ADVANCED_MODE";
	public static final String EXPECTED_VARIABLE_VALUE = "on";

	private static final Logger LOGGER = Logger.getLogger(SharedServices.class);

	static SharedServices instance = new SharedServices();
	private final boolean advancedModeEnabled;

	SharedServices() {
		advancedModeEnabled = checkEnvironmentVariableIsOn(ADVANCED_MODE_VARIABLE);
	}

	public static boolean isAdvancedModeEnabled() {
		return instance.advancedModeEnabled;
	}

	private static boolean checkEnvironmentVariableIsOn(String variable) {
		String value = System.getenv(variable);
		if (value == null) {
			// The system property is read only when the environment variable is unset, so an
			// environment value such as "off" takes precedence.
			value = System.getProperty(variable);
		}
		LOGGER.debug(String.format("%s is '%s'", variable, value));
		// A missing value gives false, because equalsIgnoreCase returns false for null.
		return EXPECTED_VARIABLE_VALUE.equalsIgnoreCase(value);
	}

}
