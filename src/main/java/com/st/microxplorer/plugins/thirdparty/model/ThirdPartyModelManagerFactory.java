/*
 * Chooses the manager implementation for an MCU from how many of its contexts can hold third-party
 * packs. A warning is logged when no context is allowed.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.thirdparty.engine.Engine;
import com.st.microxplorer.plugins.thirdparty.preferences.PackPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public final class ThirdPartyModelManagerFactory {
	private static final Logger LOGGER = LogManager.getLogger(ThirdPartyModelManagerFactory.class);
	private static final List<String> POSSIBLE_CONTEXT_GEN_TYPES = Arrays.asList("CUBE");

	private ThirdPartyModelManagerFactory() {
		// Do nothing
	}

	public static final ThirdPartyModelManager create(Mcu mcu, PackPreferences preferences, Engine engine) {
		// With a null MCU a plain ThirdPartyModel is built with the null MCU.
		if(mcu != null) {
			List<Context> mcuContexts = mcu.getContexts();
			List<Context> allowedContexts = new ArrayList<>(mcuContexts.size());
			for(Context context : mcuContexts) {
				if(isSupportedContext(mcu, context)) {
					allowedContexts.add(context);
				}
			}

			if(allowedContexts.isEmpty()) {
				LOGGER.warn("No context available for thirdparty: creating an empty model");
				return new EmptyThirdPartyModel();
			}

			// Two contexts with only one allowed give a ContextThirdPartyModel bound to it. A
			// single context that is allowed gives a ThirdPartyModel. Two allowed contexts give
			// the multi-context manager.
			if(allowedContexts.size() == 1) {
				if(mcuContexts.size() == 1) {
					return new ThirdPartyModel(mcu, preferences, engine);
				}
				return new ContextThirdPartyModel(mcu, allowedContexts.get(0), preferences, engine);
			} else {
				return new MultiContextThirdPartyModelManager(mcu, allowedContexts, preferences, engine);
			}
		} else {
			return new ThirdPartyModel(mcu, preferences, engine);
		}

	}

	private static boolean isSupportedContext(Mcu mcu, Context context) {
		// A context is kept when its generation type is CUBE, unless the family is STM32WL and the
		// short name is M0P. For example, an STM32WL with two CUBE contexts, one of them M0P,
		// keeps only the other one.
		return POSSIBLE_CONTEXT_GEN_TYPES
				.contains(context.getGenType()) && (!"STM32WL".equals(mcu.getFamily()) || !"M0P".equals(context.getShortName())); // EXCLUDE Cortex-M0+ context for STM32WL
	}

}
