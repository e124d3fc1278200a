package com.st.microxplorer.plugins.thirdparty.xml;

/**
 * Download state of a pack in the engine. XmlPack maps the populate strings "PackDownloaded",
 * "PackDownloadedWithIpMode", "PackNotDownloaded" and "PackMustBeDownloaded" to the first four;
 * ERROR marks a pack loaded with errors (XmlThirdPartyPack stores it as "PackDownloadedWithErrors").
 */
public enum SoftwarePackStatus {
	DOWNLOADED,
	DOWNLOADED_WITH_IPMODE_IPCONFIG,
	NOT_DOWNLOADED,
	MUST_BE_DOWNLOADED,
	ERROR
}
