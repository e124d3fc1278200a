package com.st.microxplorer.plugins.thirdparty;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.plugins.thirdparty.engine.EngineConstants;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Each third-party IP of the MCU carries one semaphore reference, "<instance>SIi<pack full name>",
 * which tells that the IP is owned by this plug-in for that pack. The list is copied by
 * ThirdPartyIpManager.restore. A null MCU (no project yet) makes both operations do nothing.
 */
public class ThirdPartyMcuManager implements ThirdPartyMcuManagerInterface {
	private static final Logger LOGGER = LogManager.getLogger(ThirdPartyMcuManager.class);

	private final Mcu mcu;

	public ThirdPartyMcuManager(Mcu mcu) {
		this.mcu = mcu;
	}

	@Override
	public void setSemaphores() {
		for (ThirdPartySw ip : getIps()) {
			String semaphore = ip.getInstanceName() + EngineConstants.PATCH_SEMAPHORE_CTE + ip.getName();
			if (!ip.getSemaphores().contains(semaphore)) {
				ip.setSemaphore(semaphore);
				LOGGER.debug("semaphore set: " + semaphore);
			}
		}
	}

	@Override
	public void resetSemaphores() {
		for (ThirdPartySw ip : getIps()) {
			// getSemaphores gives the IP's own list, so clearing it deletes the references.
			ip.getSemaphores().clear();
		}
	}

	private List<ThirdPartySw> getIps() {
		return mcu == null ? Collections.<ThirdPartySw>emptyList() : mcu.getThirdParties();
	}
}
