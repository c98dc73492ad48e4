/*
 * Looks up localized strings in one fixed resource bundle, loaded when the class initializes. A
 * missing key returns the key wrapped in exclamation marks, for example "!title!", instead of
 * throwing.
 */
package oracle.eclipse.tools.oer.ui.views;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "oracle.eclipse.tools.oer.ui.views.messages";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME );

	private Messages()
	{
	}

	public static String getString(final String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString( key );
		}
		catch( MissingResourceException e )
		{
			return '!' + key + '!';
		}
	}
}
