/*
 * Holds string constants for device attribute names and processor core names. The private
 * constructor throws, so the class cannot be instantiated.
 */
package com.st.microxplorer.plugins.thirdparty.xml;

public final class ThirdPartyDbXmlConstants {
	public static final String ATTRIBUTE_DFAMILY_CTE = "Dfamily";
	public static final String ATTRIBUTE_DSUBFAMILY_CTE = "DsubFamily";
	public static final String ATTRIBUTE_DVENDOR_CTE = "Dvendor";
	public static final String ATTRIBUTE_DNAME_CTE = "Dname";
	public static final String ATTRIBUTE_DCORE_CTE = "Dcore";

	/**
	 * Core names are kept as the exact strings they are compared against, including suffixes such
	 * as the "+" in "Cortex-M0+".
	 */
	public static final String PROCESSOR_CORE_SC000_CTE = "SC000";
	public static final String PROCESSOR_CORE_SC300_CTE = "SC300";
	public static final String PROCESSOR_CORE_CORTEX_M0_CTE = "Cortex-M0";
	public static final String PROCESSOR_CORE_CORTEX_M0_PLUS_CTE = "Cortex-M0+";
	public static final String PROCESSOR_CORE_CORTEX_M1_CTE = "Cortex-M1";
	public static final String PROCESSOR_CORE_CORTEX_M3_CTE = "Cortex-M3";
	public static final String PROCESSOR_CORE_CORTEX_M23_CTE = "Cortex-M23";
	public static final String PROCESSOR_CORE_CORTEX_M33_CTE = "Cortex-M33";

	public static final String PROCESSOR_CORE_CORTEX_M4_CTE = "Cortex-M4";
	public static final String PROCESSOR_CORE_CORTEX_M7_CTE = "Cortex-M7";
	public static final String PROCESSOR_CORE_CORTEX_R4_CTE = "Cortex-R4";
	public static final String PROCESSOR_CORE_CORTEX_R5_CTE = "Cortex-R5";
	public static final String PROCESSOR_CORE_CORTEX_A8_CTE = "Cortex-A8";
	public static final String PROCESSOR_CORE_CORTEX_A9_CTE = "Cortex-A9";
	public static final String PROCESSOR_CORE_CORTEX_A15_CTE = "Cortex-A15";

	private ThirdPartyDbXmlConstants() {
		// Throwing here also stops instances from being created through reflection.
		throw new AssertionError();
	}
}
