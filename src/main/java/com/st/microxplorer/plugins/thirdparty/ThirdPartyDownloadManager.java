/*
 * Checks each required pack through the updater and, depending on its status code, offers to
 * download it, warns the user that it is unknown, or logs an error. download asks the user with a
 * three-button dialog and calls updater.downloadPack only when the first button is chosen.
 */
package com.st.microxplorer.plugins.thirdparty;

import com.st.microxplorer.maingui.MicroXplorer;

import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class ThirdPartyDownloadManager implements
		ThirdPartyDownloadManagerInterface {
	private static final Logger LOGGER = LogManager
			.getLogger(ThirdPartyDownloadManager.class);

	private final AbstractThirdPartyUpdaterManager updater;

	public ThirdPartyDownloadManager(AbstractThirdPartyUpdaterManager updater) {
		this.updater = updater;
	}

	@Override
	public void loadMissings(List<String> packs) {
		int status;
		// For each required, download if needed
		for (String packName : packs) {
			// The status code returned by verifyPack picks the branch; any code other than 0 or 23
			// is only logged.
			status = updater.verifyPack(packName);
			switch (status) {
			case 0:
				// SUCCESS
				download(packName);
				break;
			case 23:
			// Unavailable
				String warningMessage = "The CMSIS-Pack : "
						+ packName
						+ " is unknown"
						+ "\nUse the Embedded Software Packages Manager to install the CMSIS-pack for your local environment. "
						+ "\nOr, you can continue and generate only source code, without CMSIS-Pack contains";
				JOptionPane.showMessageDialog(MicroXplorer.getMainFrame(),
						warningMessage, "Warning", JOptionPane.WARNING_MESSAGE);

				break;
			default:
				LOGGER.error("CMSIS Pack is missing : " + packName);
			}
		}
	}

	@Override
	public void download(String packName) {
		// Let's ask the user if he wants to get it or not
		boolean bGetPack = true;
		int status = 0;
		String warningMessage = "Warning the CMSIS-Pack : "
				+ packName
				+ " is not present on the repository or user disk\n";

		Object[] options = { "Download now ", "Continue without downloading ",
				"Cancel " };
		int iRet = JOptionPane.showOptionDialog(MicroXplorer.getMainFrame(),
				warningMessage, "Additional software Manager Settings",
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
				null, options, options[0]);

		switch (iRet) {
		// YES_OPTION matches the index of the first option, "Download now"; the other buttons or
		// closing the dialog skip the download.
		case JOptionPane.YES_OPTION:
			bGetPack = true;
			break;
		default:
			bGetPack = false;
			break;
		}
		if (bGetPack) {
			boolean goOn = true;
			// status starts at 0, so the first pass calls downloadPack and clears goOn, and the
			// loop body runs once.
			while (goOn) {
				if (status == 0) {
					status = updater.downloadPack(packName);
					goOn = false;
				} else {
					goOn = false;
				}
			}
		}
	}
}
