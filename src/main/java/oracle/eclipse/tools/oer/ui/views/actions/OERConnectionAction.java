/*
 * Runs the connection wizard in a dialog and stores its results in the OER preferences. On Finish
 * the wizard's configuration becomes the default connection, together with its usage detection,
 * default project and SCM choice, and is kept for getNewConnectionConfiguration; on Cancel the
 * kept value is cleared and the preferences are shut down.
 */
package oracle.eclipse.tools.oer.ui.views.actions;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.views.wizards.OERConnectionWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class OERConnectionAction extends Action {

    private static final ResourceLoader _resourceLoader = new ResourceLoader(OERConnectionAction.class);

    /**
     * The wizard's configuration after Finish, null after Cancel or before any run.
     */
    private ConnectionConfiguration _newConnection = null;

    public OERConnectionAction() {
        setText(_resourceLoader.resource("text"));
    }

    public void run() {
        final OERConnectionWizard wiz = new OERConnectionWizard();

        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), wiz) {

            @Override
            protected void finishPressed() {

                // Preferences are written before super.finishPressed, which lets the wizard finish
                // and closes the dialog.
                _newConnection = wiz.getConnectionConfiguration();
                OERPreferences.get().setDefaultConnectionConfiguration(_newConnection);
                OERPreferences.get().setUsageDetection(wiz.isUsageDetectionEnabled());
                OERPreferences.get().setWorkspaceDefaultAlerProject(wiz.getDefaultProjectId());
                OERPreferences.get().setScmSpecName(wiz.getSelectedScm());
                super.finishPressed();
            }

            @Override
            protected void cancelPressed() {

                _newConnection = null;
                
                // The preferences are shut down before the dialog closes.
                OERPreferences.get().shutDown();
                super.cancelPressed();
            }
        };
        dialog.create();
        dialog.open();
    }

    /**
     * Read this after run returns to see what the last wizard produced.
     */
    public ConnectionConfiguration getNewConnectionConfiguration() {
        return _newConnection;
    }

}
