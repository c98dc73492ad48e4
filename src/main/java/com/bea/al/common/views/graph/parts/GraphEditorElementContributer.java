package com.bea.al.common.views.graph.parts;

import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.Subgraph;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * Element Contributor used by the {@link com.bea.al.common.views.graph.IGraphEditor}
 * to contribute the top level nodes and edges to the graph.
 *
 */
public class GraphEditorElementContributer implements IGraphElementContributer
{
	// Default padding
    protected static final Insets PADDING = new Insets( 8, 6, 8, 6 );
    // Default inner padding
    protected static final Insets INNER_PADDING = new Insets( 0 );

    // Used to contribute elements to the graph
    private AbstractGraphicalEditPart _editPartElementContributer;

    /**
     * Default constructor.
     * 
     * @param editPartElementContributer
     */
    public GraphEditorElementContributer( 
    	AbstractGraphicalEditPart editPartElementContributer
    )
    {
        assert editPartElementContributer != null;
        _editPartElementContributer = editPartElementContributer;
    }

    /* (non-Javadoc)
     * @see com.bea.al.common.views.graph.parts.IGraphElementContributer#contributeNodesToGraph(org.eclipse.draw2d.graph.CompoundDirectedGraph, java.util.Map)
     */
    public void contributeNodesToGraph( 
    	CompoundDirectedGraph graph, 
    	Map<AbstractGraphicalEditPart, Object> map
    )
    {
        // Create subgraph and set its properties
        Subgraph sub = new Subgraph( this, null );
        sub.outgoingOffset = 5;
        sub.incomingOffset = 5;
        sub.innerPadding = INNER_PADDING;
        sub.setPadding( PADDING );

        // Add subgraph to graph and add it to map
        map.put( _editPartElementContributer, sub );
        graph.nodes.add( sub );

        // Create nodes for the children of this subgraph and add them to the graph
        List childrenList = _editPartElementContributer.getChildren();
        for ( int i = 0; i < childrenList.size(); i++)
        {
            Object childPart = childrenList.get( i);
            // Children that are not GraphNodeEditPart get no node and no map entry, so links to
            // them resolve to null.
            if ( childPart instanceof GraphNodeEditPart)
            {
                GraphNodeEditPart child = ( GraphNodeEditPart) childPart;
                // Every child node gets this subgraph as parent, so all top-level nodes are laid
                // out inside one subgraph.
                Node childNode = child.newNodeForEditPart( sub);
                map.put( child, childNode);
                graph.nodes.add( childNode);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.bea.al.common.views.graph.parts.IGraphElementContributer#contributeEdgesToGraph(org.eclipse.draw2d.graph.CompoundDirectedGraph, java.util.Map)
     */
    public void contributeEdgesToGraph( 
    	CompoundDirectedGraph graph, 
    	Map<AbstractGraphicalEditPart, Object> map
    )
    {
        // Call this only after contributeNodesToGraph, because each link looks up its endpoint
        // nodes in the map.
        List childrenList = _editPartElementContributer.getChildren();
        for ( int i = 0; i < childrenList.size(); i++)
        {
            Object oChildPart = childrenList.get( i);
            if ( oChildPart instanceof GraphNodeEditPart)
            {
                GraphNodeEditPart childNodePart = ( GraphNodeEditPart) oChildPart;

                // Add edges of this child
                List sourceConnections = childNodePart.getSourceConnections();
                for ( int j = 0; j < sourceConnections.size(); j++)
                {
                    // This cast assumes every source connection is a GraphLinkEditPart. Anything
                    // else throws ClassCastException.
                    GraphLinkEditPart link
                    	= ( GraphLinkEditPart) sourceConnections.get( j);
                    link.contributeToGraph( graph, map);
                }
            }
        }
    }
}
