/*
 * Downloads the artifacts of the single asset selected in a view. selectionChanged records the
 * asset and the repository interface, and enables the action only while the stored connection is
 * Connected and the repository reports downloadable content. run then checks for an asset and an
 * open project, builds a retriever, shows the download dialog and saves its folder and subscribe
 * choices as download defaults. It then runs the download under the workbench progress service,
 * refreshes the target folder and shows a summary dialog with short and full details.
 */
package oracle.eclipse.tools.oer.ui.views.actions;

import com.renrevik.registry.openapi.entity.Asset;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.common.ui.dialogs.DialogService;
import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.common.util.StringUtil;
import oracle.eclipse.tools.oer.ReportItem;
import oracle.eclipse.tools.oer.ReportUtil;
import oracle.eclipse.tools.oer.StatusReport;
import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.api.OER;
import oracle.eclipse.tools.oer.api.RepositoryException;
import oracle.eclipse.tools.oer.download.ArtifactRetriever;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.ui.dialog.DownloadArtifactsDialog;
import oracle.eclipse.tools.oer.ui.dialog.FullDetailsDialog;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * Action to support downloading asset artifacts
 * 
 */
public class DownloadAssetArtifactsAction extends Action implements IViewActionDelegate {

    /**
     * Resolves the message keys for titles and messages; the two-argument form fills a count into
     * the count prompts.
     */
    private static final ResourceLoader _resourceLoader = new ResourceLoader(DownloadAssetArtifactsAction.class);

    /**
     * Null unless the last selection was exactly one Asset while connected; run shows a warning
     * when it is null.
     */
    private Asset theAsset;

    /**
     * Taken from the connection on each selection change while connected, cleared otherwise, and
     * handed to the retriever factory.
     */
    private OER oer;

    public DownloadAssetArtifactsAction() {

        super();
    }

    @Override
    public void run(IAction action) {

        // Bails out silently when there is no default display, since every later step relies on
        // dialogs.
        if (Display.getDefault() == null) {
            return;
        }

        if (theAsset == null) {
            DialogService.showWarningDialog(_resourceLoader.resource("download-status-dlg-title"), _resourceLoader
                    .resource("no-asset-msg"));
            return;
        }

        boolean hasOpenProject = false;

        // One open project is enough, so the scan stops at the first; closed projects do not count
        // because the chosen folder is later mapped into a project location.
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            if (project.isOpen()) {
                hasOpenProject = true;
                break;
            }
        }

        if (!hasOpenProject) { // can't download anywhere if there are no projects - need
            // one for the file source

            DialogService.showWarningDialog(_resourceLoader.resource("download-status-dlg-title"), _resourceLoader
                    .resource("no-projects-msg"));
            return;
        }

        // 'retriever' stays null unless the connection is established

        ArtifactRetriever retriever = null;
        ConnectionConfiguration conn = OERPreferences.get().getConnectionConfiguration();
        assert conn != null;
        // When not connected, no retriever is built and the dialog below is opened with null.
        if (conn.getConnectionStatus() == Connection.ConnectionStatus.Connected) {
            try {
                retriever = ArtifactRetriever.Factory.create(theAsset, oer);
            } catch (RepositoryException re) {
                LogUtil.logException(Activator.getDefault(), re);
                DialogService.showErrorDialog(_resourceLoader.resource("download-status-dlg-title"), re
                        .getLocalizedMessage());
                return;
            }
        }

        // The dialog's status and choices are read right after open() returns, so create() must
        // come first to build its controls.
        final DownloadArtifactsDialog dlg = new DownloadArtifactsDialog(retriever);
        dlg.create();

        dlg.open();

        if (dlg.statusAcceptableForDownload()) {

            // The chosen folder and subscribe choice are stored as defaults before the download
            // runs, so they are kept even if it fails.
            OERPreferences.OERDownloadMetadata defaults = new OERPreferences.OERDownloadMetadata();
            String selectedFolder = dlg.getDownloadFolder();
            assert !StringUtil.isEmpty(selectedFolder);
            defaults.setSubscribeToAssets(dlg.shouldSubscribeToAssets());
            defaults.setDownloadFolder(selectedFolder);

            OERPreferences.get().setDownloadMetadata(defaults);

            // The folder is workspace-relative with the project name first; e.g. MyProj/lib maps
            // to MyProj's file-system location plus lib, and the portable form of that absolute
            // path is shown in the summary.
            IPath selectedFolderPath = mapToProjectPath(selectedFolder);
            assert selectedFolderPath != null;
            final String selectedFolderAsString = selectedFolderPath.toPortableString();

            IProgressService progressSvc = PlatformUI.getWorkbench().getProgressService();

            // Local class so the report produced during the run can be read back afterwards; any
            // exception from the download is wrapped so the progress service rethrows it as
            // InvocationTargetException.
            final class DownloadRunnable implements IRunnableWithProgress {
                StatusReport report = null;

                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    // The total amount of work is unknown, so the monitor shows indeterminate
                    // progress.
                    monitor.beginTask(_resourceLoader.resource("downloading-msg"), IProgressMonitor.UNKNOWN);
                    try {
                        report = dlg.download();
                    } catch (Exception e) {
                        throw new InvocationTargetException(e);
                    }
                }
            } // end runnable impl

            DownloadRunnable runnable = new DownloadRunnable();
            try {
                // fork=false runs the download in the calling UI thread and cancelable=false
                // offers no cancel, so the report is set when this returns normally.
                progressSvc.run(false, false, runnable);
            } catch (InvocationTargetException e) {
                Throwable targetError = e.getTargetException();
                // RemoteException messages are shown as they are; any other failure shows only a
                // generic prefix message and is logged with its stack.
                if (targetError instanceof RemoteException) {
                    DialogService.showErrorDialog(_resourceLoader.resource("download-status-dlg-title"),
                            targetError.getLocalizedMessage());
                } else {
                    String prefix = _resourceLoader.resource("exception-occurred-prefix-msg");

                    DialogService.showErrorDialog(_resourceLoader.resource("download-status-dlg-title"), prefix);

                    LogUtil.logException(Activator.getDefault(), targetError);
                }
                // After a failed download the method ends without refreshing the folder or showing
                // the summary.
                return;
            } catch (InterruptedException ex) {
                // ignored
            }

            // populate the report dialog

            try {
                StatusReport report = runnable.report;

                assert report != null;

                // The absolute folder is mapped back to a workspace container and refreshed to
                // infinite depth so downloaded files, nested ones included, show up in the
                // workspace.
                IContainer container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(
                        selectedFolderPath);

                assert container != null;
                container.refreshLocal(IResource.DEPTH_INFINITE, null);

                // With errors the summary is only the errors message; otherwise
                // getDownloadResultsInfo builds the folder, status and count lines.
                String summary = ((report.hasErrors()) ? _resourceLoader.resource("errors-occurred-msg")
                        : getDownloadResultsInfo(selectedFolderAsString, dlg.shouldOverwriteExistingFiles(),
                                new String[0], report));

                // Buttons are OK at index 0, which is also the default, and Show Details at index
                // 1, which setDetailButton names below.
                FullDetailsDialog detailsDialog = new FullDetailsDialog(Display.getDefault().getActiveShell(), _resourceLoader
                        .resource("download-status-dlg-title"), // title
                        null, // unused
                        summary, // results summary info
                        report.hasErrors() ? MessageDialog.ERROR : MessageDialog.INFORMATION, new String[] {
                                IDialogConstants.OK_LABEL, IDialogConstants.SHOW_DETAILS_LABEL }, 0);

                // there are different details reports depending on what happened

                if (report.hasErrors()) {
                    // The short details list only error items when errors exist, else the
                    // downloaded and remote items; the full details always hold every item.
                    detailsDialog
                            .setDetailsReport(ReportUtil.getDetailsReport(report.getItemsOfType(ReportItem.ItemType.ERROR)));
                } else {
                    List<ReportItem.ItemType> reportItemTypes = new ArrayList<ReportItem.ItemType>();
                    reportItemTypes.add(ReportItem.ItemType.DOWNLOAD);
                    reportItemTypes.add(ReportItem.ItemType.REMOTE);
                    detailsDialog.setDetailsReport(ReportUtil.getDetailsReport(report.getItemsOfTypes(reportItemTypes)));
                }
                detailsDialog.setFullDetailsReport(ReportUtil.getFullDetailsReport(report.getItems()));
                detailsDialog.setDetailButton(1); // index of the "show details" button
                detailsDialog.open();
            } catch (CoreException ce) {
                LogUtil.logException(Activator.getDefault(), ce);
            }

        } else if (!dlg.isCanceled()) {
            // Neither acceptable nor cancelled: the dialog's validation message is both logged and
            // shown.
            String msg = dlg.getValidationMessage();
            LogUtil.logError(Activator.getDefault(), msg);
            DialogService.showErrorDialog(_resourceLoader.resource("download-status-dlg-title"), msg);
            return;
        }

    } // end run()

    /**
     * Builds the success summary. A remote download gets a fixed remote-URI message in place of
     * the folder and status lines; both forms end with the DOWNLOAD and REMOTE item counts on
     * separate lines, e.g. a local run with three downloaded and one remote item gives the folder
     * line, a blank line, the status, a blank line, then counts 3 and 1.
     */
    private String getDownloadResultsInfo(final String targetFolder, final boolean overwriteIfFilePresent,
            final String[] fileNames, StatusReport resultsReport) {

        StringBuffer sb = new StringBuffer();

        if (resultsReport.getDownloadMetadata().isRemote()) {
            sb.append(_resourceLoader.resource("download.remote.uri.msg"));

        } else {
            sb.append(_resourceLoader.resource("download-folder-location-prompt"));
            sb.append(" ");
            sb.append(targetFolder);
            sb.append("\n\n");
            sb.append(_resourceLoader.resource("status-summary-prompt"));
            sb.append(" ");
            sb.append(_resourceLoader.resource(resultsReport.hasErrors() ? "errors-occurred-msg" : "success-msg"));
        }

        sb.append("\n\n"); // blank line

        sb.append(_resourceLoader.resource("number-downloaded-artifacts-prompt", resultsReport.getItemsOfType(
                ReportItem.ItemType.DOWNLOAD).size()));

        sb.append("\n");
        sb.append(_resourceLoader.resource("number-remote-artifacts-prompt", resultsReport.getItemsOfType(
                ReportItem.ItemType.REMOTE).size()));

        sb.append("\n");

        return sb.toString();
    }

    /**
     * Attempts to get the project location. Assumes the path's first segment the project name. The path returned will be a best-effort
     * location based on that assumption but no specific project validity checks are made.
     * 
     * @param folderPath
     *            a folder path
     * @return the mapped path
     */
    private IPath mapToProjectPath(String folderPath) {

        // the first segment is expected to be the name of a project.

        IPath p = new Path(folderPath);

        // The first segment names the project and the remaining segments are appended to its
        // location, e.g. P/a/b becomes P's location plus a/b.
        IProject proj = ResourcesPlugin.getWorkspace().getRoot().getProject(p.segment(0));
        assert proj != null;
        return proj.getLocation().append(p.removeFirstSegments(1));
    }

    /**
     * The view part is not kept; the action works only from the selection.
     */
    @Override
    public void init(IViewPart view) {
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {

        // Cleared first so run sees null unless this selection qualifies.
        theAsset = null;
        if (OERPreferences.get().getConnectionConfiguration().getConnectionStatus()
                == Connection.ConnectionStatus.Connected) {
            oer = OERPreferences.get().getConnectionConfiguration().getConnection().getOERInterface();
            if (selection != null && selection instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection) selection;
                // Only exactly one Asset can enable the action; several elements or any other type
                // disable it.
                if (ss.size() == 1 && ss.getFirstElement() instanceof Asset) {
                    setText(_resourceLoader.resource("download.text"));
                    theAsset = (Asset) ss.getFirstElement();
                    boolean isEnabled = false; // default
                    try {
                        // If the query fails, the error is logged and shown and the method returns
                        // without changing the enabled state.
                        isEnabled = oer.hasDownloadableContent(theAsset);

                    } catch (RepositoryException re) {
                        LogUtil.logException(Activator.getDefault(), re);
                        DialogService.showErrorDialog(_resourceLoader.resource("download-status-dlg-title"), re
                                .getLocalizedMessage());

                        return;
                    }

                    action.setEnabled(isEnabled);
                } else {
                    action.setEnabled(false);
                }

            } else {
                action.setEnabled(false);
            }
        } else {

            oer = null; // ensure the connection isn't used
            action.setEnabled(false);
        }
    }

} // end class
