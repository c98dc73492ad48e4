/*
 * Opens the build-archive wizard in a WizardDialog on the workbench window's shell, showing a busy
 * cursor while the wizard is created and the dialog runs. When there is no connection it does
 * nothing, unlike the base class, which shows an error.
 */
package com.renrevik.registry.eclipse.archive;

import com.renrevik.registry.eclipse.actions.RenrevikBaseAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

public class BuildArchiveAction extends RenrevikBaseAction {
    @Override
    public void run(IAction action) {
        if (isConnected()) {
            BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
                @Override
                public void run() {
                    BuildArchiveWizard buildArchiveWizard = new BuildArchiveWizard();
                    buildArchiveWizard.setWindowTitle(Messages.getString("BuildArchiveAction.0"));
                    WizardDialog dialog = new WizardDialog(BuildArchiveAction.this.window.getShell(), buildArchiveWizard);
                    dialog.open();
                }
            });
        }
    }
}
