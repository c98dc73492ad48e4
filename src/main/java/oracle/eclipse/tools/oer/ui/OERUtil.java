/*
 * Collects static UI helpers for the repository connection: warning and error dialogs,
 * connection-loss handling and on-demand connecting. Connection-loss paths show a warning and then
 * close the connection through the shared preferences object. connectToAlerIfNecessary reuses the
 * stored configuration and runs the connect action only when it is not already connected. The
 * shutdown hook nested here is registered by the plugin activator at startup.
 */
package oracle.eclipse.tools.oer.ui;

import oracle.eclipse.tools.common.ui.dialogs.DialogService;
import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.api.RepositoryException;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.views.actions.OERConnectionAction;
import oracle.eclipse.tools.oer.util.LogUtil;
import oracle.eclipse.tools.oer.util.OERPropertiesUtil;

/**
 * UI utilities for ALER
 * 
 * 
 */
public class OERUtil
{
    /**
     * Resolves the dialog titles and messages used below by key.
     */
    private static final ResourceLoader _resourceLoader =
            new ResourceLoader(OERUtil.class);

    private OERUtil()
    {
    }

    /**
     * Show a dialog telling the user that their connection has failed.
     * 
     * @param e
     */
    public static void showConnectionLostDialog(Exception e)
    {
        if (e == null)
        {
            throw new IllegalArgumentException("The exception cannot be null");
        }

        // Use cause if it is set.
        //
        final Throwable ex = (e.getCause() != null) ? e.getCause() : e;
        // The cause is logged rather than the wrapper because it usually carries the more specific
        // message.
        LogUtil.logWarning(Activator.getDefault(), ex.getLocalizedMessage());
        showConnectionLostDialog();
    }
    
    /**
     * Method to check for a connection lost message.
     * 
     * @param ex
     */
    public static void checkForConnectionLostDialog(RepositoryException ex)
    {
        if (ex == null)
        {
            throw new IllegalArgumentException("The exception cannot be null");
        }

        // An error code of 0 means the connection was lost
        //
        if (ex.getOerErrorCode() == 0)
        {
            // Only the message text shown to the user comes from resources; the second line is the
            // advice produced from the exception.
            String errorMessage = getConnectionLostMessage() + "\n" +
                                  OERPropertiesUtil.getCheckTheLogMsg(ex);

            DialogService.showWarningDialog(_resourceLoader.resource("connection-lost-title"),
                                            errorMessage);
            
            LogUtil.logWarning(Activator.getDefault(),
                               ex.getLocalizedMessage());

            // Close the connection
            //
            OERPreferences.get().closeOERConnection();
        }
        else
        {
            // Report the error. 
            //
            DialogService.showErrorDialog(ex.getLocalizedMessage() + "\n" + OERPropertiesUtil.getCheckTheLogMsg(ex));
            // Any non-zero code leaves the connection open and logs the full exception, including
            // its stack trace.
            LogUtil.logException(Activator.getDefault(),
                                 ex);
        }
    }

    public static String getConnectionLostMessage()
    {
        return _resourceLoader.resource("connection-lost-msg");
    }

    public static void showConnectionLostDialog()
    {
        // Unlike the checked variant, this always treats the connection as lost, closing it
        // without looking at any error code.
        String errorMessage = getConnectionLostMessage();
        DialogService.showWarningDialog(_resourceLoader.resource("connection-lost-title"),
                errorMessage);

        // Close the connection
        //
        OERPreferences.get().closeOERConnection();
    }

    public static void showAlerConnectionBusyDialog()
    {
        DialogService.showWarningDialog(_resourceLoader.resource("aler-busy-title"),
                                        _resourceLoader.resource("aler-busy-msg"));
    }

    public static ConnectionConfiguration connectToAlerIfNecessary()
    {
        ConnectionConfiguration cc = OERPreferences.get()
                .getConnectionConfiguration();
        
        // Any status other than Connected, such as a dropped or never-opened connection, starts
        // the interactive connect action.
        if (cc.getConnectionStatus() != Connection.ConnectionStatus.Connected)
        {
            OERConnectionAction action = new OERConnectionAction();
            action.run();
            // The action's resulting configuration replaces the stored one, whether or not the
            // connection attempt worked.
            cc = action.getNewConnectionConfiguration();
        }

        return cc;
    }
    
    /**
     * A simple shutdown hook that logs the shutdown and shuts down the preferences.
     */
    static class OERShutdownHook extends Thread
    {
        @Override
        public void run()
        {
            LogUtil.logInfo(Activator.getDefault(), "Shutting down");
            
            // Clean up any running activity
            //
            OERPreferences prefs = OERPreferences.get();
            // Guarded because preferences may not exist when the JVM exits.
            if (prefs != null)
            {
                prefs.shutDown();
            }
        }
    }
}
