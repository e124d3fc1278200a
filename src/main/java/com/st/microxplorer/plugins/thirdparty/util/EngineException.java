package com.st.microxplorer.plugins.thirdparty.util;

import com.st.microxplorer.plugins.thirdparty.engine.EngineStatus;

/**
 * Engine failure; the status's message is the exception message.
 */
public class EngineException extends Exception {
	public final EngineStatus status;

	public EngineException(EngineStatus status) {
		super(status.message);
		this.status = status;
	}
}
