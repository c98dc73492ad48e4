package oracle.eclipse.tools.oer.ui.views.browser;

import com.renrevik.registry.openapi.entity.Asset;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.views.OERBrowser;
import oracle.eclipse.tools.oer.ui.views.OERBrowserSelection;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

/**
 * Turns a results-table selection into an OERBrowserSelection and publishes it through the
 * browser's selection provider, for example to the Properties view.
 */
public class OERBrowserSelectionChangedListener
        implements ISelectionChangedListener {

    private OERBrowser _oerBrowser;

    /**
     * Throws IllegalArgumentException when the browser is null, so it is never null afterwards.
     */
    public OERBrowserSelectionChangedListener(OERBrowser oerBrowser) {
        if (oerBrowser == null) {
            throw new IllegalArgumentException(
                    "The aler browser cannot be null");
        }
        _oerBrowser = oerBrowser;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        ISelection selection = event.getSelection();
        // Other selection kinds are ignored and nothing is published.
        if (!(selection instanceof StructuredSelection)) {
            return;
        }
        Set<Asset> assets =
                getAssetsFromSelection((StructuredSelection)selection);
        ConnectionConfiguration connectionConfiguration =
                OERPreferences.get().getConnectionConfiguration();
        assert (connectionConfiguration != null);
        // While not connected nothing is published, so the previous browser selection stays.
        if (connectionConfiguration.getConnectionStatus()
                == Connection.ConnectionStatus.Connected) {
            List<OERBrowserSelection.OERAssetPropertySource> sources =
                    new ArrayList<OERBrowserSelection.OERAssetPropertySource>();
            // The set removes duplicate assets and does not keep the table order.
            for (Asset asset : assets) {
                sources.add(new OERBrowserSelection.OERAssetPropertySource(asset));
            }
            
            // browserSel holds the current selection in the table so that
            // it can contribute an entry in the Properties view.
            final OERBrowserSelection browserSel =
                    new OERBrowserSelection(
                            connectionConfiguration,
                            sources.toArray(new OERBrowserSelection.OERAssetPropertySource[]{}));

            // Publish the new selection through the browser's selection provider.
            BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
                @Override
                public void run() {
                    _oerBrowser.getSelectionProvider().setSelection(browserSel);
                }
            });
        }
    }

    /**
     * Get the set of Assets directly contained in the supplied selection.
     * Elements that are not Assets are ignored.
     * @param structuredSelection The selection to examine. Cannot be null.
     * @return A set of the Assets in the supplied selection. May
     * be empty, but never null.
     */
    public static Set<Asset> getAssetsFromSelection(
            StructuredSelection structuredSelection) {
        // A HashSet, so duplicates are dropped by Asset equality and order is not kept.
        HashSet<Asset> result = new HashSet<Asset>();

        for (Iterator<?> iter = structuredSelection.iterator();
                iter.hasNext();) {
            Object val = iter.next();
            if (val instanceof Asset) {
                result.add((Asset)val);
            }
        }
        return result;
    }

}
