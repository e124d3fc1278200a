/*
 * Represents a pack built into the tool rather than downloaded. Its status is
 * DOWNLOADED_WITH_IPMODE_IPCONFIG, it is never deprecated and it is always compatible. The pack
 * description is scanned for a version tag that fills a list of IP versions. getMatchingIps then
 * picks the MCU middlewares whose name equals the pack name and whose version is in that list,
 * optionally limited to IPs selected in a context.
 */
package com.st.microxplorer.plugins.thirdparty.xml;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class XmlIntegratedPack extends XmlPack
{

	/**
	 * The greedy .+ captures everything after "version:" up to the last closing bracket in the
	 * text.
	 */
	private static final Pattern IP_VERSION_IN_DESCRIPTION_PATTERN = Pattern.compile("\\[version:(.+)\\]");

	private static final String HAL = "HAL";

	private final List<String> ipVersions;

	/**
	 * Set by a virtual subclass. While it is clear, setPackDescription adds a fallback IP version.
	 */
	protected boolean virtual = false;

	public XmlIntegratedPack(final String vendor, final String name, final String version)
	{
		super(vendor, name, version);
		ipVersions = new ArrayList<>();
	}

	@Override
	public void setStatus(SoftwarePackStatus newStatus)
	{
	}

	@Override
	public SoftwarePackStatus getStatus()
	{
		return SoftwarePackStatus.DOWNLOADED_WITH_IPMODE_IPCONFIG;
	}

	@Override
	public void setDeprecationDate(String newContent)
	{
	}

	@Override
	public boolean isDeprecated()
	{
		return false;
	}

	@Override
	public void setReplacement(String newContent)
	{
	}

	@Override
	public boolean hasCompatibilityFile()
	{
		return false;
	}

	@Override
	public void setCompatibilityFile(boolean hasCompatibilityFile)
	{
	}

	@Override
	public String getIpMode()
	{
		return "";
	}

	@Override
	public String getIpConfig()
	{
		return "";
	}

	@Override
	public boolean isCompatible()
	{
		return true;
	}

	@Override
	public String getDeprecationDate()
	{
		return "";
	}

	@Override
	public String getReplacement()
	{
		return "";
	}

	@Override
	public boolean hasReplacement()
	{
		return false;
	}

	@Override
	public boolean isVirtual()
	{
		return virtual;
	}

	@Override
	public void setPackDescription(final String packDescription)
	{
		super.setPackDescription(packDescription);
		// packDescription must be non-null. For example, "Stack [version:v1.0, v2.0 ]" yields the
		// group "v1.0, v2.0 ", which is split on commas (empty pieces dropped) and trimmed to v1.0
		// and v2.0. Each call appends to the list again.
		if (!packDescription.isEmpty())
		{
			final Matcher m = IP_VERSION_IN_DESCRIPTION_PATTERN.matcher(packDescription);
			if (m.find()) for (final String version : StringUtils.split(m.group(1), ','))
				ipVersions.add(version.trim());
		}
		// A non-virtual pack with no tagged version falls back to one derived entry, so version
		// 1.2.0 gives v1.2.0_Cube.
		if (!virtual && ipVersions.isEmpty()) ipVersions.add("v" + version + "_Cube");
	}

	public List<Middleware> getMatchingIps(final Mcu mcu)
	{
		return getMatchingIps(mcu, mw -> true);
	}

	public List<Middleware> getMatchingIps(final Mcu mcu, final Context context)
	{
		return getMatchingIps(mcu, new AdditionalChecker()
		{
			@Override
			public boolean isValid(Middleware mw)
			{
				return context.isIPSelected(mw);
			}
		});
	}

	/**
	 * Returns an empty list when mcu is null. A pack named HAL, in any case, gets a single null
	 * entry without scanning. Otherwise a middleware is kept only if it passes the checker,
	 * matches the name ignoring case and has a version listed in ipVersions.
	 */
	private List<Middleware> getMatchingIps(final Mcu mcu, final AdditionalChecker checker)
	{
		final List<Middleware> matchingIps = new ArrayList<>(2);
		if (mcu != null)
		{
			final String upperName = name.toUpperCase();
			if (HAL.equals(upperName)) matchingIps.add(null);
			else
			{
				for (final Middleware mw : mcu.getMiddlewares())
					if (checker.isValid(mw) && mw.getName().equalsIgnoreCase(upperName) &&
							ipVersions.contains(mw.getVersion())) matchingIps.add(mw);
			}
		}
		return matchingIps;
	}

	private interface AdditionalChecker
	{
		boolean isValid(final Middleware mw);
	}
}
