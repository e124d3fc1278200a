package com.st.microxplorer.plugins.thirdparty;

import java.util.List;

/**
 * Fetches the packs a loaded project needs but that are not installed.
 */
public interface ThirdPartyDownloadManagerInterface {

	/**
	 * Checks each pack full name and offers to download the ones that can be fetched.
	 */
	public void loadMissings(List<String> packs);

	public void download(String packName);
}
