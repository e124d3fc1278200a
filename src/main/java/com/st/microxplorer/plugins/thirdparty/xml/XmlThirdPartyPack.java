/*
 * Describes a third-party pack stored under a database folder. The constructor derives absolute
 * paths to its IP mode and IP config files. setCompatibility records a status from a list of
 * results. setStatus moves the populate string through a small state machine that the base class
 * getStatus reads back. Deprecation and replacement are plain strings, and an empty string means
 * none.
 */
package com.st.microxplorer.plugins.thirdparty.xml;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class XmlThirdPartyPack extends XmlPack
{

	private static final Logger LOGGER = LogManager.getLogger(XmlThirdPartyPack.class);

	private static enum XmlPackCompatibiltyStatus
	{
		 COMPATIBLE, NOT_COMPATIBLE, UNKNOWN
	};

	private boolean compatibilityFile;
	private String labelVersion;
	private XmlPackCompatibiltyStatus compatibilityStatus;
	private String minVersion;
	private String maxVersion;
	private final String ipMode;
	private final String ipConfig;
	private String deprecationDate;
	private String replacement;

	public XmlThirdPartyPack(final String vendor, final String name, final String version, final File dbFolder)
	{
		super(vendor, name, version);
		compatibilityFile = false;
		labelVersion = "";
		compatibilityStatus = XmlPackCompatibiltyStatus.COMPATIBLE;
		minVersion = "";
		maxVersion = "";
		deprecationDate = "";
		replacement = "";
		// With vendor V, name P and version 1.0.0, the mode file is
		// <db>/V/P/1.0.0/V.P.1.0.0_Modes.xml and the config file ends in _Configs.xml. Only the
		// paths are computed; the files need not exist.
		final File ipFolder = Paths.get(dbFolder.getAbsolutePath(), vendor, name, version).toFile();
		final File ipModeFile = new File(ipFolder, fullName + "_Modes.xml");
		ipMode = ipModeFile.getAbsolutePath();
		final File ipConfigFile = new File(ipFolder, fullName + "_Configs.xml");
		ipConfig = ipConfigFile.getAbsolutePath();
	}

	public void setCompatibility(final List<Object> compatibility)
	{
		// The list must be non-empty and its first element an Integer. Code 10 sets COMPATIBLE and
		// 23 sets UNKNOWN. Code 24 sets NOT_COMPATIBLE and takes an optional minimum version from
		// the second element and a maximum from the third. Any other code leaves the previous
		// status.
		final int retCode = (int) compatibility.get(0);
		final int size = compatibility.size();
		switch (retCode)
		{
		case 10:
		{
			compatibilityStatus = XmlPackCompatibiltyStatus.COMPATIBLE;
			break;
		}
		case 23:
		{
			compatibilityStatus = XmlPackCompatibiltyStatus.UNKNOWN;
			break;
		}
		case 24:
		{
			compatibilityStatus = XmlPackCompatibiltyStatus.NOT_COMPATIBLE;
			if (size == 2)
				minVersion = (String) compatibility.get(1);
			else
				if (size == 3)
			{
				minVersion = (String) compatibility.get(1);
				maxVersion = (String) compatibility.get(2);
			}
			break;
		}
		}
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(String.format("set compatibility for %s: %d ==> %s", this.getFullName(),
					retCode, compatibilityStatus));
	}

	public String getMinVersion()
	{
		return minVersion;
	}

	public String getMaxVersion()
	{
		return maxVersion;
	}

	@Override
	public String getDeprecationDate()
	{
		return deprecationDate;
	}

	@Override
	public boolean isDeprecated()
	{
		// The date must be non-null, since a null set through setDeprecationDate would make this
		// throw.
		return !deprecationDate.isEmpty();
	}

	@Override
	public String getReplacement()
	{
		return replacement;
	}

	@Override
	public boolean hasReplacement()
	{
		return !replacement.isEmpty();
	}

	@Override
	public String getIpMode()
	{
		return ipMode;
	}

	@Override
	public String getIpConfig()
	{
		return ipConfig;
	}

	@Override
	public boolean isCompatible()
	{
		return XmlPackCompatibiltyStatus.COMPATIBLE.equals(compatibilityStatus);
	}

	public boolean hasLabelModeForSTM32()
	{
		// label starts as "false", so this holds only after setLabel("true").
		return label.equals("true");
	}

	public String getLabelVersion()
	{
		return labelVersion;
	}

	public void setLabelVersion(final String labelVersion)
	{
		this.labelVersion = labelVersion;
	}

	@Override
	public void setDeprecationDate(final String date)
	{
		deprecationDate = date;
	}

	@Override
	public void setReplacement(final String replacement)
	{
		this.replacement = replacement;
	}

	public boolean isPopulate()
	{
		boolean populated = false;
		// True only for the two downloaded states, compared ignoring case.
		if (populate.equalsIgnoreCase("PackDownloaded") || populate.equalsIgnoreCase("PackDownloadedWithIpMode"))
			populated = true;
		return populated;
	}

	@Override
	public void setStatus(final SoftwarePackStatus populate)
	{
		// The parameter shadows the field, and this.populate is the stored state. Once that state
		// is PackDownloadedWithErrors, no request changes it. Otherwise, MUST_BE_DOWNLOADED
		// followed by DOWNLOADED gives PackDownloadedWithIpMode, which getStatus reports as
		// DOWNLOADED_WITH_IPMODE_IPCONFIG. A later NOT_DOWNLOADED then returns the state to
		// PackMustBeDownloaded.
		if (!"PackDownloadedWithErrors".equals(this.populate)) switch (populate)
		{
		case DOWNLOADED:
		{
			if (this.populate.contentEquals("PackMustBeDownloaded"))
				this.populate = "PackDownloadedWithIpMode";
			else
				this.populate = "PackDownloaded";
			break;
		}
		case DOWNLOADED_WITH_IPMODE_IPCONFIG:
		{
			this.populate = "PackDownloadedWithIpMode";
			break;
		}
		case MUST_BE_DOWNLOADED:
		{
			this.populate = "PackMustBeDownloaded";
			break;
		}
		case NOT_DOWNLOADED:
		{
			if (this.populate.contentEquals("PackDownloadedWithIpMode"))
				this.populate = "PackMustBeDownloaded";
			else
				this.populate = "PackNotDownloaded";
			break;
		}
		case ERROR:
		{
			// The base getStatus maps this value to NOT_DOWNLOADED through its default case.
			this.populate = "PackDownloadedWithErrors";
			break;
		}
		default:
		{
			this.populate = "PackNotDownloaded";
			break;
		}
		}
	}

	@Override
	public void setCompatibilityFile(final boolean newStatus)
	{
		compatibilityFile = newStatus;
	}

	@Override
	public boolean hasCompatibilityFile()
	{
		return compatibilityFile;
	}

	/**
	 * Lists each distinct component class once, in order of first appearance.
	 */
	public List<String> getOfferedClassList()
	{
		final List<String> cClassList = new ArrayList<>();
		for (final XmlComponent component : components)
		{
			final String cClass = component.getPdscClass();
			if (!cClassList.contains(cClass)) cClassList.add(cClass);
		}
		return cClassList;
	}
}
