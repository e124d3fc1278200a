package com.st.microxplorer.plugins.thirdparty;

/**
 * Keeps the semaphore references of the current MCU's third-party IPs.
 */
public interface ThirdPartyMcuManagerInterface {

	/**
	 * Adds (or refreshes) the semaphore reference of every third-party IP of the MCU.
	 */
	public void setSemaphores();

	/**
	 * Deletes the semaphore references of every third-party IP of the MCU.
	 */
	public void resetSemaphores();
}
