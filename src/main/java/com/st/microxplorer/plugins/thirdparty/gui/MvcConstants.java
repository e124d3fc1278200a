/*
 * String constants naming pack download outcomes, grouped as model events; the private constructor
 * throws AssertionError, so no instance can be made, even through reflection.
 */
package com.st.microxplorer.plugins.thirdparty.gui;

public final class MvcConstants {

	private MvcConstants() {
		throw new AssertionError();
	}
	
	// Model Evt
	public static final String PACK_MUST_BE_DOWNLOADED = "PackMustBeDownloaded";
	public static final String PACK_NOT_DOWNLOADED = "PackNotDownloaded";
	public static final String PACK_DOWNLOADED = "PackDownloaded";
	public static final String PACK_DOWNLOADED_WITH_IPMODE = "PackDownloadedWithIpMode";
	public static final String PACK_DOWNLOADED_WITH_ERRORS = "PackDownloadedWithErrors";
	
}
