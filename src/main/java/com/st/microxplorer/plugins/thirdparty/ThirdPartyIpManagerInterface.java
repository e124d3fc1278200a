package com.st.microxplorer.plugins.thirdparty;

import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;

import java.util.List;
import java.util.Map;

/**
 * Third-party software selection for a project, as seen by the rest of the application.
 */
public interface ThirdPartyIpManagerInterface {
	public void updatePacks(final List<ModelPack> packList,
			final List<String> addedPacks,
			final List<String> modifiedPacks,
			final List<String> removedPacks);

	/**
	 * Gets the third party software in use.
	 *
	 * @return the list of third party software in use
	 */
	public List<ThirdPartySw> getIpInUse();

	/**
	 * Takes the selected dependencies and returns a list of the same element type.
	 */
	public List<ThirdPartySw> restore(
			final List<ThirdPartySw> dependencySelectedIps);

	/**
	 * Updates the model during the project loading.
	 *
	 * @return the update status
	 */
	public int updateModelDuringProjectLoad();

	/**
	 * Update the model with the input third party software.
	 *
	 * @param ip the third party software
	 * @return the update result
	 */
	public boolean updateModel(final ThirdPartySw ip);

	/**
	 * Four nested string-keyed maps ending in string lists. Both context and template files are
	 * typed Object, so implementations must cast them.
	 */
	public Map<String, Map<String, Map<String, Map<String, List<String>>>>> getFiles(
			Object context);

	public void setTemplateFiles(Object templateFiles);

}
