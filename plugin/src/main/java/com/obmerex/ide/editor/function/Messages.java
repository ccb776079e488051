/*
 * Looks up the function editor's localized strings by key in one resource bundle, loaded for the
 * default locale when the class initializes.
 */
package com.obmerex.ide.editor.function;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.obmerex.ide.editor.function.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// If the key is missing, "!" + key + "!" is returned, e.g. "!args!", instead of
			// throwing.
			return '!' + key + '!';
		}
	}
}
