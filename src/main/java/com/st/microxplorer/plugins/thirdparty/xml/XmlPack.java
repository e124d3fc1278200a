/*
 * Forms the abstract base for a software pack. It holds the identity (vendor, name, version) with
 * derived global and full names, descriptive text, keywords, APIs, components, required packs,
 * languages and compilers, a device restriction and a condition solver. Subclasses supply status
 * changes, deprecation, replacement, compatibility, and the IP mode and config paths. Lists start
 * empty, the add and set methods append to them, and the getters hand out the live lists. The
 * populate string is the state that getStatus translates into a SoftwarePackStatus.
 */
package com.st.microxplorer.plugins.thirdparty.xml;

import com.st.components.pdscmanager.xml.apis.Api;
import com.st.components.pdscmanager.xml.conditions.Condition;
import com.st.components.util.VersionDescriptor;
import com.st.ipmodeconfigmanager.xml.FilterComponent;
import com.st.microxplorer.plugins.thirdparty.db.solver.ConditionSolver;
import com.st.microxplorer.plugins.thirdparty.db.solver.ConditionSolverInterface;
import com.st.microxplorer.plugins.thirdparty.db.solver.DummyConditionSolver;
import com.st.microxplorer.plugins.thirdparty.db.solver.checker.DeviceEvaluator;

import java.util.ArrayList;
import java.util.List;

public abstract class XmlPack
{

	protected String name;
	protected final String fullName;
	protected final String globalName;
	protected String version;
	protected VersionDescriptor versionDescriptor;

	protected String vendor;
	protected String populate;
	protected String packDescription;
	protected String description;
	protected String license;
	protected String label;

	protected List<String> keyWords;
	protected List<Api> apis;
	protected ConditionSolverInterface solver;
	protected List<XmlComponent> components;

	protected List<RequiredPack> requiredPacks;
	protected List<RequiredLanguage> requiredLanguages;
	protected List<RequiredCompiler> requiredCompilers;
	protected PackRestriction restriction;

	/**
	 * Fields are first given defaults, and the three identity strings are then overwritten by the
	 * arguments.
	 */
	protected XmlPack(final String vendor, final String name, final String version)
	{
		this.name = "";
		this.version = "";
		versionDescriptor = null;
		this.vendor = "";
		// Starts as not downloaded; getStatus reads this string.
		populate = "PackNotDownloaded";
		packDescription = "";
		description = "";
		license = "";
		// Kept as text; it is compared against "true" to test the label.
		label = "false";
		keyWords = new ArrayList<>();
		apis = new ArrayList<>();
		// Stays a DummyConditionSolver until setConditions is called.
		solver = new DummyConditionSolver();
		components = new ArrayList<>();
		requiredPacks = new ArrayList<>();
		requiredLanguages = new ArrayList<>();
		requiredCompilers = new ArrayList<>();
		this.name = name;
		this.version = version;
		this.vendor = vendor;
		// Both names are fixed here: vendor V, name P and version 1.0.0 give the global name V.P
		// and the full name V.P.1.0.0.
		fullName = createFullName(vendor, name, version);
		globalName = createGlobalName(vendor, name);
		restriction = PackRestriction.getDefault();
	}

	public String getVendor()
	{
		return vendor;
	}

	public String getName()
	{
		return name;}

	public String getFullName()
	{
		return fullName;
	}

	public String getGlobalName()
	{
		return globalName;
	}

	public String getVersion()
	{
		return version;
	}

	public VersionDescriptor getVersionDescriptor()
	{
		// Built from the version on first request and reused by later calls.
		if (versionDescriptor == null) versionDescriptor = new VersionDescriptor(version);
		return versionDescriptor;
	}

	public List<String> getKeyWords()
	{
		return keyWords;
	}

	/**
	 * Appends rather than replaces, so two calls accumulate both lists.
	 */
	public void setKeyWords(final List<String> keyWords)
	{
		this.keyWords.addAll(keyWords);
	}

	public List<Api> getApis()
	{
		return apis;
	}

	public void setApis(final List<Api> apiList)
	{
		// Also appends, like setKeyWords.
		apis.addAll(apiList);
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(final String label)
	{
		this.label = label;
	}

	/**
	 * Any populate value other than the four listed, such as PackDownloadedWithErrors, reads as
	 * NOT_DOWNLOADED. A null populate would make the string switch throw NullPointerException.
	 */
	public SoftwarePackStatus getStatus()
	{
		SoftwarePackStatus status;
		switch (populate)
		{
		case "PackDownloaded":
			status = SoftwarePackStatus.DOWNLOADED;
			break;
		case "PackMustBeDownloaded":
			status = SoftwarePackStatus.MUST_BE_DOWNLOADED;
			break;
		case "PackNotDownloaded":
			status = SoftwarePackStatus.NOT_DOWNLOADED;
			break;
		case "PackDownloadedWithIpMode":
			status = SoftwarePackStatus.DOWNLOADED_WITH_IPMODE_IPCONFIG;
			break;
		default:
			status = SoftwarePackStatus.NOT_DOWNLOADED;
			break;
		}
		return status;
	}

	public String getPopulate()
	{
		return populate;
	}

	public abstract void setStatus(final SoftwarePackStatus status);

	public String getPackDescription()
	{
		return packDescription;
	}

	public void setPackDescription(final String packDescription)
	{
		this.packDescription = packDescription;
	}

	public String getLicense()
	{
		return license;
	}

	public void setLicense(final String license)
	{
		this.license = license;
	}

	/**
	 * Replaces the solver with a ConditionSolver over the given conditions. Callers obtain solvers
	 * through getNewSolverInstance, which delegates to solver.getNewInstance.
	 */
	public void setConditions(final List<Condition> conditionList)
	{
		solver = new ConditionSolver(conditionList);
	}

	public abstract String getDeprecationDate();

	public abstract boolean isDeprecated();

	public abstract void setDeprecationDate(final String date);

	public abstract String getReplacement();

	public abstract boolean hasReplacement();

	public abstract void setReplacement(final String replacement);

	public String getDescription()
	{
		return description;
	}

	public abstract boolean hasCompatibilityFile();

	public abstract void setCompatibilityFile(final boolean hasCompatibilityFile);

	public abstract String getIpMode();

	public abstract String getIpConfig();

	public List<XmlComponent> getAllComponents()
	{
		return components;
	}

	/**
	 * Wraps each offered FilterComponent in an XmlComponent and appends it, in offer order.
	 */
	public void addComponents(final Components packComponents)
	{
		for (final FilterComponent component : packComponents.getOfferComponents())
			components.add(new XmlComponent(component));
	}

	public abstract boolean isCompatible();

	/**
	 * Appends a dot and the version to the global name.
	 */
	public static String createFullName(final String vendor, final String name, final String version)
	{
		return createGlobalName(vendor, name) + "." + version;
	}

	public static String createGlobalName(final String vendor, final String name)
	{
		return vendor + "." + name;
	}

	public ConditionSolverInterface getNewSolverInstance()
	{
		return solver.getNewInstance();
	}

	public void addRequiredPack(final String vendor, final String name, final String minimumVersion,
			final String maximumVersion)
	{
		requiredPacks.add(new RequiredPack(vendor, name, minimumVersion, maximumVersion));
	}

	public List<RequiredPack> getRequiredPacks()
	{
		return requiredPacks;
	}

	public void addRequiredLanguage(final String name, final String version)
	{
		requiredLanguages.add(new RequiredLanguage(name, version));
	}

	public List<RequiredLanguage> getRequiredLanguages()
	{
		return requiredLanguages;
	}

	public void addRequiredCompiler(final String name, final String minimumVersion, final String maximumVersion)
	{
		requiredCompilers.add(new RequiredCompiler(name, minimumVersion, maximumVersion));
	}

	public List<RequiredCompiler> getRequiredCompilers()
	{
		return requiredCompilers;
	}

	/**
	 * Replaces the restriction, which starts as PackRestriction.getDefault().
	 */
	public void setPackRestriction(final String vendor, final String device, final String core,
			final String compiler)
	{
		restriction = new PackRestriction(vendor, device, core, compiler);
	}

	@Override
	public String toString()
	{
		return fullName;
	}

	/**
	 * A pack passes when its restriction does not apply to devices at all, or when it applies and
	 * matches the given device.
	 */
	public boolean isVerified(final DeviceEvaluator device)
	{
		return !restriction.isApplicableToDevice() || restriction.matches(device);
	}

	public boolean isVirtual()
	{
		return false;
	}
}
