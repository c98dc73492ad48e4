package com.bea.al.common.views.graph.parts;

import java.util.Map;

import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * 
 * Interface describing the contributions of a class to a graph layout.
 * See {@link GraphEditorElementContributer}.
 *
 */
public interface IGraphElementContributer
{
    /**
     * Contributes model elements to the graph.
     * 
     * @param graph
     *            the containing graph.
     * @param map
     *            map that keeps track of which graph elements correspond to which
     *            edit parts.
     */
    public void contributeNodesToGraph(
        CompoundDirectedGraph graph, 
        Map<AbstractGraphicalEditPart, Object> map
    );
    
    /**
     * Contributes model edges to the graph.
     * Normally called after the nodes have been contributed to the graph 		
     * @param graph the containing graph.
     * @param map map that keeps track of which graph elements correspond to
     *            which edit parts.
     */
    public void contributeEdgesToGraph(
        CompoundDirectedGraph graph,
        Map<AbstractGraphicalEditPart, Object> map
    );
}
