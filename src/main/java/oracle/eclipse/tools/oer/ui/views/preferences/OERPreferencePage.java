/*
 * Workbench preference page for the OER connection: credentials, default project and SCM choice.
 * createContents builds a credentials pane, a project combo and an SCM widget, and records whether
 * the stored configuration is connected. connectionTested and statusUpdated are the
 * IOERCredentialSolicitor callbacks that the credentials pane is given. A successful test enables
 * the combo and loads the repository's projects into it. OK and Apply both go through
 * applyChanges, which saves the pane's configuration and selections depending on connection
 * status. It asks the user before replacing a connected configuration with a differing, untested
 * one.
 */
package oracle.eclipse.tools.oer.ui.views.preferences;

import com.renrevik.registry.openapi.entity.Project;

import java.lang.reflect.InvocationTargetException;

import oracle.eclipse.tools.common.ui.dialogs.DialogService;
import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.api.ConnectionException;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.OERUtil;
import oracle.eclipse.tools.oer.ui.views.widgets.IOERCredentialSolicitor;
import oracle.eclipse.tools.oer.ui.views.widgets.OERCredentialsPane;
import oracle.eclipse.tools.oer.ui.views.widgets.OERProjectComboPane;
import oracle.eclipse.tools.oer.ui.views.widgets.ScmSelectionWidget;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class OERPreferencePage extends PreferencePage implements IOERCredentialSolicitor, IWorkbenchPreferencePage {

    private static final ResourceLoader _resourceLoader = new ResourceLoader(OERPreferencePage.class);

    private OERCredentialsPane _credentialsPane;
    private OERProjectComboPane _projectComboPane;
    private ScmSelectionWidget _scmSelectionWidget;
    /**
     * True when the stored configuration was connected at creation, at the last Apply or at the
     * last Restore Defaults; performCancel reads it.
     */
    private boolean _isInitiallyConnected = false;

    public OERPreferencePage() {
        super();
        // Fields edited here are backed by the OER preference store.
        setPreferenceStore(OERPreferences.get().getPreferenceStore());
    }

    protected Control createContents(Composite parent) {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "oracle.eclipse.tools.oer.aler_workspace_preferences_context");

        // Credentials panel
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        composite.setLayout(gridLayout);

        _credentialsPane = new OERCredentialsPane(this);
        Composite cpComp = _credentialsPane.getComposite(composite);
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        cpComp.setLayoutData(gridData);

        // Project selection panel
        final Composite projectComboComposite = new Composite(composite, SWT.NULL);
        gridLayout = new GridLayout(2, false);
        projectComboComposite.setLayout(gridLayout);
        // Default-project updates are ignored. A null connection clears the SCM widget's
        // configuration and shows the connection-lost dialog. The widget is null-checked because
        // it is created only further down, after the combo has already been set up.
        _projectComboPane = new OERProjectComboPane(false) {
            @Override
            protected void projectDefaultHasBeenUpdated(Project project) {
            }
            @Override
            protected void newConnectionEstablished(ConnectionConfiguration conn) {
                if (conn == null) {
                    if (_scmSelectionWidget != null) {
                        _scmSelectionWidget.setConnectionConfiguration(null);
                    }
                    OERUtil.showConnectionLostDialog();
                }
            }
        };

        // Create the UI and acquire the selection combo
        try { _projectComboPane.createControl(projectComboComposite); }
        catch (ConnectionException ce) { }

        ConnectionConfiguration cc = OERPreferences.get().getConnectionConfiguration();
        try { _projectComboPane.setConnectionConfiguration(cc); } catch (ConnectionException ce) { }

        Connection.ConnectionStatus cs = cc.getConnectionStatus();
        // The combo stays disabled and has no default project unless the stored configuration is
        // already connected.
        _isInitiallyConnected = cs == Connection.ConnectionStatus.Connected;

        // Initialize the enablement and default selection from last-known preference
        _projectComboPane.setEnabled(_isInitiallyConnected);
        if (_isInitiallyConnected) {
            _projectComboPane.setDefaultProject(OERPreferences.get().getWorkspaceDefaultAlerProject());
        }


        _scmSelectionWidget = new ScmSelectionWidget();
        // The SCM widget spans the page's full width, like the credentials pane.
        Composite scmTable = _scmSelectionWidget.createComposite(composite);
        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        scmTable.setLayoutData(gridData);

        return composite;
    }

    /**
     * Has an empty body and does nothing when called.
     */
    public void run(IProgressMonitor monitor) throws InvocationTargetException,
    InterruptedException {
    }

    public void init(IWorkbench workbench) {
    }

    @Override
    protected void performApply() {
        // The boolean from applyChanges is not used. The connected flag is re-read from the stored
        // configuration, which is unchanged if the user declined the switch.
        applyChanges();
        ConnectionConfiguration cc = OERPreferences.get().getConnectionConfiguration();
        _isInitiallyConnected = cc.getConnectionStatus() == Connection.ConnectionStatus.Connected;
        setMessage(null);
    }

    @Override
    protected void performDefaults() {
        // Reloads the pane, the combo and the SCM widget from the stored configuration, so this
        // restores the last saved state.
        _credentialsPane.resetToCurrent();

        ConnectionConfiguration cc = OERPreferences.get().getConnectionConfiguration();
        try { _projectComboPane.setConnectionConfiguration(cc); } catch (ConnectionException ce) { }

        // Restore any appropriate UI dialog state once the connection status is known
        Connection.ConnectionStatus cs = cc.getConnectionStatus();
        _isInitiallyConnected = cs == Connection.ConnectionStatus.Connected;

        _projectComboPane.setEnabled(_isInitiallyConnected);
        _scmSelectionWidget.setConnectionConfiguration(cc);

        if (_isInitiallyConnected) {
            _projectComboPane.setDefaultProject(OERPreferences.get().getWorkspaceDefaultAlerProject());
        }
    }

    @Override
    public boolean performOk() {
        applyChanges();
        // OK reaches super.performOk whatever applyChanges returns.
        return super.performOk();
    }

    /**
     * Cases: a connected new config saves config, project and SCM. An untested, differing config
     * replaces a connected old one only on Yes (project and SCM are then left unsaved), and
     * replaces an unconnected one directly. An untested but identical config saves project and SCM
     * only if the old one is connected. Returns false only when the user answers No.
     */
    private boolean applyChanges() {
        // See what the user wants to update

        ConnectionConfiguration cc = _credentialsPane.getConnectionConfiguration();

        if (cc.getConnectionStatus() == Connection.ConnectionStatus.Connected) {
            // We have a successful connection - update preferences to match
            OERPreferences.get().setDefaultConnectionConfiguration(cc);
            OERPreferences.get().setWorkspaceDefaultAlerProject(_projectComboPane.getDefaultProject());
            OERPreferences.get().setScmSpecName(_scmSelectionWidget.getSelectedScm());
        }
        else {
            // Connection was not successfully tested. See if the current persisted preference matches.
            // If not, interact with the user.

            ConnectionConfiguration ccOld = OERPreferences.get().getConnectionConfiguration();

            if (areConfigsDifferent(cc, ccOld)) {

                // The new configuration is not successfully connected or tested.
                // If the old configuration is successfully connected or tested,
                // then ask the user if they want to switch over.
                //
                // If the old configuration is not successful, then just switch over.

                if (ccOld.getConnectionStatus() == Connection.ConnectionStatus.Connected) {
                    if (!DialogService.showYesNoDialog(_resourceLoader.resource("credentials-different-title"),
                            _resourceLoader.resource("credentials-different-msg"))) {

                        return false;
                    }
                    // The user would like to switch over
                    OERPreferences.get().setDefaultConnectionConfiguration(cc);
                }
                else {
                    OERPreferences.get().setDefaultConnectionConfiguration(cc);
                }
            }
            else {
                if (ccOld.getConnectionStatus() == Connection.ConnectionStatus.Connected) {
                    // Apply the changed project selection and scm name
                    OERPreferences.get().setWorkspaceDefaultAlerProject(_projectComboPane.getDefaultProject());
                    OERPreferences.get().setScmSpecName(_scmSelectionWidget.getSelectedScm());
                }
            }
        }

        return true;
    }

    private boolean areConfigsDifferent(ConnectionConfiguration c1, ConnectionConfiguration c2) {
        assert(c1 != null && c2 != null);
        // Any one differing field makes the configs different; for example, the same URL and user
        // with a changed password returns true.
        return !(c1.getUrl().equals(c2.getUrl()) &&
                c1.getUser().equals(c2.getUser()) &&
                c1.getPassword().equals(c2.getPassword()) &&
                c1.isCMAEnabled() == c2.isCMAEnabled() &&
                c1.getSSOUsernameHeader().equals(c2.getSSOUsernameHeader()));
    }

    /**
     * A failed test sets the error text, marks the page invalid (which disables OK) and disables
     * the combo. If loading projects for a successful test throws, the method recurses once with
     * false and returns, so the success message is never shown.
     */
    public void connectionTested(boolean ok) {

        setErrorMessage(ok ? null : _resourceLoader.resource("unsuccessful-connection-msg"));
        setValid(ok);

        _projectComboPane.setEnabled(ok);

        if (ok) {
            // We need to poke this repository to find out what projects it contains

            ConnectionConfiguration conn = _credentialsPane.getConnectionConfiguration();
            // Project list comes from the pane's newly tested configuration, not the stored one.
            try { _projectComboPane.setConnectionConfiguration(conn); } catch (ConnectionException ce) { connectionTested(false); return; }

            _projectComboPane.setDefaultProject(OERPreferences.get().getWorkspaceDefaultAlerProject());

            setMessage(_resourceLoader.resource("successful-connection-msg"), INFORMATION);
            _scmSelectionWidget.setConnectionConfiguration(conn);
        }
    }

    public void statusUpdated(IStatus status) {
        // A null status clears the error message; otherwise the status message is shown.
        if (status == null) {
            setErrorMessage(null);
        }
        else {
            setErrorMessage(status.getMessage());
        }
    }

    public IRunnableContext getRunnableContext() {
        // Each call creates a new progress dialog on the page's shell.
        return new ProgressMonitorDialog(getShell());
    }

    public void runnableComplete() {
    }
    
    @Override
    public boolean performCancel() {
    	// Closes the connection only if the stored configuration was connected. Always returns
    	// true, so Cancel is never blocked.
    	if (_isInitiallyConnected) {
        	OERPreferences.get().closeOERConnection();
    	}
    	return true;
    }

    /**
     * Fully qualified class name, usable as this page's identifier.
     */
    public static final String PAGE_ID = OERPreferencePage.class.getName();
}
