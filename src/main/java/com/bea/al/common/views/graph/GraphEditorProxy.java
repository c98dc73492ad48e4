/*
 * Abstract base for a graph editor built around a GEF scrolling viewer, which the constructor
 * creates with a zoomable freeform root and a reveal that scrolls as little as possible. It holds
 * the layout direction and the tracing and label-display flags. The tracing and label setters pass
 * each change to the model edit part and then refresh the toolbar, so setToolbarPane must be
 * called before them. The label layout manager is built lazily for the current direction and
 * dropped when the direction toggles. Subclasses supply the viewer contents, a default image file
 * name and deselection handling.
 */
package com.bea.al.common.views.graph;

import com.bea.al.common.views.graph.figures.IGraphLinkFigure;
import com.bea.al.common.views.graph.layout.GraphLabelLayoutManager;
import com.bea.al.common.views.graph.layout.GraphLabelLayoutManagerFactory;
import com.bea.al.common.views.graph.parts.GraphLinkEditPart;
import com.bea.al.common.views.graph.parts.GraphNodeEditPart;
import com.bea.al.common.views.graph.parts.IGraphEditPart;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Composite;

/**
 * 图形化编辑器代理类.
 */
public abstract class GraphEditorProxy implements IGraphEditor {
    /**
     * 图形化视图部件.
     */
    protected ScrollingGraphicalViewer _viewer;

    /**
     * 图形化视图的连线标签图层.
     */
    protected FreeformLayer _linkLabelLayer;

    /**
     * 连线标签图层的id.
     */
    protected static final String LINK_LABEL_LAYER_ID = "LINK LABEL LAYER";

    /**
     * 布局方向.
     */
    protected boolean _isWestToEastLayout;

    /**
     * The tool bar.
     */
    protected GraphEditorToolbarPane _toolBarPane;

    /**
     * 是否追踪.
     */
    protected boolean _tracingEnabled;

    /**
     * 是否显示标签.
     */
    protected boolean _showLabel;

    /**
     * 标签布局策略.
     */
    protected GraphLabelLayoutManager _labelLayoutManager;

    /**
     * 构造函数.
     * @param parent the parent
     */
    public GraphEditorProxy(Composite parent) {
        // Defaults are west-to-east layout with tracing and labels off; the label layout manager
        // stays null until getLabelLayoutManager first builds it.
        this._isWestToEastLayout = true;
        this._tracingEnabled = false;
        this._showLabel = false;
        this._labelLayoutManager = null;

        // Checked only when the JVM runs with assertions enabled.
        assert parent != null;

        // The viewer is created inside the constructor, so a subclass override of
        // createGraphicalViewer runs before that subclass's own fields are initialised.
        this._viewer = createGraphicalViewer(parent);
    }

    /**
     * 设置工具栏.
     * @param pane 工具栏
     */
    public void setToolbarPane(GraphEditorToolbarPane pane) {
        // The pane must be set before setCurrentZoomLevel, setTracingEnabled or setLabelDisplayed
        // runs, because they call it without a null check.
        assert pane != null;
        _toolBarPane = pane;
    }

    /**
     * 是否横向布局.
     * @return  true，横向
     */
    public boolean isLayoutWestToEast() {
        return _isWestToEastLayout;
    }

    /**
     * 切换布局方向.
     */
    public void toggleLayoutDirection() {
        _isWestToEastLayout = !_isWestToEastLayout;
        // Clearing the cached manager makes the next getLabelLayoutManager build one for the new
        // direction, and resetting the contents rebuilds the edit parts so the new direction takes
        // effect.
        _labelLayoutManager = null;
        getGraphViewer().setContents(getGraphicalViewerContents());
    }

    /**
     * 创建图形化视图部件.
     * @param parent the parent composite
     * @return {@link ScrollingGraphicalViewer}
     */
    protected ScrollingGraphicalViewer createGraphicalViewer(Composite parent) {
        // Anonymous subclass whose only change is its reveal behaviour.
        ScrollingGraphicalViewer viewer = new ScrollingGraphicalViewer() {
            public void reveal(EditPart part) {

                /*
                 * Reveal is different from the default implementation in GEF in that instead of placing the part in the
                 * center, the part is revealed in the nearest corner so that only the minimal scrolling is necessary.
                 */

                Viewport port = getFigureCanvas().getViewport();

                IFigure partFigure = ((GraphicalEditPart) part).getFigure();
                Rectangle partBounds;
                // For a link the bounds are the box around its points. For example, points
                // (10,40), (30,20) and (25,50) give x from 10 to 30 and y from 20 to 50, so the
                // box is Rectangle(10,20,20,30).
                if (partFigure instanceof IGraphLinkFigure) {
                    PointList ptList = ((IGraphLinkFigure) partFigure).getPoints();
                    Point linkMinPt = ptList.getFirstPoint();
                    // Min and max start at the first point, so the loop begins at index 1.
                    int link_min_x = linkMinPt.x, link_min_y = linkMinPt.y;
                    int link_max_x = linkMinPt.x, link_max_y = linkMinPt.y;
                    for (int i = 1; i < ptList.size(); i++) {
                        Point pt = ptList.getPoint(i);
                        link_min_x = Math.min(link_min_x, pt.x);
                        link_min_y = Math.min(link_min_y, pt.y);
                        link_max_x = Math.max(link_max_x, pt.x);
                        link_max_y = Math.max(link_max_y, pt.y);
                    }

                    partBounds = new Rectangle(link_min_x, link_min_y, link_max_x - link_min_x, link_max_y - link_min_y);
                } else {
                    // A copy is taken so the translation and expansion below leave the figure's
                    // own bounds untouched.
                    partBounds = partFigure.getBounds().getCopy();
                }

                // Translating through each ancestor up to the viewport puts the bounds in the same
                // coordinates as the viewport's view location.
                IFigure parent = partFigure.getParent();
                while (parent != null && parent != port) {
                    //For scrolling purposes only. GEF related code. Do not change
                    parent.translateToParent(partBounds);
                    parent = parent.getParent();
                }

                // Adds a 5-pixel margin on every side, so width and height each grow by 10.
                partBounds.expand(5, 5);

                Dimension portSize = port.getClientArea().getSize();
                Point topLeft = partBounds.getTopLeft();
                Point bottomRight = partBounds.getBottomRight();
                // bottomAligned is the view location that would put the part's bottom-right corner
                // at the viewport's bottom-right corner.
                Point bottomAligned = bottomRight.translate(portSize.getNegated());
                Point newLocation = new Point();

                // Each axis clamps the current view location between topLeft and bottomAligned.
                // For example, with port width 100, part x from 50 to 120 and view x 0,
                // bottomAligned.x is 20, so the view moves to 20 and the right edge becomes
                // visible. With view x already 30, the result is 30 and the view does not move. A
                // part wider than the port swaps the bounds so that it fills the port.
                if (portSize.width < partBounds.width) {
                    newLocation.x = Math.min(bottomAligned.x, Math.max(topLeft.x, port.getViewLocation().x));
                } else {
                    newLocation.x = Math.min(topLeft.x, Math.max(bottomAligned.x, port.getViewLocation().x));
                }
                // Same clamping as the horizontal case, applied to the vertical axis.
                if (portSize.height < partBounds.height) {
                    newLocation.y = Math.min(bottomAligned.y, Math.max(topLeft.y, port.getViewLocation().y));
                } else {
                    newLocation.y = Math.min(topLeft.y, Math.max(bottomAligned.y, port.getViewLocation().y));
                }

                // Scrolls in animated steps rather than jumping straight to the new location.
                getFigureCanvas().scrollSmoothTo(newLocation.x, newLocation.y);
            }
        };

        // getZoomLevel casts the root to this type to reach its ZoomManager, so the root must stay
        // a ScalableFreeformRootEditPart.
        viewer.setRootEditPart(new ScalableFreeformRootEditPart());
        viewer.createControl(parent);

        return viewer;
    }

    /**
     * @param selectedPart  part
     * @param editPart  the part tested as a neighbour
     * @return 是否为已选中部件的相邻部件
     */
    public boolean isNeighborOfSelectedPart(AbstractGraphicalEditPart selectedPart, AbstractGraphicalEditPart editPart) {
        // A selected link counts only when editPart is a node at one of its ends. A selected node
        // counts when editPart is one of its links or the node at the other end of one of them.
        // selectedPart itself is skipped if it is selected.
        for (Object obj : _viewer.getSelectedEditParts()) {
            // A selected selectedPart is ignored, so a part is never counted as its own
            // neighbour's reason.
            if (obj == selectedPart) {
                continue;
            }

            // A link is never treated as a neighbour of another selected link.
            if (obj instanceof GraphLinkEditPart) {
                if (editPart instanceof GraphLinkEditPart) {
                    continue;
                }

                GraphLinkEditPart link = (GraphLinkEditPart) obj;
                if (link.getSource() == editPart || link.getTarget() == editPart) {
                    return true;
                }
            } else if (obj instanceof GraphNodeEditPart) {
                GraphNodeEditPart node = (GraphNodeEditPart) obj;
                // For outgoing links, editPart matches either the link itself or the node at its
                // target end.
                for (Object child : node.getSourceConnections()) {
                    assert child instanceof GraphLinkEditPart;
                    GraphLinkEditPart link = (GraphLinkEditPart) child;
                    if (link == editPart || link.getTarget() == editPart) {
                        return true;
                    }
                }

                // For incoming links, editPart matches either the link itself or the node at its
                // source end.
                for (Object child : node.getTargetConnections()) {
                    assert child instanceof GraphLinkEditPart;
                    GraphLinkEditPart link = (GraphLinkEditPart) child;
                    if (link == editPart || link.getSource() == editPart) {
                        return true;
                    }
                }
            }
        }

        // Also reached when nothing is selected.
        return false;
    }

    /**
     * 增加连线标签层.
     */
    public final void addLinkLabelLayer() {
        // The root edit part registers the LayerManager under its ID, so this works only after the
        // viewer's root has been set.
        LayerManager layerManager = (LayerManager) _viewer.getEditPartRegistry().get(LayerManager.ID);
        IFigure layer = layerManager.getLayer(LayerConstants.CONNECTION_LAYER);
        assert layer.getParent() instanceof LayeredPane;
        LayeredPane layeredPane = (LayeredPane) layer.getParent();
        _linkLabelLayer = new FreeformLayer();
        // Inserting the new layer before the connection layer places it below the connections in
        // the pane's painting order. The new layer is keyed by LINK_LABEL_LAYER_ID.
        layeredPane.addLayerBefore(_linkLabelLayer, LINK_LABEL_LAYER_ID, layer);
    }

    /**
     * 获取连线标签层.
     * @return {@link FreeformLayer}
     */
    public FreeformLayer getLinkLabelLayer() {
        // Null until addLinkLabelLayer has been called.
        return _linkLabelLayer;
    }

    /**
     * 设置当前缩放等级.
     * @param zoomLevel zoomLeve
     */
    public void setCurrentZoomLevel(String zoomLevel) {
        // Only updates what the toolbar shows; the viewer's zoom is not changed here.
        _toolBarPane.setCurrentZoomLevel(zoomLevel);
    }

    /**
     * 获取缩放等级.
     * @return 放大等级
     */
    public String getZoomLevel() {
        // Reads the zoom from the root's ZoomManager, relying on the root set in
        // createGraphicalViewer.
        ZoomManager mgr = ((ScalableFreeformRootEditPart) _viewer.getRootEditPart()).getZoomManager();
        return mgr.getZoomAsText();
    }

    /**
     * 设置是否开启追踪.
     * @param tracingEnabled 是否开启
     */
    public void setTracingEnabled(boolean tracingEnabled) {
        // Without a model edit part the call does nothing: the flag keeps its old value and the
        // toolbar is not touched.
        if (getModelEditPart() == null) {
            return;
        }

        this._tracingEnabled = tracingEnabled;
        getModelEditPart().graphTracingPropertyUpdated(_tracingEnabled);
        // The toolbar is refreshed last, so its items reflect the flag that was just stored.
        _toolBarPane.updateToolItems();
    }

    /**
     * 是否开启追踪.
     * @return 是否已开启追踪
     */
    public boolean isTracingEnabled() {
        return _tracingEnabled;
    }

    /**
     * 是否显示标签.
     * @return  是否显示标签
     */
    public boolean isShowLinkLabelEnabled() {
        return _showLabel;
    }

    /**
     * 设置是否显示标签.
     * @param labelDisplayed 是否显示
     */
    public void setLabelDisplayed(boolean labelDisplayed) {
        // As with tracing, nothing changes while there is no model edit part.
        if (getModelEditPart() == null) {
            return;
        }

        this._showLabel = labelDisplayed;
        getModelEditPart().labelPropertyUpdated(labelDisplayed);
        _toolBarPane.updateToolItems();
    }

    /**
     * 取消选择时调用.
     * @param part 被取消选择的部件
     */
    public abstract void deselectionOccurred(IGraphEditPart part);

    /**
     * 获取默认的图片文件名.
     * @return 名字
     */
    public abstract String getDefaultImageFileName();

    /**
     * 获取图形化视图的内容.
     * @return 内容
     */
    public abstract Object getGraphicalViewerContents();

    /**
     * 获取图形化视图部件.
     * @return {@link ScrollingGraphicalViewer}
     */
    public ScrollingGraphicalViewer getGraphViewer() {
        return _viewer;
    }

    /**
     * 得到标签的布局管理.
     * @return {@link GraphLabelLayoutManager}
     */
    public GraphLabelLayoutManager getLabelLayoutManager() {
        // The manager is built once per direction and reused until toggleLayoutDirection clears
        // it.
        if (_labelLayoutManager == null) {
            _labelLayoutManager = GraphLabelLayoutManagerFactory.getOverviewLabelLayoutManager(_isWestToEastLayout);
        }

        return _labelLayoutManager;
    }

    /**
     * 获取打印动作.
     * @return {@link Action}
     */
    public Action getPrintAction() {
        // The base editor offers no print action, so callers must handle a null result.
        return null;
    }
}
