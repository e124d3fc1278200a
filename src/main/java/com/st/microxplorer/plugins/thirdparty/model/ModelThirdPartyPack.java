/*
 * Models one downloadable third-party pack built from its XML description. The constructor copies
 * the label, the download status and the compatibility-file flag from the XML node. After that,
 * status, preference and migration state change only through this class's setters. Compatibility
 * is read fresh from the XML node on every call. Components are created as
 * ModelThirdPartyComponent instances bound to this pack.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.plugins.thirdparty.ThirdParty;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.XmlComponent;
import com.st.microxplorer.plugins.thirdparty.xml.XmlThirdPartyPack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ModelThirdPartyPack extends ModelPack {

	private final XmlThirdPartyPack xmlNode;
	private PackStatus packStatus = PackStatus.NOT_DOWNLOADED;
	private boolean hasLabel = false;
	private boolean inPreferences = false;
	private String labelVersion = "";
	private List<MigrationVersion> migrationList = new ArrayList<>(0);
	private boolean hasCompatibilityFile = false;

	/**
	 * @param pack
	 * @param model
	 */
	public ModelThirdPartyPack(XmlThirdPartyPack pack, ThirdPartyModel model) {
		super(pack, model);
		this.xmlNode = pack;
		if (pack.hasLabelModeForSTM32()) {
			hasLabel = true;
			labelVersion = pack.getLabelVersion();
		}
		// The populate value from the XML replaces the NOT_DOWNLOADED default.
		packStatus = PackStatus.convert(pack.getPopulate());
		if (!isCompatible()) {
			buildCompatibilityHtmlDescription();
		}
		hasCompatibilityFile = pack.hasCompatibilityFile();
	}

	public boolean hasCompatibilityFile() {
		return hasCompatibilityFile;
	}

	public File getCompatibilityFile() {
		String filePath = "";
		File compatibilityFile = null;
		if (hasCompatibilityFile) {
			// Built from the inherited repository path. The method returns null when the flag is
			// false, when the file is absent, or when the path is a directory.
			filePath = repository + "/CubeMX/compatibility.xml";
			File tmpCompatibilityFile = new File(filePath);
			if (tmpCompatibilityFile.exists() && !tmpCompatibilityFile.isDirectory()) {
				compatibilityFile = tmpCompatibilityFile;
			}
		}
		return compatibilityFile;
	}

	@Override
	public boolean hasLabel() {
		return hasLabel;
	}

	public void setLabel(boolean hasLabel) {
		this.hasLabel = hasLabel;
	}

	@Override
	public String getLabelVersion() {
		return labelVersion;
	}

	public void setLabelVersion(String labelVersion) {
		this.labelVersion = labelVersion;
	}

	@Override
	public boolean isIntegrated() {
		// Only true for ModelIntegrated packs
		return false;
	}

	@Override
	public boolean isCompatible() {
		return xmlNode.isCompatible();
	}

	@Override
	public String getCompatibilityHtmlDescription() {
		return buildCompatibilityHtmlDescription();
	}

	public String getIpMode() {
		return xmlNode.getIpMode();
	}

	@Override
	public boolean isDownloaded() {
		// All three downloaded states count, so a pack downloaded with errors is still downloaded
		// here; only hasErrors tells that case apart.
		return packStatus.equals(PackStatus.DOWNLOADED) || packStatus.equals(PackStatus.DOWNLOADED_WITH_IP_MODE)
				|| packStatus.equals(PackStatus.DOWNLOADED_WITH_ERRORS);
	}

	@Override
	public boolean hasErrors() {
		return packStatus.equals(PackStatus.DOWNLOADED_WITH_ERRORS);
	}

	@Override
	public PackStatus getPackStatus() {
		return packStatus;
	}

	@Override
	public void setDownloaded(PackStatus status) {
		this.packStatus = status;
	}
	
	public List<String> getOfferedClassList(){
		return xmlNode.getOfferedClassList();
	}

	@Override
	public void setInPreferences(boolean status) {
		this.inPreferences = status;

	}

	@Override
	public boolean isInPreferences() {
		return inPreferences;
	}

	/**
	 * @param list
	 */
	public void setMigrationList(List<MigrationVersion> list) {
		// Empties and refills the same list object, so a list already returned by getMigrationList
		// sees the new entries. A null argument leaves the list empty, and canBeMigrated then
		// returns false.
		migrationList.clear();
		if (list != null) {
			migrationList.addAll(list);
		}
	}

	@Override
	public List<MigrationVersion> getMigrationList() {
		return migrationList;
	}

	@Override
	public boolean canBeMigrated() {
		return !migrationList.isEmpty();
	}

	/**
	 * Builds the HTML message listing the tool versions this pack is compatible with,
	 * or an empty string when the pack is compatible.
	 */
	private String buildCompatibilityHtmlDescription() {
		if (!xmlNode.isCompatible()) {
			String minMxVersion, maxMxVersion, tool;
			tool = ThirdParty.getRunningTool();
			// The message keeps a literal %d width placeholder; nothing is formatted into it here.
			final StringBuilder htmlMsg = new StringBuilder(
					"<html><body style='width: %dpx'>This version of the pack is not compatible with the current version of ");

			htmlMsg.append(tool);
			htmlMsg.append("<br>It is compatible");
			minMxVersion = xmlNode.getMinVersion();
			maxMxVersion = xmlNode.getMaxVersion();
			// For example, min "6.0.0" and max "6.0.0" appends " only with <tool> 6.0.0". Min
			// "5.0.0" and max "6.0.0" appends " with <tool> from 5.0.0 up to 6.0.0". When only one
			// bound is non-empty, only that clause is added.
			if (minMxVersion.equals(maxMxVersion)) {
				htmlMsg.append(" only with " + tool + " " + minMxVersion);
			} else {
				htmlMsg.append(" with ");
				htmlMsg.append(tool);
				if (!minMxVersion.isEmpty()) {
					htmlMsg.append(" from " + minMxVersion);
				}
				if (!maxMxVersion.isEmpty()) {
					htmlMsg.append(" up to " + maxMxVersion);
				}
			}
			htmlMsg.append(".</body></html>");

			return htmlMsg.toString();
		} else {
			return "";
		}
	}

	@Override
	protected ModelComponent createComponent(XmlComponent component) {
		return new ModelThirdPartyComponent(component, this);
	}
}
