package com.st.microxplorer.plugins.thirdparty.model;

/**
 * Implementations must drop every bound listener when removeListeners() is called.
 */
public interface McuPack {
	
	/**
	 * remove all the listeners that has been binded to this pack
	 */
	void removeListeners();

}
