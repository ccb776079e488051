/*
 * Looks up localized strings by key in one resource bundle, loaded when the class initializes; a
 * missing key yields the key wrapped in exclamation marks, so "foo" gives "!foo!".
 */
package com.obmerex.ide.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.obmerex.ide.plugin.plugin";

    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);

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
