/*
 * Collects files and asset details on two pages, then submits them as an archive through
 * QuickSubmissionUtil using the registry connection held in preferences. If addPages finds no
 * connection, a message page with a connect button is the only page. The file and data pages are
 * appended only after a successful connect. getPreviousPage then keeps Back from returning to that
 * message page. performFinish reads both standard pages, so it relies on addStandardPages having
 * run.
 */
package com.renrevik.registry.eclipse.archive;

import com.renrevik.registry.eclipse.project.ProjectAssetNamePage;
import com.renrevik.registry.eclipse.util.QuickSubmissionUtil;

import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.api.OER;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.ui.OERUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class BuildArchiveWizard extends Wizard implements IExportWizard {
    private FileSelectionPage _filePage;
    private ProjectAssetNamePage _dataPage;
    private DisconnectedMsgPage _disconnectedMsgPage = null;

    public BuildArchiveWizard() {
        setWindowTitle(Messages.getString("BuildArchiveAction.0"));
    }

    @Override
    public boolean performFinish() {
        QuickSubmissionUtil quickSubmit = new QuickSubmissionUtil();
        String msg = Messages.getString("BuildArchiveWizard.6");

        // The user must confirm the submission; declining shows an information dialog and returns
        // false, which keeps the wizard open.
        if (!MessageDialog.openConfirm(getShell(), Messages.getString("BuildArchiveWizard.5"), msg)) {
            MessageDialog.openInformation(getShell(),
                                          Messages.getString("BuildArchiveWizard.8"),
                                          Messages.getString("BuildArchiveWizard.7"));
            return false;
        }

        // The OER interface is taken from the connection in preferences at finish time, not one
        // captured when the pages were built.
        OER oer = OERPreferences.get().getConnectionConfiguration().getConnection().getOERInterface();
        assert (oer != null);

        // Whatever performQuickSubmit returns decides whether the wizard closes.
        return quickSubmit.performQuickSubmit(oer,
                                              _dataPage.getName(),
                                              _dataPage.getVersion(),
                                              _dataPage.getTypeID(),
                                              _dataPage.getDesc(),
                                              _dataPage.getComments(),
                                              _filePage.getArchiveName(),
                                              _filePage.getFileMap(),
                                              getShell(),
                                              Messages.getString("BuildArchiveWizard.15"));
    }

    @Override
    public void addPages() {
        // With no connection, only the message page is added. The standard pages are appended
        // later from its connect button, so Next is shown for them.
        ConnectionConfiguration config = OERUtil.connectToAlerIfNecessary();
        if (null != config)
            addStandardPages();
        else {
            _disconnectedMsgPage = new DisconnectedMsgPage();
            addPage(_disconnectedMsgPage);
            setForcePreviousAndNextButtons(true);
        }
    }

    /**
     * Starts incomplete with an error message, so Next stays disabled until the connect button
     * succeeds. Its private constructor is still reachable from the enclosing wizard because it is
     * a nested class.
     */
    public class DisconnectedMsgPage extends WizardPage{
        private DisconnectedMsgPage() {
            super(DisconnectedMsgPage.class.getName());
        }

        @Override
        public void createControl(Composite parent) {
            Composite top = new Composite(parent, SWT.NONE);
            top.setLayout(new GridLayout(1, false));
            final Label messageLabel = new Label(top, 1);
            messageLabel.setText(Messages.getString("connect-to-aler-required-msg"));

            final Button connectButton = new Button(top, SWT.PUSH);
            connectButton.setText(Messages.getString("establis-connect-button-text"));
            connectButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    // The connection is retried on each press; if it fails nothing changes, so the
                    // user can press again.
                    ConnectionConfiguration config = OERUtil.connectToAlerIfNecessary();
                    if (null != config) {
                        // On success the standard pages join the wizard and this page becomes
                        // complete, enabling Next; disabling the button keeps the pages from being
                        // added a second time.
                        addStandardPages();
                        messageLabel.setText(Messages.getString("press-next-button"));
                        connectButton.setEnabled(false);
                        setErrorMessage(null);
                        setPageComplete(true);
                    }
                }
            });
            setErrorMessage(Messages.getString("connect-to-aler-required-msg"));
            setPageComplete(false);
            setControl(top);
        }
    }

    /**
     * Builds the file page and the asset-data page and appends them in that order, which is the
     * order the user steps through.
     */
    private void addStandardPages() {
        _filePage = new FileSelectionPage(Messages.getString("BuildArchiveWizard.21"),
                                          Messages.getString("BuildArchiveWizard.23"),
                                          Activator.Images.PROJECT_FILE_WIZARD_ICON.getImageDescriptor());
        _dataPage = new ProjectAssetNamePage(Messages.getString("BuildArchiveWizard.22"));

        addPage(_filePage);
        addPage(_dataPage);
        // Incomplete until their controls exist and validate, so Finish waits for them.
        _filePage.setPageComplete(false);
        _dataPage.setPageComplete(false);
    }

    @Override
    public IWizardPage getStartingPage() {
        // The file page is returned once it exists; before a connection it is null, and the
        // superclass returns the first added page, the message page.
        if (null != _filePage)
            return _filePage;
        else
            return super.getStartingPage();
    }

    @Override
    public void createPageControls(Composite pageContainer) {
        super.createPageControls(pageContainer);
    }

    @Override
    public IWizardPage getPreviousPage(IWizardPage page) {
        // Back from the file page goes to the message page's own predecessor instead of the
        // message page. For the first page that predecessor is null, so the connect page is not
        // revisited once connected.
        if (page == _filePage && _disconnectedMsgPage != null)
            return _disconnectedMsgPage.getPreviousPage();
        else
            return super.getPreviousPage(page);
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }
}
