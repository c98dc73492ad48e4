/*
 * Keeps an embedded web browser in the OER browser view showing the repository's details page for
 * the one asset currently selected. A selection listener registered with the workbench window
 * turns an OERBrowserSelection holding exactly one asset into a details-pane URL through
 * constructDetailsPaneURI, and opens it only while the stored connection is connected. A part
 * listener added in createPartControl reloads that page when the part becomes visible.
 * _currentAsset and _selection are shared by both listeners, setFocus and showInBrowser.
 * getInstance returns null until a handler has been constructed, and afterwards returns the most
 * recently constructed one.
 */
package oracle.eclipse.tools.oer.ui.views.browser;

import com.renrevik.registry.openapi.entity.Asset;

import java.net.MalformedURLException;
import java.net.URL;

import oracle.eclipse.tools.common.ui.dialogs.DialogService;
import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.api.RepositoryException;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.ui.OERUtil;
import oracle.eclipse.tools.oer.ui.views.OERBrowser;
import oracle.eclipse.tools.oer.ui.views.OERBrowserSelection;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Manager of view partition
 * 
 */
public class WebBrowserHandler extends ViewPart {

	  /**
	   * Overwritten by every constructor call.
	   */
	  private static WebBrowserHandler instance;
	
	private OERBrowser _oerBrowser;
	
	/**
	 * Asset whose details page was last requested. It lets a repeated selection of the same ID be
	 * skipped, and it is the asset reloaded when the part becomes visible.
	 */
	private Asset _currentAsset = null;
	
	/**
	 * Last accepted selection; setFocus re-derives _currentAsset from it.
	 */
	private ISelection _selection;
	
	/**
	 * Assigned only in createPartControl, so it is still null if that method never ran, which
	 * dispose checks.
	 */
	private IPartListener2 _browserViewUpdater;
	
    private ISelectionListener _oerBrowserSelectionListener = new ISelectionListener() {
    	
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			// Selections are ignored unless the browser view has launching the details pane turned
			// on.
			if (!_oerBrowser.getLaunchDetailsPaneBrowser()) return;
			
			Asset assetEntity = getAssetEntityFromSelection(selection);
			if (assetEntity == null) return;
			
			// Reselecting the asset that is already shown returns here, so the page is not
			// reloaded.
			if (_currentAsset != null && _currentAsset.getID() == assetEntity.getID()) return;
			
			// Selection and asset are recorded even when disconnected, so a later partVisible can
			// load the page once a connection exists.
			_selection = selection;
			_currentAsset = assetEntity;

            ConnectionConfiguration cc = OERPreferences.get().getConnectionConfiguration();
            // The assert is checked only when JVM assertions are enabled; otherwise a null
            // configuration fails on the next line.
            assert cc != null;
            if (cc.getConnectionStatus() == Connection.ConnectionStatus.Connected) {
            	updateWebBrowser(_currentAsset);
            }
			_oerBrowser.setFocus();
		}
		
        private void updateWebBrowser(Asset asset) {
    		
            try {
                // A RepositoryException goes to the connection-lost check; any other failure, such
                // as an unparsable address, is shown in an error dialog and logged.
                URL url = constructDetailsPaneURI(asset.getID());
                _oerBrowser.getWebBrowser().openURL(url);
            } catch (Exception e) {
                if (e instanceof RepositoryException)
                    OERUtil.checkForConnectionLostDialog((RepositoryException)e);
                else {
                	DialogService.showErrorDialog(e);
                	LogUtil.logException(Activator.getDefault(), e);
                }
            } 

        }
    };


	/**
	 * Registers for selections from every part in the browser view's window, and for the browser
	 * view's own selections even while another part is active.
	 */
	public WebBrowserHandler(OERBrowser oerBrowser) {
		_oerBrowser = oerBrowser;
		_oerBrowser.getSite().getWorkbenchWindow().getSelectionService()
        .addSelectionListener(_oerBrowserSelectionListener);
		_oerBrowser.getSite().getWorkbenchWindow().getSelectionService()
        .addSelectionListener(OERBrowser.VIEW_ID, _oerBrowserSelectionListener);
		instance = this;
	}

	public static WebBrowserHandler getInstance() {
		return instance;
	}
	
    /**
     * Asks the current connection's OER interface for the details-pane address of the asset ID and
     * parses it, so an unparsable string throws MalformedURLException. Connection status is not
     * checked here.
     */
    public static URL constructDetailsPaneURI(long assetId) throws MalformedURLException, RepositoryException {

        ConnectionConfiguration cc = OERPreferences.get().getConnectionConfiguration();
        Connection cn = cc.getConnection();
        
        String oerURI = cn.getOERInterface().createOerURLforDetailsPane(assetId);
        
        return new URL(oerURI);
    }
    
    /**
     * Navigate to the specified entity, and record it as the asset shown
     * @param entity
     * @throws PartInitException
     */
    public void showInBrowser(Asset entity) throws PartInitException, MalformedURLException, RepositoryException {
	    URL url = constructDetailsPaneURI(entity.getID());
	     
	    _oerBrowser.getWebBrowser().openURL(url);
	    // Recorded only after openURL returns, so a failed build or open keeps the previously
	    // recorded asset.
	    _currentAsset = entity;
	}
	
	
	@Override
	public void dispose() {
		if (_oerBrowserSelectionListener != null) {
			// Undoes both registrations made in the constructor: the window-wide one and the one
			// keyed by OERBrowser.VIEW_ID.
			_oerBrowser.getSite().getWorkbenchWindow().getSelectionService()
	          .removeSelectionListener(_oerBrowserSelectionListener);
			_oerBrowser.getSite().getWorkbenchWindow().getSelectionService()
	          .removeSelectionListener(OERBrowser.VIEW_ID, _oerBrowserSelectionListener);
		}
		if (_browserViewUpdater != null) {
			getViewSite().getPage().removePartListener(_browserViewUpdater);
		}

	}
	
	@Override
	public void createPartControl(Composite parent) {
		_oerBrowser.getSite().getWorkbenchWindow().getSelectionService()
        .addSelectionListener(OERBrowser.VIEW_ID, _oerBrowserSelectionListener);
		
		// Seeds state from the active window's current selection, so a visible-part reload has an
		// asset before any selection event arrives.
		_selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
		_currentAsset = getAssetEntityFromSelection(_selection);
		

        /**
         * Reload the details pane for the current asset whenever the part becomes visible.
         */
        _browserViewUpdater = new IPartListener2() {

			@Override
			public void partActivated(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partBroughtToTop(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partClosed(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partDeactivated(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partHidden(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partInputChanged(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partOpened(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partVisible(IWorkbenchPartReference partRef) {
                // Nothing is loaded when no single asset has been picked or the stored connection
                // is not connected.
                if (_currentAsset != null) {
                    ConnectionConfiguration cc = OERPreferences.get().getConnectionConfiguration();
                    assert cc != null;
                    if (cc.getConnectionStatus() == Connection.ConnectionStatus.Connected) {
                    	// The busy cursor is shown while the URL is built and opened on the
                    	// calling thread.
                    	BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
                    		   public void run() {
                    		    	
                                    try {
                                        URL url = constructDetailsPaneURI(_currentAsset.getID());
                                        _oerBrowser.getWebBrowser().openURL(url);
                                    } catch (Exception e) {
                                        if (e instanceof RepositoryException)
                                            OERUtil.checkForConnectionLostDialog((RepositoryException)e);
                                        else {
                                        	DialogService.showErrorDialog(e);
                                        	LogUtil.logException(Activator.getDefault(), e);
                                        }
                                    } 
                            
                                }
                    		});
                    }
                }
			}
        	
        };
			

        // Now add our listener to the page
        this.getViewSite().getPage().addPartListener(_browserViewUpdater);

	}

	@Override
	public void setFocus() {
		// Any selection other than a single-asset OERBrowserSelection, including null, resets the
		// asset to null.
		_currentAsset = getAssetEntityFromSelection(_selection);
	}
	
	/**
	 * Returns the asset only for an OERBrowserSelection whose size is 1 and whose getAssetEntities
	 * has exactly one entry. A two-asset or non-OER selection yields null. Each accepted selection
	 * also refreshes the property sheet.
	 */
	private Asset getAssetEntityFromSelection(ISelection selection) {
		if (selection instanceof OERBrowserSelection) {
			OERBrowserSelection oerSelection = (OERBrowserSelection)selection;
			assert oerSelection != null;
			if (oerSelection.size() == 1) {
				Asset[] assetEntities = oerSelection.getAssetEntities();
				if (assetEntities.length == 1) {
					OERBrowser.updatePropSheet(getSite(), selection);
					return assetEntities[0];
				}
			}
		}
		return null;
	}
}
