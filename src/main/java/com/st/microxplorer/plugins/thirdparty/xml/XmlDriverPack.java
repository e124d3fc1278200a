/*
 * Models a virtual driver pack with a fixed vendor and version 0.0.0. Its status, deprecation,
 * replacement and compatibility-file setters do nothing, and its text getters answer null instead
 * of the parent's empty strings.
 */
package com.st.microxplorer.plugins.thirdparty.xml;

public class XmlDriverPack extends XmlIntegratedPack
{

	public XmlDriverPack(String name)
	{
		// For the name USB, the pack is called "USB Drivers" with version "0.0.0".
		super("STMicroelectronics", name + " Drivers", "0.0.0");
		// Being virtual, the pack skips the parent's fallback IP version. Because
		// setPackDescription is a no-op here, no IP version is recorded.
		virtual = true;
	}

	@Override
	public void setPackDescription(String packDescription)
	{
	}

	@Override
	public void setStatus(SoftwarePackStatus newStatus)
	{
	}

	@Override
	public String getDeprecationDate()
	{
		return null;
	}

	@Override
	public boolean isDeprecated()
	{
		return false;
	}

	@Override
	public void setDeprecationDate(String newContent)
	{
	}

	@Override
	public String getReplacement()
	{
		return null;
	}

	@Override
	public boolean hasReplacement()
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
		return null;
	}

	@Override
	public String getIpConfig()
	{
		return null;
	}

	@Override
	public boolean isCompatible()
	{
		return true;
	}
}
