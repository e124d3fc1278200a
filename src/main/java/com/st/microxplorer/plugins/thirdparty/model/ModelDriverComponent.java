/*
 * Models a component of a driver pack whose selection is derived rather than chosen. select and
 * setPeripheral ignore their calls. isSelected instead follows the dependency resolution. The
 * component has no preferences, label or migration path, and isDriver reports true.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.XmlComponent;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ModelDriverComponent extends ModelIntegratedComponent {

	protected ModelDriverComponent(XmlComponent component, ModelDriverPack pack) {
		super(component, pack);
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
	public void select(boolean newStatus){
		/*nop*/
	}

	@Override
	public void setPeripheral(Set<String> peripherals) {
		/*nop*/
	}

	@Override
	public boolean isDriver() {
		return true;
	}

	@Override
	public boolean isSelected() {
		// The inherited selected field is ignored: the component counts as selected exactly when
		// its dependency resolution is SOLVED or EMPTY.
		DependencyResolutionStatus status = getDependencyStatus().getResolution();
		return status== DependencyResolutionStatus.SOLVED || status== DependencyResolutionStatus.EMPTY;
	}

}
