package com.bea.al.common.views.graph.figures;

import org.eclipse.draw2d.geometry.PointList;

/**
 * Link figure that also tracks the selection of its two end nodes.
 */
public interface IGraphLinkFigure extends IGraphFigure {
	/**
	 * Move this link to highlighted mode if its source is selected, or to
	 * normal mode if selection was removed.
	 * 
	 * @param isSelected
	 *            <code>true</code> to mark the source as selected,
	 *            <code>false</code> to mark it unselected.
	 */
	void sourceSelectionHasChanged(boolean isSelected);
	
	/**
	 * Move this link to highlighted mode if its target is selected, or to
	 * normal mode if selection was removed.
	 * 
	 * @param isSelected
	 *            <code>true</code> to mark the target as selected,
	 *            <code>false</code> to mark it unselected.
	 */
	void targetSelectionHasChanged(boolean isSelected);
	
	/**
	 * Route points of the link; the first point gates label layout, and the last limits the
	 * selected label's width.
	 */
	PointList getPoints();
}
