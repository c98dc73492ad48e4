/*
 * Two-page wizard that submits a project's files as a new asset. The file selection page comes
 * first, then the asset name page. performFinish reads the name and version from the second page
 * and refuses to submit when the repository already has that pair; otherwise it sends the type,
 * description, comments, archive name and selected-file map in one quick-submit call. Repository
 * errors are shown in a dialog and logged, and the wizard closes only after a successful submit.
 */
package com.renrevik.registry.eclipse.project;

import oracle.eclipse.tools.common.ui.dialogs.DialogService;
import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.OER;
import oracle.eclipse.tools.oer.api.RepositoryException;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

public class ProjectSubmissionWizard extends Wizard
{

  private ProjectFileSelectionPage  _fileSelectPage;

  private ProjectAssetNamePage      _assetNamePage;

  private IProject                _project           = null;

  public ProjectSubmissionWizard()
  {
    this(null);
  }

  public ProjectSubmissionWizard(IProject project)
  {
    _project = project;

    // The connection is looked up only to assert that it exists; that check runs only when
    // assertions are enabled, and nothing is kept.
    Connection c = OERPreferences.get().getConnectionConfiguration()
        .getConnection();
    assert (c != null);
  }

  /*
   * @see IWizard#performFinish()
   */
  public boolean performFinish()
  {

    final OER oerInterface = OERPreferences.get().getConnectionConfiguration()
        .getConnection().getOERInterface();
    assert (oerInterface != null);

    final String newAssetName = _assetNamePage.getName();
    final String newAssetVersion = _assetNamePage.getVersion();
    boolean doSave = true;

    try
    {
      // A name and version pair already in the repository stops the save with a warning, and the
      // user can change them and press Finish again.
      if (oerInterface.assetExists(newAssetName, newAssetVersion))
      {
        doSave = false;
        DialogService.showWarningDialog(Messages.getString("asset-name-exists-title"), Messages.getString("asset-name-exists-msg")); //$NON-NLS-1$ //$NON-NLS-2$    
      }
    }
    catch (RepositoryException re)
    {
      // If the existence check itself fails, no submit is tried.
      doSave = false;
      DialogService.showErrorDialog(Messages.getString("project-submision-failed"), re.getLocalizedMessage()); //$NON-NLS-1$
      LogUtil.logException(Activator.getDefault(), re);
    }

    // A one-element array lets the anonymous Runnable record success, since it cannot assign a
    // local; showWhile runs the Runnable synchronously, so the value is set before it is read.
    final boolean[] submitted = { false };
    if (doSave)
    {

      BusyIndicator.showWhile(Display.getDefault(), new Runnable()
      {
        public void run()
        {
          try
          {
            // getSelectedFiles rebuilds the path map from the checks as they are at this moment.
            oerInterface.assetQuickSubmit(newAssetName, newAssetVersion, _assetNamePage
                .getTypeID(), _assetNamePage.getDesc(), _assetNamePage.getComments(),
                _fileSelectPage.getArchiveName(), _fileSelectPage.getSelectedFiles());
            submitted[0] = true;

            // notify the user the save was completed
            MessageDialog.openInformation(getShell(), Messages
                .getString("ProjectSubmissionWizard.16"), Messages //$NON-NLS-1$
                .getString("ProjectSubmissionWizard.17")); //$NON-NLS-1$
          }
          catch (RepositoryException re)
          {
            DialogService.showErrorDialog(Messages.getString("project-submision-failed"), re.getLocalizedMessage()); //$NON-NLS-1$
            LogUtil.logException(Activator.getDefault(), re);
          }

        }
      });

    }
    // True closes the wizard, which stays open for another try when nothing was submitted.
    return submitted[0];
  }

  /*
   * @see Wizard#addPages()
   */
  public void addPages()
  {
    // The order of adding sets the page order: files and archive name first, then the asset
    // details.
    _fileSelectPage = new ProjectFileSelectionPage(Messages
        .getString("ProjectSubmissionWizard.19"), _project); //$NON-NLS-1$
    addPage(_fileSelectPage);
    
    _assetNamePage = new ProjectAssetNamePage(Messages.getString("ProjectSubmissionWizard.20")); //$NON-NLS-1$
    addPage(_assetNamePage);
  }
}
