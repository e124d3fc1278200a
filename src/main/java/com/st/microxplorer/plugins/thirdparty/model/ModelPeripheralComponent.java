/*
 * Models a component of a peripheral pack whose selection follows the modes of an MCU peripheral,
 * not user choice. updateSelected finds the IP through the owning ModelPeripheralPack by the
 * component's subgroup and sets selected when any of its available modes is set. select and
 * setPeripheral do nothing, and getPeripheral is always empty.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.XmlComponent;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 *	Class defining a third-party software pack component of type integrated pack references to a IP.
 *
 */

public class ModelPeripheralComponent extends ModelComponent
{
	
	/**
	 * Kept with its concrete type, because updateSelected needs its getIp method.
	 */
	private final ModelPeripheralPack peripheralPack;

	public ModelPeripheralComponent(XmlComponent component, ModelPeripheralPack pack){
		super(component, pack);
		this.peripheralPack = pack;
	}


	@Override
	public boolean isPeripheral() {
		return true;
	}

	@Override
	public boolean packIsInPreferences() {
		return false;
	}

	@Override
	public boolean hasLabel() {
		return false;
	}

	@Override
	public String getLabelVersion() {
		// Returns null rather than an empty string, so callers must handle null.
		return null;
	}

	@Override
	public boolean packCanBeMigrated() {
		return false;
	}

	@Override
	public List<MigrationVersion> getPackMigrationList() {
		return Collections.emptyList();
	}


	@Override
	public void select(boolean newStatus) {
		//Do nothing. selection is based on the modes
	}

	@Override
	public void setPeripheral(Set<String> peripheral) {
		// Do nothing none configurable
	}

	@Override
	public Set<String> getPeripheral() {
		return Collections.emptySet();
	}

	void updateSelected() {
		boolean newState = false;
		// The subgroup names the IP to look up; when no IP is found, the component is left
		// unselected.
		IP peripheral = peripheralPack.getIp(getSubGroup());
		if(peripheral!=null){
			for(Mode mode : peripheral.getAvailableModes()){
				if(mode.isSet()){
					newState = true;
					break;
				}
			}
		}
		selected = newState;		
	}

}
