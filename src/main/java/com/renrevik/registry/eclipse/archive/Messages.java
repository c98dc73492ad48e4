/*
 * Resolves localized strings for the archive wizard pages from this package's bundle, loaded at
 * class initialization; an unknown key comes back as "!key!" rather than throwing.
 */
package com.renrevik.registry.eclipse.archive;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages 
{

  private static final String BUNDLE_NAME = "com.renrevik.registry.eclipse.archive.messages"; //$NON-NLS-1$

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
