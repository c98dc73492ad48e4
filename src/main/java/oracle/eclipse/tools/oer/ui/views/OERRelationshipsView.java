/*
 * Shows a GEF graph of the relationships of the single asset selected in the repository browser. A
 * selection listener records the newest valid asset, and it builds a new RelationshipModel
 * straight away only when this view is visible and the connection status is Connected. Otherwise a
 * part listener builds the model when the view becomes visible, if the recorded asset differs from
 * the one already shown. The viewer gets an extra link-label layer next to its connection layer;
 * edit parts made by AssetModelFactory receive this view so they can reach that layer and the
 * label layout manager.
 */
package oracle.eclipse.tools.oer.ui.views;

import com.bea.al.common.views.graph.layout.GraphLabelLayoutManager;
import com.bea.al.common.views.graph.layout.GraphLabelLayoutManagerFactory;
import com.renrevik.registry.openapi.entity.Asset;

import java.util.Map;

import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.relationship.model.RelationshipModel;
import oracle.eclipse.tools.oer.ui.relationship.parts.AssetModelFactory;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.tools.PanningSelectionTool;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class OERRelationshipsView extends ViewPart {
	
	private ScrollingGraphicalViewer _relationshipsViewer;
	/**
	 * Model now on screen; partVisible compares its selected asset ID with _currentAsset to skip a
	 * rebuild.
	 */
	private RelationshipModel _model;
	/**
	 * Latest single asset taken from a browser selection; it can be newer than the one in _model
	 * while the view is hidden or disconnected.
	 */
	private Asset _currentAsset = null;
	/**
	 * Re-read in setFocus; the selection listener updates it only for valid, changed assets.
	 */
	private ISelection _selection;
	private IPartListener2 _partListener;
	
	//used for laying out labels
	protected static final String LINK_LABEL_LAYER_ID = "LINK LABEL LAYER";
	/**
	 * Created in addLinkLabelLayer while the view is built.
	 */
	protected FreeformLayer _linkLabelLayer;
	/**
	 * Created lazily by getLabelLayoutManager.
	 */
	protected GraphLabelLayoutManager _labelLayoutManager = null;
	
	@Override
	public void createPartControl(Composite parent) {
		
		//build the view
		Control control = buildRelationshipsView(parent);
		//context help
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(control, "oracle.eclipse.tools.oer.aler_relationship_view_context");
	    
		//listener for selection changes in the repository browser
		getSite().getWorkbenchWindow().getSelectionService().
				addSelectionListener(OERBrowser.VIEW_ID, _oerBrowserSelectionListener);
		
		// This is the active window's current selection, which may come from any part; it yields
		// an asset only when it is a single-asset browser selection.
		ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
		
		_selection = selection;
		// Nothing is drawn here; the first graph appears when partVisible fires.
		_currentAsset = getAssetEntityFromSelection(selection); //may be null

		//listen for when the relationship view becomes visible
		_partListener = new IPartListener2() {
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
				
				// With no model yet, the shown ID is taken as 0, so any selected asset with a
				// nonzero ID gets drawn.
				long assetBeingViewed = _model == null ? 0 : _model.getSelectedAsset().getID();

				// Nothing is selected, or that asset is already on screen.
				if (_currentAsset == null || _currentAsset.getID() == assetBeingViewed) {
					return;
				}

				ConnectionConfiguration connectionConfiguration = OERPreferences.get().getConnectionConfiguration();
				assert connectionConfiguration != null;
				// While disconnected nothing is drawn, but _currentAsset is kept, so the next
				// visibility event tries again.
				if (connectionConfiguration.getConnectionStatus() != Connection.ConnectionStatus.Connected) {
					return;
				}

				// Builds the model and sets it on the viewer synchronously on the calling thread,
				// with a busy cursor shown meanwhile.
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					
					@Override
					public void run() {
						_model = new RelationshipModel(_currentAsset);
						_relationshipsViewer.setContents(_model);
					}
				});
			}
		};
		// Removed again in dispose.
		getViewSite().getPage().addPartListener(_partListener);
	}
	
	/**
	 * 
	 * @param selection
	 * @return asset entity if valid, else <code>null</code>.
	 */
	private Asset getAssetEntityFromSelection(ISelection selection) {
		
		//only handle valid selections
		if (!(selection instanceof OERBrowserSelection)) {
			return null;
		}
		
		//only single selections
		OERBrowserSelection browserSelection = (OERBrowserSelection) selection;
		assert browserSelection != null;
		// A multi-selection, or an empty one, gives null.
		if (browserSelection.size() != 1) {
			return null;
		}
		
		//okay, we only got one selection, pick it off
		Asset[] array = browserSelection.getAssetEntities();
		// The asset array must also hold exactly one entry.
		if (array.length != 1) {
    		return null;
    	}
		
		// Side effect: every time a single asset is resolved, including from setFocus, the
		// property sheet is updated through OERBrowser.
		OERBrowser.updatePropSheet(getSite(), selection);
		return array[0];
	}


	//selection listener for the repository browser view
	private ISelectionListener _oerBrowserSelectionListener = new ISelectionListener() {

		// Invalid selections and re-selections of the same ID leave the state untouched. A new
		// asset is always recorded, even when hidden, so partVisible can draw it later.
		@Override
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			
			//get the asset entity
			Asset asset = getAssetEntityFromSelection(selection);
			
			//if invalid, do nothing
			if (asset == null) {
				return;
			}
			//if same, do nothing
			if (_currentAsset != null && _currentAsset.getID() == asset.getID()) {
				return;
			}
			
			//remember the new selection and asset
			_selection = selection;
			_currentAsset = asset;
			
			// show the model only when viewer is visible
			if (!getViewSite().getPage().isPartVisible(OERRelationshipsView.this))
				return;
			
			ConnectionConfiguration connectionConfiguration = OERPreferences.get().getConnectionConfiguration();
			assert connectionConfiguration != null;
			
			if (connectionConfiguration.getConnectionStatus() == Connection.ConnectionStatus.Connected) {

				// Same rebuild as partVisible, but without the busy indicator.
				_model = new RelationshipModel(_currentAsset);
				_relationshipsViewer.setContents(_model);
			}
		}
	};
	
	//builds basic graph view
	private Control buildRelationshipsView(Composite parent) {
		
		_relationshipsViewer = new ScrollingGraphicalViewer();
		ScalableFreeformRootEditPart root = new ScalableFreeformRootEditPart();
		_relationshipsViewer.setRootEditPart(root);
		// An edit domain with no editor part; the panning selection tool below is both its default
		// tool and its active tool.
		DefaultEditDomain ed = new DefaultEditDomain(null);
		PanningSelectionTool tool = new PanningSelectionTool();
		ed.setDefaultTool(tool);
		ed.setActiveTool(tool);
		_relationshipsViewer.setEditDomain(ed);
		_relationshipsViewer.createControl(parent);
		// The factory gets this view so edit parts can reach the label layer and layout manager.
		_relationshipsViewer.setEditPartFactory(new AssetModelFactory(this));

		Control control = _relationshipsViewer.getControl();
		assert control instanceof FigureCanvas;
		FigureCanvas figureCanvas = (FigureCanvas) control;
		// Scrolls to the origin so a new view opens at the top-left corner.
		figureCanvas.getViewport().setViewLocation(new Point(0,0));
		figureCanvas.setBackground(ColorConstants.white);
		
		//create a layer for link labels
		addLinkLabelLayer();
		
		return control;
	}
	
	private void addLinkLabelLayer() {
		
		//get the link layer; the label layer is added before it
		Map<?,?> registry = _relationshipsViewer.getEditPartRegistry();
		// The root edit part set in buildRelationshipsView registers the LayerManager under
		// LayerManager.ID, so this must run after setRootEditPart.
		LayerManager layerManager = (LayerManager) registry.get(LayerManager.ID);
		IFigure linksLayer = layerManager.getLayer(LayerConstants.CONNECTION_LAYER);
		//get the parent of that link layer; which is the layer we need to manipulate
		assert linksLayer.getParent() instanceof LayeredPane;
		LayeredPane connectionLayerParent = (LayeredPane) linksLayer.getParent();
		_linkLabelLayer = new FreeformLayer();
		// The label layer goes into the connection layer's parent pane, placed ahead of the
		// connection layer.
		connectionLayerParent.addLayerBefore(
				_linkLabelLayer, 
				LINK_LABEL_LAYER_ID, 
				linksLayer);
	}
	
	public FreeformLayer getLinkLabelLayer() {
		return _linkLabelLayer;
	}
	
	public GraphLabelLayoutManager getLabelLayoutManager() {
		// Built on first request with the false option, then reused.
		if ( null == _labelLayoutManager) {
			_labelLayoutManager = GraphLabelLayoutManagerFactory.getOverviewLabelLayoutManager(
					false);
		}
		return _labelLayoutManager;
	}
	
	public RelationshipModel getRelationshipModel() {
		return _model;
	}
	
	@Override
	public void setFocus() {
		// Re-derives the asset from the stored selection; this can set it to null when the initial
		// selection was not a single browser asset.
		_currentAsset = getAssetEntityFromSelection(_selection);
	}
	
	@Override
	public void dispose() {
		// Both listeners are removed through the site after the part's own disposal.
		super.dispose();
		if (_oerBrowserSelectionListener != null) {
			getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(OERBrowser.VIEW_ID, _oerBrowserSelectionListener);
		}
		getSite().getPage().removePartListener(_partListener);
	}

}
