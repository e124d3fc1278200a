package com.st.microxplorer.plugins.thirdparty.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the given packs through the engine off the caller's thread. The engine runs the
 * callback once the downloads are over, whether they succeeded or not.
 */
public class DownloadThirdPartyThread extends Thread {

	private final List<String> packs;
	private final Engine engine;
	private final Runnable callback;

	public DownloadThirdPartyThread(List<String> packs, Engine engine, Runnable callback) {
		super("thirdparty-download");
		// Copied so later changes to the caller's list do not affect the run.
		this.packs = new ArrayList<>(packs);
		this.engine = engine;
		this.callback = callback;
	}

	@Override
	public void run() {
		engine.downloadSoftwarePack(packs, callback);
	}
}
