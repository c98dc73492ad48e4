/*
 * Serves localized strings from one resource bundle that is loaded once, when the class
 * initializes; a lookup never throws for an unknown key.
 */
package com.renrevik.registry.eclipse.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Accessor for the localized messages of this package.
 *
 */

public class Messages
{
  private static final String BUNDLE_NAME = "com.renrevik.registry.eclipse.util.messages"; //$NON-NLS-1$
  
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
  
  private Messages() 
  {
  }

  public static String getString(String key) 
  {
    try 
    {
      return RESOURCE_BUNDLE.getString(key);
    } 
    catch (MissingResourceException e) 
    {
      // An unknown key abc comes back as !abc!, so the gap is visible wherever the string is
      // shown.
      return '!' + key + '!';
    }
  }
}
