package com.bea.al.common.views.graph.parts;

import com.bea.al.common.views.graph.IGraphEditor;
import com.bea.al.common.views.graph.figures.IGraphFigure;

import java.util.Map;

import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.jface.action.IMenuManager;

/**
 * 
 * This interface uniforms all methods for all IGraph elements to be handled by the
 * {@link IGraphEditor}.
 * See {@link GraphModelPart} for the highest hierarchical part a graphical editor needs 
 * to display. 
 *
 */
public interface IGraphEditPart
{
	/**
	 * Highlight or unhighlight the neighborhood of the edit part.
	 * @param highlightNeighborhood
	 */
    public void highlightNeighborhood( boolean highlightNeighborhood);

    /**
     * Sets whether this figure is within the neighborhood of a selected part.
     * @param isNeighbor boolean indicating the selection state
     */
    public void setFigureIsWithinSelectedNeighborhood( boolean isNeighbor);

    /**
     * Get the graph editor
     * @return graphEditor
     */
    public IGraphEditor getGraphEditor();

    /**
     * Sets or removes the focus for this model part.
     * @param hasFocus a boolean indicating the focus state
     */
    public void setFigureFocus( boolean hasFocus);

    /**
     * This method should return the figure associated with this edit part.
     * @return graphFigure
     */
    public IGraphFigure getGraphFigure();

    /**
     * This method should return the model associated with this edit part.
     * @return model
     */
    public Object getModel();

    /**
     * Apply the results of the graph layout to this part. This should at least
     * give the actual bounds to the figure of the model.
     * @param graph
     * @param map
     */
    public void applyGraphResults( CompoundDirectedGraph graph, Map<AbstractGraphicalEditPart, Object> map);

    /**
     * This method is called when the label visibility property has been
     * updated.
     * @param labelVisible boolean indicating the visibility of the label
     */
    public void labelPropertyUpdated( boolean labelVisible);

    /**
     * Builds the context menu for this edit part.
     * @param menu the menu manager
     */
    public void buildContextMenu( IMenuManager menu);

}
