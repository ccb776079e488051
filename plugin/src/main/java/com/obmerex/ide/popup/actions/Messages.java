/*
 * Looks up user-visible strings by key in a bundle loaded once at class initialization; a missing
 * key "abc" comes back as "!abc!".
 */
package com.obmerex.ide.popup.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.obmerex.ide.plugin.plugin";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
