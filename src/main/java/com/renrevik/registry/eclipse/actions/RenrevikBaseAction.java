/*
 * Provides a workbench-window action delegate whose run shows an information dialog when the
 * registry connection is live and an error dialog otherwise. Subclasses reuse isConnected and the
 * window stored by init, which the workbench calls before run.
 */
package com.renrevik.registry.eclipse.actions;

import oracle.eclipse.tools.common.ui.dialogs.DialogService;
import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.preferences.OERPreferences;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class RenrevikBaseAction implements IWorkbenchWindowActionDelegate {
    protected IWorkbenchWindow window;

    @Override
    public void run(IAction action) {
        if (isConnected()) {
            MessageDialog.openInformation(window.getShell(), Messages.getString("RenrevikBaseAction.0"), "");
        } else {
            DialogService.showErrorDialog(Messages.getString("RenrevikBaseAction.3"));
        }
    }

    /**
     * Reports true only when the connection configuration from preferences has status Connected
     * and also holds a non-null Connection; failing either check gives false.
     */
    public boolean isConnected() {
        ConnectionConfiguration config = OERPreferences.get().getConnectionConfiguration();

        if (config.getConnectionStatus() != Connection.ConnectionStatus.Connected) {
            return false;
        }

        if (config.getConnection() != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void init(IWorkbenchWindow window) {
        this.window = window;
    }
}
