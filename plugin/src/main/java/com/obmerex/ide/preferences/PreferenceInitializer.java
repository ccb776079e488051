package com.obmerex.ide.preferences;

import com.obmerex.ide.plugin.ECCIDEPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Registered in plugin.xml (org.eclipse.core.runtime.preferences): the runtime no longer calls
 * ECCIDEPlugin.initializeDefaultPluginPreferences by itself, so the initializer hands on to it.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {
	public void initializeDefaultPreferences() {
		ECCIDEPlugin.getDefault().initializeDefaultPluginPreferences();
	}
}
