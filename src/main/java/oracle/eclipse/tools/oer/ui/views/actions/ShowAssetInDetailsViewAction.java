/*
 * Context-menu delegate that shows the single selected repository asset in the plug-in's web
 * browser view; it is enabled only while the repository connection is up.
 */
package oracle.eclipse.tools.oer.ui.views.actions;

import com.renrevik.registry.openapi.entity.Asset;

import oracle.eclipse.tools.common.ui.dialogs.DialogService;
import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.ui.views.browser.WebBrowserHandler;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Class used to show an asset in the "details" section of the browser.
 *
 */
public class ShowAssetInDetailsViewAction extends Action implements IViewActionDelegate {
	private static final ResourceLoader _resourceLoader = new ResourceLoader(ShowAssetInDetailsViewAction.class);
	private Asset theAsset;

	@Override
	public void init(IViewPart view) {
	}

	@Override
	public void run(IAction action) {
		if (theAsset != null) {
			try {
				// Display the selected asset in the browser
				WebBrowserHandler.getInstance().showInBrowser(theAsset);
			} catch (Exception e) {
				// Any failure is shown in an error dialog and also logged; run does nothing when
				// no asset is held.
				DialogService.showErrorDialog(e);
				LogUtil.logException(Activator.getDefault(), e);
			}
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {

		// Cleared on every selection change, so run never acts on an earlier selection.
		theAsset = null;
		Connection.ConnectionStatus connectionStatus = OERPreferences.get().getConnectionConfiguration()
				.getConnectionStatus();
		// A disconnected state disables the action whatever is selected.
		if (connectionStatus != Connection.ConnectionStatus.Connected) {
			action.setEnabled(false);
		} else if (selection != null && selection instanceof IStructuredSelection) {
			IStructuredSelection s = (IStructuredSelection) selection;

			// Enabled only for exactly one selected Asset; a multiple selection or any other
			// element type disables it.
			if (s.size() == 1 && s.getFirstElement() instanceof Asset) {
				theAsset = (Asset) s.getFirstElement();
				String text = _resourceLoader.resource("show-in-asset-details-view");
				action.setText(text);
				action.setEnabled(true);
			} else {
				action.setEnabled(false);
			}
		} else {
			action.setEnabled(false);
		}
	}
}
