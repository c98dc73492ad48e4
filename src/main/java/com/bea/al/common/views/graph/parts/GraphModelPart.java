package com.bea.al.common.views.graph.parts;

import com.bea.al.common.views.graph.IGraphEditor;
import com.bea.al.common.views.graph.layout.GraphLayoutManager;

import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.SnapFeedbackPolicy;

/**
 * 
 * Top level element for the {@link IGraphEditor}.
 * Its figure uses a {@link GraphLayoutManager} to lay out the child node parts.
 *
 */
public abstract class GraphModelPart extends AbstractGraphicalEditPart
{
    // The main graph figure
    protected Figure _figure = null;
    // Reference to graph editor
    protected final IGraphEditor _graphEditor;

    /**
     * MainGraphFigure Class.
     */
    public static class MainGraphFigure extends Figure
    {
        /**
         * Default Constructor
         */
        private MainGraphFigure()
        {
            setBackgroundColor( ColorConstants.white);
            setOpaque( true);
            // These are the bounds before any layout: a 500 by 500 area at the origin.
            setBounds( new Rectangle( new Point( 0, 0), new Dimension( 500, 500)));
        }
    }

    /**
     * Default constructor.
     * 
     * @param graphEditor
     */
    public GraphModelPart( IGraphEditor graphEditor)
    {
        assert graphEditor != null;
        _graphEditor = graphEditor;
    }

    /**
     * Creates a SnapFeedBackPolicy for this element.
     */
    protected void createEditPolicies()
    {
        installEditPolicy( "Snap Feedback", new SnapFeedbackPolicy());
    }

    /**
     * The contributer that adds this part's nodes and edges to the graph.
     * @return the graph element contributer
     */
    public abstract IGraphElementContributer getGraphElementContributer();
    
    /**
     * Returns a MainGraphFigure and sets its layout manager
     * to a GraphlayoutManager.
     * @return _figure
     */
    protected IFigure createFigure()
    {
        // The figure is cached, so repeated calls return the same instance and do not build a
        // second layout manager.
        if ( _figure == null)
        {
            _figure = new MainGraphFigure();
            _figure.setLayoutManager( new GraphLayoutManager( this, _graphEditor));
        }
        return _figure;
    }

    /**
     * This part is never selectable.
     * @return false to indicate that this is not a selectable element
     */
    public boolean isSelectable()
    {
        // The top-level part is never selectable, so selection and neighbourhood highlighting only
        // ever involve node and link parts.
        return false;
    }

    /**
     * Apply the graph results to this model part. This is for the top level model part only, and
     * resets the label layout manager of the graph editor first.
     * 
     * @param graph The CompoundDirectedGraph
     * @param map The map of AbstractGraphicalEditParts to the Node graph objects
     */
    public void applyGraphResults(
        CompoundDirectedGraph graph, 
        Map<AbstractGraphicalEditPart, Object> map
    ) 
    {
        // The reset happens before any child applies its results. Keep it first so the pass starts
        // from a cleared label layout.
        _graphEditor.getLabelLayoutManager().reset();
        List children = getChildren();
        for ( int i = 0; i < children.size(); i++)
        {
            Object child = children.get( i);
            // Children that are not GraphNodeEditPart are skipped here. The two property methods
            // below cast every child, so such a child makes them throw.
            if ( child instanceof GraphNodeEditPart)
            {
                ( ( GraphNodeEditPart) child).applyGraphResults( graph, map);
            }
        }
    }

    /**
     * Called when the graph tracing property of the graph is toggled on or off.
     * 
     * @param tracingEnabled the graph tracing flag
     */
    public void graphTracingPropertyUpdated( boolean tracingEnabled)
    {
        List children = getChildren();
        for ( int i = 0; i < children.size(); i++)
        {
            Object child = children.get( i);
            // With assertions off, a non-node child fails at the cast below with
            // ClassCastException.
            assert child instanceof GraphNodeEditPart;
            ( ( GraphNodeEditPart) child).graphTracingPropertyUpdated( tracingEnabled);
        }
    }

    /**
     * Called when the "show label" property of the graph is toggled on or off.
     * 
     * @param labelVisible the visible flag
     */
    public void labelPropertyUpdated( boolean labelVisible)
    {
        List children = getChildren();
        for ( int i = 0; i < children.size(); i++)
        {
            Object child = children.get( i);
            assert child instanceof GraphNodeEditPart;
            ( ( GraphNodeEditPart) child).labelPropertyUpdated( labelVisible);
        }
        // invalidate then validate makes the layout manager run again immediately, so label
        // visibility changes take effect in positions at once.
        getFigure().invalidate();
        getFigure().validate();
    }

    /**
     * Determines whether the model from which child EditParts will be populated
     * is ready.
     * @return true if the model is ready
     */
    public abstract boolean isModelReady();
}
