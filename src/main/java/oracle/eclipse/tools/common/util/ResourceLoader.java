package oracle.eclipse.tools.common.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the texts of one class. The bundle is named after the class and is loaded through the
 * class's own class loader, so the file is &lt;package path&gt;/&lt;SimpleName&gt;.properties beside
 * the class in the plug-in that holds it.
 */
public class ResourceLoader
{
    private final ResourceBundle _bundle;

    public ResourceLoader(Class<?> owner)
    {
        _bundle = ResourceBundle.getBundle(owner.getName(), Locale.getDefault(), owner.getClassLoader());
    }

    /**
     * Returns the text of the key, with {0}, {1}... replaced by the arguments when any are given.
     * Without arguments the text is returned as it is written. A missing key returns the key
     * wrapped in exclamation marks, so the gap stays visible in the UI.
     */
    public String resource(String key, Object... args)
    {
        String text;
        try
        {
            text = _bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            return '!' + key + '!';
        }
        return (args != null && args.length > 0) ? MessageFormat.format(text, args) : text;
    }
}
