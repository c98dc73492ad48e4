package oracle.eclipse.tools.oer.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Writes to a plug-in's log. The plug-in may be null (e.g. while it shuts down); the entry then
 * goes to System.err. Safe to call from any thread.
 */
public final class LogUtil
{
    private LogUtil()
    {
    }

    /**
     * True when the plug-in runs with its debug option on (the "&lt;bundle id&gt;/debug" option of
     * an Eclipse started with -debug).
     */
    public static boolean isDebugEnabled(Plugin plugin)
    {
        return plugin != null && plugin.isDebugging();
    }

    /**
     * Logs the message as information, only when debug logging is on.
     */
    public static void logDebug(Plugin plugin, String message)
    {
        if (isDebugEnabled(plugin))
        {
            log(plugin, IStatus.INFO, message, null);
        }
    }

    public static void logInfo(Plugin plugin, String message)
    {
        log(plugin, IStatus.INFO, message, null);
    }

    public static void logWarning(Plugin plugin, String message)
    {
        log(plugin, IStatus.WARNING, message, null);
    }

    public static void logError(Plugin plugin, String message)
    {
        log(plugin, IStatus.ERROR, message, null);
    }

    /**
     * Logs the exception as an error, with its own message.
     */
    public static void logException(Plugin plugin, Throwable exception)
    {
        String message = exception.getLocalizedMessage();
        log(plugin, IStatus.ERROR, (message != null) ? message : exception.toString(), exception);
    }

    public static void logException(Plugin plugin, String message, Throwable exception)
    {
        log(plugin, IStatus.ERROR, message, exception);
    }

    private static void log(Plugin plugin, int severity, String message, Throwable exception)
    {
        if (plugin == null)
        {
            System.err.println(message);
            if (exception != null)
            {
                exception.printStackTrace();
            }
            return;
        }
        plugin.getLog().log(new Status(severity, plugin.getBundle().getSymbolicName(), message, exception));
    }
}
