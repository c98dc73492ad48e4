package com.bea.al.common.views.graph.figures;

import org.eclipse.draw2d.IFigure;

/**
 * Common contract for node and link figures that react to selection, focus, neighbourhood and
 * tracing changes.
 */
public interface IGraphFigure extends IFigure {

	/**
	 * Sets both states at once; setFocus passes the current selection through here.
	 */
	void setSelectedAndFocusState(boolean selected, boolean focus);
	
	/**
	 * Specifies whether this figure has focus, keeping its current selection state.
	 *  
	 * @param hasFocus
	 */
	void setFocus(boolean hasFocus);
	
	/**
	 * Specifies whether this node figure is within the neighborhood of a selected link.
	 * Nodes that are part of a link whose source or target are selected are said to be
	 * within the selected neighborhood of the corresponding link. Nodes within the 
	 * neighborhood of the selected link appear in normal color where as nodes outside 
	 * this neighborhood appear in a lighter shade.
	 * <br>Note: This property does not apply when graph tracing is disabled.  
	 * 
	 * @param isNeighbor
	 */
	void setIsWithinSelectedNeighborhood(boolean isNeighbor);
	/**
	 * @see IGraphFigure#setIsWithinSelectedNeighborhood(boolean)
	 */
	boolean isEnabledAsANeighbor();
	/**
	 * Color configuration override - update figure graphics based on graph tracing
	 * enablement
	 * @param enabled graph tracing enablement
	 */
	void graphTracingPropertyUpdated(boolean enabled);
}
