/*
 * Action delegate that opens the single selected repository asset in the repository's own web
 * interface. selectionChanged captures the asset and the repository interface from the live
 * connection, and run builds the asset's URL and hands it to the operating system.
 */
package oracle.eclipse.tools.oer.ui.views.actions;

import com.renrevik.registry.openapi.entity.Asset;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.OER;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Action delegate for showing an asset in the OER interface.
 *
 */
public class ShowAssetInOERAction extends Action implements IViewActionDelegate {
	private static final ResourceLoader _resourceLoader = new ResourceLoader(ShowAssetInOERAction.class);


	private Asset theAsset;
	private OER oer;

	public ShowAssetInOERAction() {}

	public void init(IViewPart view) {}

	@Override
	public void run(IAction action) {
		// Both fields are set only by selectionChanged while connected, so run does nothing after
		// a disconnect or a non-asset selection.
		if (theAsset != null && oer != null) {
			try {
				String url = oer.createOerURLforAsset(theAsset.getID());
				// Program.launch opens the URL with the program the operating system associates
				// with it, usually the default browser.
				Program.launch(url);
			} catch (Exception e) {
				// Failures are only logged; the user sees no dialog.
				LogUtil.logException(Activator.getDefault(), e);
			}
		}
	}


	@Override
	public void selectionChanged(IAction action, ISelection selection) {

		theAsset = null;

		Connection.ConnectionStatus connectionStatus = OERPreferences.get().getConnectionConfiguration().getConnectionStatus();
		if (connectionStatus == Connection.ConnectionStatus.Connected) {
			// The interface is fetched again on each selection change, so a reconnection is picked
			// up here.
			oer = OERPreferences.get().getConnectionConfiguration().getConnection().getOERInterface();

			if (selection != null && selection instanceof IStructuredSelection) {
				IStructuredSelection s = (IStructuredSelection) selection;

				if (s.size() == 1  && s.getFirstElement() instanceof Asset) {
					theAsset = (Asset)s.getFirstElement();
					String text = _resourceLoader.resource("repository-show-asset-label");
					action.setText(text);
					action.setEnabled(true);
				} else {
					action.setEnabled(false);
				}
			} else {
				action.setEnabled(false);
			}
		} else {
			// Clearing the interface when disconnected keeps run from using an old connection.
			oer = null;
			action.setEnabled(false);
		}
	}
}
