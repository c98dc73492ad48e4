package com.bea.al.common.views.graph.parts;

import com.bea.al.common.views.graph.IGraphEditor;
import com.bea.al.common.views.graph.figures.IGraphFigure;
import com.bea.al.common.views.graph.model.IGraphElement;
import com.bea.al.common.views.graph.policies.GraphEditPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.Subgraph;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * 
 * Abstract class to represent a node edit part.
 * Takes care of installing an {@link GraphEditPolicy}, using an edit part's model to contribute to the 
 * graph layout, and getting layout data to update positioning and size of the figure.
 * 
 * All Node edit parts should derive from this class.
 *
 */
public abstract class GraphNodeEditPart extends AbstractGraphicalEditPart implements IGraphEditPart
{
    /**
     * Graph element for underlying model
     */
    protected IGraphElement _graphElement;

    /**
     * Used for querying graph properties
     */
    protected IGraphEditor _graphEditor;

    /**
     * Edit policy to install
     */
    protected GraphEditPolicy _editPolicy;

    /**
     * Default constructor
     * @param graphElement structure graph element
     * @param graphEditor
     * @param editPolicy
     */
    protected GraphNodeEditPart( 
    	IGraphElement graphElement, 
    	IGraphEditor graphEditor, 
    	GraphEditPolicy editPolicy
    )
    {
        // Model and editor are required. editPolicy may be null, in which case no policy is
        // installed.
        assert graphElement != null;
        assert graphEditor != null;
        _graphElement = graphElement;
        _graphEditor = graphEditor;
        _editPolicy = editPolicy;
    }

    /**
     * Returns this node part's model.
     * @return this node part's model
     */
    @Override
    public IGraphElement getModel()
    {
        // This returns the element given to the constructor, not GEF's model field, so setModel
        // has no effect on this value.
        return _graphElement;
    }

    /**
     * The GraphEditor.
     * @return graph editor
     */
    public IGraphEditor getGraphEditor()
    {
        return _graphEditor;
    }

    /**
     * GraphFigure of this element.
     * @return the graph figure
     */
    public IGraphFigure getGraphFigure()
    {
        // This cast assumes the figure created by the subclass implements IGraphFigure.
        return ( IGraphFigure) getFigure();
    }

    /**
     * Returns the model children of this node part.
     * The default implementation is an empty ArrayList.
     * @return array list
     */
    protected List getModelChildren()
    {
        // This is a fresh empty list on each call, so by default a node part has no child edit
        // parts.
        return new ArrayList();
    }

    /**
     * Gets the list of source connections from the model.
     * @return the list of source connections
     */
    public abstract List getModelSourceConnections();

    /**
     * Gets the list of target connections from the model.
     * @return the list of target connections
     */
    public abstract List getModelTargetConnections();

    /**
     * Gets a new Node for this node part's figure.
     * @param subgraph to use for parent
     * @return node
     */
    public abstract Node newNodeForEditPart( Subgraph subgraph);

    /**
     * Method that highlights or unhighlights the neighborhood of a part.
     * @param highlightNeighborhood
     */
    public void highlightNeighborhood(
        boolean highlightNeighborhood
    )
    {
        // Loops through each outgoing link and calls the selection state change method
        // on each link and the terminating node. This method is not recursive.
        for ( Object oSourceConnection : getSourceConnections())
        {
            // With assertions off, a connection of another type fails at the cast with
            // ClassCastException.
            assert oSourceConnection instanceof GraphLinkEditPart;
            GraphLinkEditPart sourceConnection = ( GraphLinkEditPart) oSourceConnection;
            // Highlights focus of links
            sourceConnection.sourceSelectionHasChanged( highlightNeighborhood);

            // Retrieves and casts the target of each source connection
            // and highlights it
            EditPart target = sourceConnection.getTarget();
            assert target instanceof GraphNodeEditPart;
            GraphNodeEditPart targetNode = ( GraphNodeEditPart) target;
            // A neighbour the editor reports as adjacent to the selected part is left untouched,
            // so unhighlighting one node does not clear it.
            if ( !_graphEditor.isNeighborOfSelectedPart( 
            	this, 
            	targetNode))
            {
                targetNode.setFigureIsWithinSelectedNeighborhood( highlightNeighborhood);
            }
        }

        // Incoming links are handled too, so both the nodes this part points to and the nodes
        // pointing to it are highlighted.
        for ( Object oTargetConnection : getTargetConnections())
        {
            assert oTargetConnection instanceof GraphLinkEditPart;
            GraphLinkEditPart targetConnection = ( GraphLinkEditPart) oTargetConnection;
            // Highlights focus on links
            targetConnection.targetSelectionHasChanged( highlightNeighborhood);

            // Retrieves and casts the source of each target conn
            // and highlights it
            EditPart source = targetConnection.getSource();
            assert source instanceof GraphNodeEditPart;
            GraphNodeEditPart sourceNode = ( GraphNodeEditPart) source;
            if ( !_graphEditor.isNeighborOfSelectedPart( 
            		this,
            		sourceNode))
            {
                sourceNode.setFigureIsWithinSelectedNeighborhood( highlightNeighborhood);
            }
        }
    }

    /**
     * Sets or removes the focus for this model part.
     * @param hasFocus a boolean indicating the focus state
     */
    public void setFigureFocus( boolean hasFocus)
    {
        getGraphFigure().setFocus(hasFocus);
    }

    /**
     * Sets or removes whether this figure is within the neighborhood of a selected part.
     * @param isNeighbor a boolean indicating the selection state
     */
    public void setFigureIsWithinSelectedNeighborhood( boolean isNeighbor)
    {
        getGraphFigure().setIsWithinSelectedNeighborhood(isNeighbor);
    }

    /**
     * This method is called when the graph tracing property is updated.
     * It also passes the update to the figures of its source connections.
     * @param tracingEnabled boolean indicating whether graph tracing is enabled
     */
    public void graphTracingPropertyUpdated( boolean tracingEnabled)
    {
        // Call the edit part's figure
        getGraphFigure().graphTracingPropertyUpdated( tracingEnabled);

        // Call this method on all source connections
        for ( Object oSourceConnection : getSourceConnections())
        {
            assert oSourceConnection instanceof GraphLinkEditPart;
            GraphLinkEditPart sourceConnection = ( GraphLinkEditPart) oSourceConnection;
            // Only source connections are walked, so each link figure is updated once, by the node
            // it leaves.
            sourceConnection.getGraphFigure().graphTracingPropertyUpdated( tracingEnabled);
        }
    }

    /**
     * This method is called when the label visibility property is updated.
     * It passes the update to the figures of its source connections.
     * @param labelVisible boolean indicating whether the label is visible
     */
    public void labelPropertyUpdated( boolean labelVisible)
    {
        // Do this for each source connection
        for ( Object oSourceConnection : getSourceConnections())
        {
            assert oSourceConnection instanceof GraphLinkEditPart;
            GraphLinkEditPart sourceConnection
            	= ( GraphLinkEditPart) oSourceConnection;
            // As above, each link figure is updated once, by its source node.
            sourceConnection.getGraphFigure().labelPropertyUpdated( labelVisible);
        }
    }

    /**
     * Applies the results from the graph to this node part's figure. Also iterates
     * through this node part's source connections, and applies the same method to them.
     * 
     * @param graph The CompoundDirectedGraph
     * @param map The map of AbstractGraphicalEditParts to the Node graph objects
     */
    public void applyGraphResults( CompoundDirectedGraph graph, Map<AbstractGraphicalEditPart, Object> map)
    {
        // The map must hold a Node for this part from the contribution pass. Otherwise node is
        // null and this throws NullPointerException.
        Node node = ( Node) map.get( this);
        // Layout coordinates become the figure bounds directly. For example, x=10, y=20, width=80,
        // height=30 gives the rectangle (10,20,80,30).
        getFigure().setBounds(
            new Rectangle( node.x, node.y, node.width, node.height));

        // Links are applied after their source node and only through source connections, so each
        // link's routing is set once.
        for ( int i = 0; i < getSourceConnections().size(); i++)
        {
            ( ( GraphLinkEditPart) getSourceConnections().get( i)).applyGraphResults( graph, map);
        }
    }

    /**
     * Installs the selection feedback edit policy, if one was given.
     */
    protected void createEditPolicies()
    {
        // A null policy means no selection feedback policy is installed.
        if ( _editPolicy != null)
        {
            installEditPolicy(
                EditPolicy.SELECTION_FEEDBACK_ROLE,
                _editPolicy
            );
        }
    }
}
