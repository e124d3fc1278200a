/*
 * Holds one component of a software pack as a serializable record of its identity (vendor, class,
 * bundle, group, sub-group, variant, version, API version), plus its description, condition,
 * documentation, instance limit and two string lists. Values come either from a parsed
 * FilterComponent, field by field, or from five identifying strings with every other attribute set
 * to a neutral default. No field is reassigned after construction, and the rest of the class is
 * getters.
 */
package com.st.microxplorer.plugins.thirdparty.xml;

import com.st.ipmodeconfigmanager.xml.FilterComponent;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class XmlComponent implements Serializable
{
	private static final long serialVersionUID = 1645938657106104812L;

	private final String vendor;
	private final String pdscClass;
	private final String bundle;
	private final String group;
	private final String subGroup;
	private final String variant;
	private final String version;
	private final String apiVersion;
	private final boolean defaultVariant;
	private final String description;
	private final String condition;
	private final String doc;
	private final int maxInstances;
	private final List<String> componentsDoc;
	private final List<String> rteComponents;

	private transient String id = null;

	/**
	 * Takes each attribute straight from the component's getters and stores the two lists as the
	 * references those getters return.
	 */
	public XmlComponent(final FilterComponent component)
	{
		vendor = component.getCvendor();
		pdscClass = component.getCclass();
		bundle = component.getCbundle();
		group = component.getCgroup();
		subGroup = component.getCsub();
		variant = component.getCvariantType();
		version = component.getCversion();
		apiVersion = component.getCapiversion();
		defaultVariant = component.isDefaultVariant();
		description = component.getDescription();
		condition = component.getCondition();
		doc = component.getDoc();
		maxInstances = component.getMaxInstances();
		componentsDoc = component.getComponentsDoc();
		rteComponents = component.getRteComponents();
	}

	/**
	 * Builds a bare component from its identity only. Bundle, variant, API version, description,
	 * condition and doc become empty strings, and the component is not the default variant. At
	 * most one instance is allowed, and both lists are the immutable empty list, so adding to them
	 * throws UnsupportedOperationException.
	 */
	public XmlComponent(final String vendor, final String pdscClass, final String group, final String subGroup,
			final String version)
	{
		this.vendor = vendor;
		this.pdscClass = pdscClass;
		bundle = "";
		this.group = group;
		this.subGroup = subGroup;
		variant = "";
		this.version = version;
		apiVersion = "";
		defaultVariant = false;
		description = "";
		condition = "";
		doc = "";
		maxInstances = 1;
		componentsDoc = Collections.emptyList();
		rteComponents = Collections.emptyList();
	}

	public String getId()
	{
		return id;
	}

	public String getVendor()
	{
		return vendor;
	}

	public String getPdscClass()
	{
		return pdscClass;
	}

	public String getBundle()
	{
		return bundle;
	}

	public String getGroup()
	{
		return group;
	}

	public String getSubGroup()
	{
		return subGroup;
	}

	public String getVariant()
	{
		return variant;
	}

	public String getVersion()
	{
		return version;
	}

	public String getApiVersion()
	{
		return apiVersion;
	}

	public boolean isDefaultVariant()
	{
		return defaultVariant;
	}

	public String getDescription()
	{
		return description;
	}

	public String getCondition()
	{
		return condition;
	}

	public String getDoc()
	{
		return doc;
	}

	public int getMaxInstances()
	{
		return maxInstances;
	}

	public List<String> getComponentsDoc()
	{
		return componentsDoc;
	}

	public List<String> getRteComponents()
	{
		return rteComponents;
	}
}
