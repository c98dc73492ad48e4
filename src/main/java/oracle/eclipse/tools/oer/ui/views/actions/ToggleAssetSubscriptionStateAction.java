/*
 * Action delegate that subscribes the current user to the single selected repository asset or
 * unsubscribes them. On each selection change it reads the user's subscribed asset IDs to set
 * isSubscribed and the label. run calls the matching repository method and then flips that flag
 * and the label, so both methods share the asset, the repository interface and the cached state.
 */
package oracle.eclipse.tools.oer.ui.views.actions;

import com.renrevik.registry.openapi.entity.Asset;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.OER;
import oracle.eclipse.tools.oer.api.RepositoryException;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.ui.OERUtil;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Action delegate for toggling the OER subscription state of an asset in the OER
 * browser.
 * 
 */
public class ToggleAssetSubscriptionStateAction extends Action implements IViewActionDelegate  {
	private static final ResourceLoader _resourceLoader = new ResourceLoader(ToggleAssetSubscriptionStateAction.class);

	private Asset theAsset;
	private OER oer;
	/**
	 * Cached subscription state of theAsset, meaningful only while theAsset is non-null.
	 */
	private boolean isSubscribed;

	@Override
	public void init(IViewPart view) {}

	@Override
	public void run(IAction action) {
		// Does nothing unless selectionChanged captured an asset while connected.
		if (theAsset != null && oer != null) {
			try {
				// Toggles based on the state read at the last selection change or set by the last
				// toggle, not on a fresh query.
				if (isSubscribed) {
					oer.assetUnSubscribe(theAsset);

				} else {
					oer.assetSubscribe(theAsset);
				}
				// Flipped only after the repository call succeeds, so a failure leaves the flag
				// and the label unchanged.
				isSubscribed = !isSubscribed;
				action.setText(_resourceLoader.resource(isSubscribed ? "unsubscribe-label" : "subscribe-label"));

			} catch (RepositoryException re) {
				// Shows the connection-lost dialog when that is the cause, then logs the error.
				OERUtil.checkForConnectionLostDialog(re);
				LogUtil.logException(Activator.getDefault(), re);
			}
		}
	}


	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		Connection.ConnectionStatus connectionStatus = OERPreferences.get().getConnectionConfiguration().getConnectionStatus();

		if (connectionStatus == Connection.ConnectionStatus.Connected) {
			// The interface is fetched again on each selection change while connected.
			oer = OERPreferences.get().getConnectionConfiguration().getConnection().getOERInterface();
			// Reset before the selection is inspected, so any non-asset selection leaves run with
			// nothing to act on.
			theAsset = null;

			if (selection != null && selection instanceof IStructuredSelection) {
				IStructuredSelection s = (IStructuredSelection) selection;

				if (s.size() == 1 && s.getFirstElement() instanceof Asset) {
					theAsset = (Asset) s.getFirstElement();
					String text = _resourceLoader.resource("subscribe-label");

					try {
						// Linear scan of the subscribed IDs. With IDs {5, 9} and asset ID 9, the
						// loop stops at the second element with isSubscribed true; an empty array
						// leaves it false.
						long[] subscribedAssets = oer.readUserSubscribedAssets();
						long currentAssetId = theAsset.getID();
						isSubscribed = false;
						for(long l : subscribedAssets) {
							if (l == currentAssetId) {
								isSubscribed = true;
								break;
							}
						}
						
						text = isSubscribed ? _resourceLoader.resource("unsubscribe-label") : text;
						action.setText(text);
						action.setEnabled(true);
					} catch (RepositoryException re) {
						// If the subscription list cannot be read, the state is unknown, so the
						// action keeps the subscribe label but is disabled.
						LogUtil.logException(Activator.getDefault(), re);
						action.setText(text);
						action.setEnabled(false);
					}
				} else {
					action.setEnabled(false);
				}
			} else {
				action.setEnabled(false);
			}
		} else {
			// theAsset is not cleared here, but with oer null, run still does nothing.
			oer = null;
			action.setEnabled(false);
		}
	}
}
