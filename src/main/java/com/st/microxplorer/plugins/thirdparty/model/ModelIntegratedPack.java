/*
 * Represents an integrated pack whose components are ModelIntegratedComponent instances driven by
 * MCU modes. Each instance subscribes to the system-wide MxSystem for mode-change and
 * end-of-config-load events. On either event it has every component recompute its selection from
 * its modes and reports the result to the model through changeComponentState. Pack selection is
 * derived from component selection, status queries return fixed values, and the name is an
 * instance name supplied at construction. Call removeListener when the pack is dropped, or it
 * stays subscribed.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.XmlComponent;
import com.st.microxplorer.plugins.thirdparty.xml.XmlIntegratedPack;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class ModelIntegratedPack extends ModelPack implements PropertyChangeListener
{

	private final MxSystem sys;
	/**
	 * Hides ModelPack's protected instanceName field. getFullName and getGlobalName return this
	 * field, while the inherited getInstanceName and setContextShortName still work on the
	 * ModelPack field.
	 */
	private final String instanceName;
	private final boolean virtual;
	
	public ModelIntegratedPack(XmlIntegratedPack swPack, ThirdPartyModel model, String instanceName)
	{
		super(swPack, model);
		sys = MxSystem.getMxSystem();
		this.virtual = swPack.isVirtual();
		sys.addPropertyChangeListener("EventMcuChangeMode", this);
		sys.addPropertyChangeListener("EventGuiEndLoadConfig", this);
		this.instanceName = instanceName;
	}
	
	public ModelIntegratedPack(XmlIntegratedPack swPack, ThirdPartyModel model)
	{
		// Falls back to the pack's full name as the instance name.
		this(swPack,model,swPack.getFullName());
	}

	public ModelIntegratedPack(XmlIntegratedPack swPack, ThirdPartyModel model, Middleware middleware) {
		// The ModelPack constructor has already built the components, so their modes can now be
		// matched against this middleware.
		this(swPack,model,middleware.getInstanceName());
		for(ModelComponent component : components){
			((ModelIntegratedComponent)component).associateMcuModes(middleware); 
		}
	}
	
	@Override
	public boolean isVirtual() {
		return virtual;
	}

	@Override
	public String getFullName() {
		return instanceName;
	}
	
	@Override
	public String getGlobalName() {
		return instanceName;
	}

	@Override
	public PackStatus getPackStatus() {
		return PackStatus.DOWNLOADED_WITH_IP_MODE;
	}

	@Override
	public boolean isDownloaded() {
		return true;
	}

	@Override
	public boolean hasSelectedComponents() {
		// True as soon as one top-level component is selected; isSelected delegates here, so pack
		// selection always follows the components.
		for(ModelComponent component : components){
			if(component.isSelected()){
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isCompatible() {
		return true;
	}

	@Override
	public boolean isIntegrated() {
		return true;
	}

	@Override
	public boolean hasErrors() {
		return false;
	}

	@Override
	public String getCompatibilityHtmlDescription() {
		return "";
	}

	@Override
	public boolean isInPreferences() {
		return false;
	}

	@Override
	public List<MigrationVersion> getMigrationList() {
		return new ArrayList<>(0);
	}

	@Override
	public boolean canBeMigrated() {
		return false;
	}

	@Override
	public boolean hasLabel() {
		return false;
	}

	@Override
	public String getLabelVersion() {
		return "";
	}

	@Override
	public void setDownloaded(PackStatus newStatus) {
		//Always downloaded
	}

	@Override
	public void setInPreferences(boolean newStatus) {
		//Do nothing.
		//It is not present in the preferences.
	}

	@Override
	public boolean isSelected() {
		return hasSelectedComponents();
	}

	@Override
	public void setSelected(boolean newStatus) {
		//Do nothing. selection is based on the component selection
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The cast holds because createComponent only creates ModelIntegratedComponent. The state
		// is reported for every component, whether or not it changed.
		for(ModelComponent component : components){
			((ModelIntegratedComponent)component).updateSelected();
			model.changeComponentState(component, component.isSelected());
		}
	}

	@Override
	protected ModelComponent createComponent(XmlComponent component) {
		// Runs from the ModelPack constructor before this class's fields are assigned, so it must
		// not rely on sys, instanceName or virtual.
		return new ModelIntegratedComponent(component, this);
	}

	public void removeListener(){
		sys.removePropertyChangeListener("EventMcuChangeMode", this);
		sys.removePropertyChangeListener("EventGuiEndLoadConfig", this);
	}
}
