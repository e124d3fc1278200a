/*
 * Models a pack component whose selection comes from MCU modes, not from the user. The constructor
 * reads mode names from a "[Modes:...]" tag in the XML description. associateMcuModes later
 * matches those names against a middleware's available modes, keeps the matches and registers each
 * one with the RTOS manager. updateSelected then sets the inherited selected flag from those
 * modes. The pack, diagnostic and migration queries return fixed values, so the component always
 * reads as compatible, downloaded, unlabelled and not migratable.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.SwPackDiagnosticSeverity;
import com.st.microxplorer.mcu.rtos.RtosManager;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.XmlComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 *	Class defining a third-party software pack component of type integrated
 *
 */
public class ModelIntegratedComponent extends ModelComponent
{

	private static final Logger LOGGER = LogManager.getLogger(ModelIntegratedComponent.class);
	
	/**
	 * Captures everything between "[Modes:" and the last following "]", since the group is greedy;
	 * for example "Timer [Modes:Mode A, Mode B]" gives group 1 "Mode A, Mode B".
	 */
	private static final Pattern MODES_DESCRIPTION = Pattern.compile("\\[Modes:(.+)\\]");

	/**
	 * Mode names listed in the XML, or empty when the description has no tag; set once in the
	 * constructor and only read afterwards.
	 */
	private final List<String> modeNames;
	
	/**
	 * Modes of the middleware whose internal or user name appears in modeNames; filled by
	 * associateMcuModes and read by updateSelected.
	 */
	private final List<Mode> modes = new ArrayList<>();

	public ModelIntegratedComponent(XmlComponent component, ModelIntegratedPack pack)
	{
		super(component, pack);
		Matcher m = MODES_DESCRIPTION.matcher(component.getDescription());
		if(m.find()){
			modeNames = new ArrayList<>(m.groupCount());
			// Each comma-separated token is trimmed, so "Mode A, Mode B" gives "Mode A" and "Mode
			// B".
			for(String modeName : StringUtils.split(m.group(1), ',')){
				modeNames.add(modeName.trim());
			}
		}else{
			modeNames = Collections.emptyList();
			LOGGER.warn("No mode defined for component "+component.getId());
		}
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public boolean packIsCompatible() {
		return true;
	}

	@Override
	public String getPackCompatibilityHtmlDescription() {
		return "";
	}

	@Override
	public boolean packIsInPreferences() {
		return false;
	}

	@Override
	public boolean packIsDeprecated() {
		return false;
	}

	@Override
	public String getPackDeprecationDate() {
		return "";
	}

	@Override
	public boolean packHasReplacement() {
		return false;
	}

	@Override
	public String getPackReplacement() {
		return "";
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
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void select(boolean newStatus) {
		// Do nothing, selection of modes made by its own
	}

	public List<Mode> getModes() {
		return modes;
	}

	@Override
	public void setPeripheral(Set<String> peripheral) {
		//Do nothing
	}

	@Override
	public boolean packIsDownloaded() {
		return true;
	}

	@Override
	public String getDiagnostic() {
		return "";
	}

	@Override
	public SwPackDiagnosticSeverity getSeverity() {
		return SwPackDiagnosticSeverity.NONE;
	}

	@Override
	public int getMaxInstances() {
		return 1; //Only one instance
	}

	@Override
	public Set<String> getPeripheral() {
		return Collections.emptySet();
	}

	@Override
	public boolean packCanBeMigrated() {
		return false;
	}

	@Override
	public List<MigrationVersion> getPackMigrationList() {
		return new ArrayList<>(0);
	}
	
	/**
	 * Call this after construction with the middleware whose modes the component names. Each call
	 * appends to modes, so a second call can add the same mode again.
	 */
	public void associateMcuModes(Middleware middleware){
		RtosManager rtosManager = middleware.getMcu().getRtosManager();
		List<Mode> availableModes = middleware.getAvailableModes();
		if(availableModes.isEmpty()){
			LOGGER.warn("No mode available in "+middleware.getName()+" for component "+getId());
		}else{
			for(Mode mode : availableModes){
				// A mode counts when its internal name or its user name exactly equals a listed
				// name, case included.
				if(modeNames.contains(mode.getInternalName()) || modeNames.contains(mode.getUserName())){
					modes.add(mode);
					rtosManager.registerIfSupported(getPdscClass(), getGroup(), mode, true);
				}
			}
			if(modes.isEmpty()){
				LOGGER.warn("Modes not found for component "+getId());
			}else if(modes.size()<modeNames.size()){
				LOGGER.warn("Missing modes for component "+getId());
			}
		}
		if(modes.isEmpty()){
			LOGGER.warn("Modes not found for component "+getId());
		}
	}

	/**
	 * Package-private, and called by the owning pack on mode changes and at the end of a config
	 * load. The flag becomes true when at least one associated mode is set, and false otherwise,
	 * including when no mode was associated.
	 */
	void updateSelected() {
		boolean newState = false;
		for(Mode mode:modes){
			if(mode.isSet()){
				newState = true;
				break;
			}
		}
		selected = newState;
	}
}
