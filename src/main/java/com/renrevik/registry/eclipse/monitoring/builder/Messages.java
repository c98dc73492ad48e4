/*
 * Looks up user-visible strings in the package's messages bundle, which is loaded once when the
 * class initializes.
 */
package com.renrevik.registry.eclipse.monitoring.builder;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.renrevik.registry.eclipse.monitoring.builder.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key framed by exclamation marks, such as !HashCache.0!, so
			// the gap shows in the UI instead of throwing.
			return '!' + key + '!';
		}
	}
}
