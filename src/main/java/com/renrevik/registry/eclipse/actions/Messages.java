/*
 * Looks up localized action strings from a resource bundle loaded once when the class initializes.
 * An unknown key comes back wrapped in exclamation marks, e.g. "!abc!", instead of throwing.
 */
package com.renrevik.registry.eclipse.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.renrevik.registry.eclipse.actions.messages";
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
