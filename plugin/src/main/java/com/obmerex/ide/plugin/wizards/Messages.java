/*
 * Looks up wizard text by key in one resource bundle; a missing key comes back wrapped in '!'
 * instead of throwing.
 */
package com.obmerex.ide.plugin.wizards;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.obmerex.ide.plugin.plugin"; //$NON-NLS-1$

	/**
	 * The bundle is loaded once when the class is first used, and a missing bundle makes that
	 * class initialization fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE=ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key such as "X" gives "!X!", which makes untranslated text easy to spot in
			// the UI.
			return '!' + key + '!';
		}
	}
}
