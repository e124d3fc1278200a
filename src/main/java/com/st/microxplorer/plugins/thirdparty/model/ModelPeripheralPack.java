package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Peripheral;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.SoftwarePackStatus;
import com.st.microxplorer.plugins.thirdparty.xml.XmlComponent;
import com.st.microxplorer.plugins.thirdparty.xml.XmlIntegratedPack;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pack virtuel contenant les Peripherals compatibles CubeMx
 */
public class ModelPeripheralPack extends ModelPack implements PropertyChangeListener, McuPack {

	/**
	 * Component class given to every virtual component built from the MCU peripherals.
	 */
	public static final String PDSC_CLASS = "Peripheral";

	/**
	 * Builds the offer from the MCU alone, with no pack file. There is one component per
	 * peripheral, and all of them carry the fixed virtual version.
	 */
	private static class XmlPeripheralPack extends XmlIntegratedPack {

		private static final String VIRTUAL_VERSION = "0.0.0";

		/**
		 * Default constructor; Constructor for XmlPeripheralPack
		 * @param mcu
		 */
		protected XmlPeripheralPack(Mcu mcu) {
			super("STMicroelectronics", mcu.getName(), VIRTUAL_VERSION);
			virtual = true;

			List<Peripheral> peripherals = mcu.getPeripherals();
			// Sized to the peripheral list, so an MCU with no peripherals gives a pack with no
			// components.
			components = new ArrayList<>(peripherals.size());

			for (Peripheral p : peripherals) {
				// Each peripheral maps to exactly one component, identified by its name and its
				// instance name.
				XmlComponent peripheralComp = new XmlComponent("STMicroelectronics", PDSC_CLASS, p.getName(), p.getInstanceName(), VIRTUAL_VERSION);
				components.add(peripheralComp);
			}
		}

		@Override
		public String getDeprecationDate() {
			// Not needed
			return null;
		}

		@Override
		public boolean isDeprecated() {
			// Not needed
			return false;
		}

		@Override
		public void setDeprecationDate(String newContent) {
			// Not needed
		}

		@Override
		public String getReplacement() {
			// Not needed
			return null;
		}

		@Override
		public boolean hasReplacement() {
			// Not needed
			return false;
		}

		@Override
		public void setReplacement(String newContent) {
			// Not needed
		}

		@Override
		public boolean hasCompatibilityFile() {
			// Not needed
			return false;
		}

		@Override
		public void setCompatibilityFile(boolean hasCompatibilityFile) {
			// Not needed
		}

		@Override
		public String getIpMode() {
			// Not needed
			return null;
		}

		@Override
		public void setStatus(SoftwarePackStatus status) {
			// No status for virtual pack
		}

		@Override
		public boolean isCompatible() {
			// Peripheral is always compatible
			return true;
		}

		@Override
		public String getIpConfig() {
			// No IP config for virtual pack
			return null;
		}
	}

	private final MxSystem sys;
	private final Mcu mcu;
	private final Map<String, IP> peripheralMap;

	/**
	 * Default constructor; Constructor for ModelPeripheralPack
	 * @param mcu
	 * @param model
	 */
	public ModelPeripheralPack(Mcu mcu, ThirdPartyModel model) {
		// The offer is derived from mcu before any of the fields below are set.
		super(new XmlPeripheralPack(mcu), model);
		this.sys = MxSystem.getMxSystem();
		// Both events trigger a full refresh in propertyChange. removeListeners must undo these
		// two registrations, or MxSystem keeps notifying this pack.
		sys.addPropertyChangeListener("EventMcuChangeMode", this);
		sys.addPropertyChangeListener("EventGuiEndLoadConfig", this);
		this.mcu = mcu;
		this.peripheralMap = new HashMap<>();
	}

	@Override
	public String getFullName() {
		// The MCU name serves as both full and global name, the same name given to the virtual
		// offer.
		return mcu.getName();
	}

	@Override
	public String getGlobalName() {
		return mcu.getName();
	}

	/**
	 * Fixed status: this pack has nothing to download or install, so the related setters below
	 * ignore their input.
	 */
	@Override
	public PackStatus getPackStatus() {
		return PackStatus.DOWNLOADED;
	}

	@Override
	public boolean isIntegrated() {
		return true;
	}

	@Override
	public boolean isDownloaded() {
		// Peripheral pack is always downloaded
		return true;
	}

	@Override
	public boolean hasErrors() {
		// Peripheral pack has no installation process
		return false;
	}

	@Override
	public void setDownloaded(PackStatus newStatus) {
		// Peripheral pack is always downloaded
	}

	@Override
	public boolean hasLabel() {
		// Peripheral pack has no label
		return false;
	}

	@Override
	public String getLabelVersion() {
		// Peripheral pack has no label
		return null;
	}

	@Override
	public boolean isCompatible() {
		// Peripherals are always compatible
		return true;
	}

	@Override
	public String getCompatibilityHtmlDescription() {
		// Peripherals are always compatible
		return null;
	}

	@Override
	public boolean isInPreferences() {
		// Peripheral pack not in preferences
		return false;
	}

	@Override
	public void setInPreferences(boolean newStatus) {
		// Peripheral pack not in preferences
	}

	@Override
	public List<MigrationVersion> getMigrationList() {
		// No migration info for peripheral pack
		return Collections.emptyList();
	}

	@Override
	public boolean canBeMigrated() {
		// No migration Peripheral pack
		return false;
	}

	/**
	 * Listen to changes in MxSystem
	 * Default function; Listen to changes in MxSystem
	 * @param evt 
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		 // Every registered event, whatever its name, re-evaluates all components and pushes each
		 // selection back to the model.
		 for(ModelComponent component : components) {
			 // The cast holds because createComponent below only produces
			 // ModelPeripheralComponent.
			 ModelPeripheralComponent peripheralComponent = (ModelPeripheralComponent) component;
			 peripheralComponent.updateSelected();
			 model.changeComponentState(component, component.isSelected());
		 }
	}

	@Override
	public void removeListeners() {
		sys.removePropertyChangeListener("EventMcuChangeMode", this);
		sys.removePropertyChangeListener("EventGuiEndLoadConfig", this);
	}

	/**
	 * Resolves an instance name through the MCU and caches the result only when it is a
	 * Peripheral. Other IP kinds and null are looked up again on each call but are still returned.
	 */
	public IP getIp(String instanceName) {
		IP peripheral;
		if(peripheralMap.containsKey(instanceName)) {
			peripheral = peripheralMap.get(instanceName);
		} else {
			peripheral = mcu.getIP(instanceName);
			if(peripheral instanceof Peripheral) {
				peripheralMap.put(instanceName, peripheral);
			}
		}

		return peripheral;
	}

	@Override
	protected ModelComponent createComponent(XmlComponent offer) {
		return new ModelPeripheralComponent(offer, this);
	}
}
