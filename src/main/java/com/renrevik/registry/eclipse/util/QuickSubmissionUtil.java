package com.renrevik.registry.eclipse.util;

import java.util.Map;

import oracle.eclipse.tools.common.ui.dialogs.DialogService;
import oracle.eclipse.tools.oer.api.OER;
import oracle.eclipse.tools.oer.api.RepositoryException;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class executes a quick submission of an asset.
 * 
 *
 */
public class QuickSubmissionUtil 
{

  /**
   * Set inside the runnable and read after showWhile returns. BusyIndicator.showWhile runs the
   * runnable on the calling thread and waits for it to finish.
   */
  boolean success = false;
  
  /**
   * Queries ALER for an asset matching the given name/version pair. The user is warned
   * if a matching asset currently exists in ALER.
   * If the name/version pair does not match, the asset will be submitted.
   * 
   * @return true if the submission succeeded
   */
  public boolean performQuickSubmit(
      final OER oer, 
      final String newAssetName, 
      final String newAssetVers,
      final long typeID, 
      final String desc,
      final String comment,
      final String archiveName, 
      final Map<String, String> selectedFiles,
      final Shell shell,
      final String errDialogTitle)
  {
    // Do this:
    //
    // 1. Check to see that the asset name does not match an entry already in ALER.
    // 2. Execute the quick submit if no matching asset name exists.
    //
    BusyIndicator.showWhile(Display.getDefault(), new Runnable()
    {
      // Any path that returns before the submission leaves success untouched.
      public void run() 
      {
        // Check for matching asset
        //
        try 
        {
          // The name and version must both match for the asset to count as existing. If they do,
          // nothing is submitted.
          if (oer.assetExists(newAssetName, newAssetVers)) {
            DialogService.showWarningDialog(Messages.getString("asset-name-exists-title"),
                Messages.getString("asset-name-exists-msg"));
                
            return;
          }
        }
        catch (RepositoryException e) 
        {
          // Warn user about potential loss of connection. 
          DialogService.showErrorDialog(errDialogTitle,
                                              e.getLocalizedMessage());
          LogUtil.logException(Activator.getDefault(), e);
          // Stops here because a failed lookup gives no proof that the asset is new.
          return;
        }

        // Asset does not match, do the submission.
        //
        try 
        {
          oer.assetQuickSubmit( 
              newAssetName,
              newAssetVers,
              typeID,
              desc,
              comment,
              archiveName,
              selectedFiles);
              
          // Success!
          //
          MessageDialog.openInformation(shell,
              Messages.getString("submit-success-title"),
              Messages.getString("submit-success-msg"));
          // Set only after assetQuickSubmit returned without an exception and the confirmation
          // dialog was closed.
          success = true;
        }
        catch (RepositoryException e) 
        {
          // Warn user about potential loss of connection. 
          DialogService.showErrorDialog(errDialogTitle,
                                              e.getLocalizedMessage());
          LogUtil.logException(Activator.getDefault(), e);
        }
      }
    });
    
    // This is false when a matching asset exists or when either repository call threw an
    // exception.
    return this.success;
  }
}
