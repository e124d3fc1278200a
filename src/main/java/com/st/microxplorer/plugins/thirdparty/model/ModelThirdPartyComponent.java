/*
 * Turns one parsed XML component of a third-party pack into a model component. Pack-level
 * questions (preferences, label, migration) are forwarded to the owning pack, and documentation
 * lookups go to the XML node. The component also keeps its own set of peripheral names.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.XmlComponent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModelThirdPartyComponent extends ModelComponent {

	private ModelPack pack;
	private XmlComponent xmlNode;
	/**
	 * Starts as an empty set. setPeripheral stores the caller's set by reference without copying,
	 * so later changes to that set show through getPeripheral.
	 */
	private Set<String> peripheral;
	private String peripheralStatus;

	public ModelThirdPartyComponent(XmlComponent xmlComponent, ModelPack pack) {
		super(xmlComponent, pack);
		this.peripheral = new HashSet<>();
		this.peripheralStatus = "";
		this.pack = pack;
		this.xmlNode = xmlComponent;
	}

	@Override
	public boolean packIsInPreferences() {
		// Answered by the owning pack, so every component of one pack gives the same result.
		return pack.isInPreferences();
	}
	
	@Override
	public List<String> getComponentsDoc() {
		return xmlNode.getComponentsDoc();
	}


	public String getPeripheralStatus() {
		return peripheralStatus;
	}

	@Override
	public Set<String> getPeripheral() {
		return peripheral;
	}

	@Override
	public void setPeripheral(Set<String> peripheral) {
		this.peripheral = peripheral;
	}
	
	@Override
	public String getLabelVersion() {
		return pack.getLabelVersion();
	}

	@Override
	public boolean hasLabel() {
		return pack.hasLabel();
	}

	@Override
	public boolean packCanBeMigrated() {
		return pack.canBeMigrated();
	}

	@Override
	public List<MigrationVersion> getPackMigrationList() {
		return pack.getMigrationList();
	}

	@Override
	public void select(boolean select) {
		if(getCondition().isEmpty()) {
			selected = select;
		} else {
			selected = select;
		}
	}
}
