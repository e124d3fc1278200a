/*
 * Checked exception that carries an engine status and the name of the pack it concerns. Its text
 * is the pack name followed by the status message.
 */
package com.st.microxplorer.plugins.thirdparty.util;

import com.st.microxplorer.plugins.thirdparty.engine.EngineStatus;

/**
 * exception class for software pack engine
 */
public class SwPackException extends Exception {
	public final EngineStatus status;
	public final String packName;

	public SwPackException(EngineStatus status) {
		// Uses an empty pack name, so toString then begins with ": ".
		this("", status);
	}

	public SwPackException(String packName, EngineStatus status) {
		super();
		this.status = status;
		this.packName = packName;
	}

	@Override
	public String toString() {
		return packName + ": " + status.message;
	}
}
