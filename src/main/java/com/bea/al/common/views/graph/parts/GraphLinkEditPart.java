package com.bea.al.common.views.graph.parts;

import com.bea.al.common.views.graph.IGraphEditor;
import com.bea.al.common.views.graph.figures.GraphLinkFigure;
import com.bea.al.common.views.graph.policies.GraphEditPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.Edge;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.NodeList;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * 
 * Abstract class to represent a link edit part.
 * Takes care of installing an edit policy, using an edit part's model to contribute to the 
 * graph layout, and getting layout data to update the routing of the connection figure.
 * 
 * All Link edit parts should derive from this class.
 *
 */
public abstract class GraphLinkEditPart extends AbstractConnectionEditPart 
	implements IGraphEditPart
{
	// Used for querying graph properties
    protected IGraphEditor _graphEditor;

    // Edit policy to install
    protected GraphEditPolicy _editPolicy;

    /**
     * Default Constructor.
     * @param editor
     * @param editPolicy
     */
    public GraphLinkEditPart( IGraphEditor editor, GraphEditPolicy editPolicy)
    {
        _graphEditor = editor;
        _editPolicy = editPolicy;
    }

    /* (non-Javadoc)
     * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
     */
    protected void createEditPolicies()
    {
        // Install the selection feedback edit policy, if one was given
        if ( _editPolicy != null)
        {
            // This uses the same role key as node parts. Installing another policy under this key
            // replaces this one.
            installEditPolicy(
                EditPolicy.SELECTION_FEEDBACK_ROLE,
                _editPolicy
            );
        }
    }

    /**
     * Applies the results of a graph layout to the components.
     * 
     * @param graph the compound directed graph
     * @param map the map of edit parts to graph elements
     */
    public void applyGraphResults( CompoundDirectedGraph graph, Map map)
    {
        // This needs contributeToGraph to have put this edge in the map first. Otherwise edge is
        // null and reading vNodes throws NullPointerException.
        Edge edge = ( Edge) map.get( this);
        // vNodes are the virtual nodes the layout inserts where an edge spans several ranks. Null
        // means the edge runs directly between its endpoints.
        NodeList nl = edge.vNodes;
        // This cast assumes the connection figure is a PolylineConnection.
        PolylineConnection connection
        	= ( PolylineConnection) getConnectionFigure();
        if ( nl != null)
        {
            // Each virtual node gives two bendpoints, one for each side, so n virtual nodes give
            // 2n bendpoints. For example, 3 virtual nodes give 6.
            List routingConstraintList = new ArrayList();
            for ( int i = 0; i < nl.size(); i++)
            {
                Node node = nl.getNode( i);
                int xNode = node.x;
                int yNode = node.y;
                // A feedback edge runs against the layout direction, so each pair is emitted far
                // side first. Near side first would make the connection zigzag back on itself.
                if ( edge.isFeedback())
                {
                    // In west-to-east layout the node's height is added to x, not y, so height is
                    // its extent along the flow. A node at (100,40) with height 20 gives
                    // (100,40),(120,40), or (120,40),(100,40) for feedback.
                    if ( _graphEditor.isLayoutWestToEast())
                    {
                        routingConstraintList.add( new AbsoluteBendpoint( xNode + node.height, yNode));
                        routingConstraintList.add( new AbsoluteBendpoint( xNode, yNode));
                    }
                    else
                    {
                        routingConstraintList.add( new AbsoluteBendpoint( xNode, yNode + node.height));
                        routingConstraintList.add( new AbsoluteBendpoint( xNode, yNode));
                    }
                }
                else
                {
                    if ( _graphEditor.isLayoutWestToEast())
                    {
                        routingConstraintList.add( new AbsoluteBendpoint( xNode, yNode));
                        routingConstraintList.add( new AbsoluteBendpoint( xNode + node.height, yNode));
                    }
                    else
                    {
                        routingConstraintList.add( new AbsoluteBendpoint( xNode, yNode));
                        routingConstraintList.add( new AbsoluteBendpoint( xNode, yNode + node.height));
                    }
                }
            }
            connection.setRoutingConstraint( routingConstraintList);
        }
        else
        {
            // Clearing the constraint removes bendpoints left from an earlier layout, so a direct
            // edge is drawn straight.
            connection.setRoutingConstraint( Collections.EMPTY_LIST);
        }
    }

    /**
     * Contributes this edit part's model as an edge to the graph layout.
     * 
     * @param graph the graph
     * @param map the map of edit parts to graph elements
     */
    public void contributeToGraph(
        CompoundDirectedGraph graph, 
        Map<AbstractGraphicalEditPart, Object> map
    )
    {
        // Endpoints are resolved through the map, so their nodes must be contributed before any
        // edge. A missing entry yields a null endpoint in the Edge.
        Node sourceNode = ( Node) map.get( getSource());
        Node targetNode = ( Node) map.get( getTarget());
        Edge spec = new Edge( this, sourceNode, targetNode);
        // These are Draw2d layout hints. Weight biases the layout toward keeping this edge
        // straight, and width sets the space it reserves.
        spec.weight = 2;
        spec.width = 2;
        graph.edges.add( spec);
        // This map entry is how applyGraphResults later finds this edge.
        map.put( this, spec);
    }

    /**
     * The graph editor.
     * @return graph editor
     */
    public IGraphEditor getGraphEditor()
    {
        return _graphEditor;
    }

    /**
     * The graph figure for this element.
     * @return figure
     */
    public GraphLinkFigure getGraphFigure()
    {
        // This cast assumes the figure is a GraphLinkFigure. Anything else throws
        // ClassCastException.
        return ( GraphLinkFigure) getFigure();
    }

    /**
     * Highlights or unhighlights the figure neighborhood.
     * @param highlightNeighborhood
     */
    public void highlightNeighborhood(
        boolean highlightNeighborhood
    )
    {
    	EditPart part = getTarget();
    	// An endpoint the editor reports as a neighbour of the selected part is left untouched, so
    	// turning highlighting off here does not clear it.
    	assert part instanceof GraphNodeEditPart;
        if ( !_graphEditor.isNeighborOfSelectedPart( 
        	this, 
        	( GraphNodeEditPart) part))
        {
            GraphNodeEditPart target = ( GraphNodeEditPart) part;
            target.setFigureIsWithinSelectedNeighborhood( highlightNeighborhood);
        }
        part = getSource();
        assert part instanceof GraphNodeEditPart;
        if ( !_graphEditor.isNeighborOfSelectedPart( 
        	this, 
        	( GraphNodeEditPart) part))
        {
            GraphNodeEditPart source = ( GraphNodeEditPart) part;
            source.setFigureIsWithinSelectedNeighborhood( highlightNeighborhood);
        }
    }

    /**
     * Sets or removes the focus for this model part.
     * @param hasFocus boolean indicating the focus state
     */
    public void setFigureFocus( boolean hasFocus)
    {
        getGraphFigure().setFocus( hasFocus);
    }

    /**
     * Sets or removes whether this figure is within the neighborhood of a selected part.
     * @param isNeighbor boolean indicating the selection state
     */
    public void setFigureIsWithinSelectedNeighborhood( boolean isNeighbor)
    {
        getGraphFigure().setIsWithinSelectedNeighborhood( isNeighbor);
    }

    /**
     * Called when the label visibility property is updated; does nothing for links.
     * @param labelVisible boolean indicating the visibility of the label
     */
    public void labelPropertyUpdated( boolean labelVisible)
    {
    	
    }
    
    /**
     * Method that is notified when the source selection state has changed.
     * 
     * @param isSelected boolean indicating the selection state
     */
    public void sourceSelectionHasChanged( boolean isSelected)
    {
        getGraphFigure().sourceSelectionHasChanged( isSelected);
    }

    /**
     * Method that is notified when the target selection state has changed.
     * @param isSelected boolean indicating the selection state
     */
    public void targetSelectionHasChanged( boolean isSelected)
    {
        getGraphFigure().targetSelectionHasChanged( isSelected);
    }
}
