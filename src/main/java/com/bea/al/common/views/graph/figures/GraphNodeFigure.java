/*
 * Shows a graph node as an icon with its text below, swapping between the normal icon and a dimmed
 * copy under graph tracing, and painting a highlight behind the text while selected. Selection,
 * focus, neighbourhood and tracing updates each store a flag and re-apply one rule: the full icon
 * shows unless tracing is on and the node is neither selected nor in a selected neighbourhood.
 */
package com.bea.al.common.views.graph.figures;

import com.bea.al.common.views.graph.util.GraphEditorUtil;

import oracle.eclipse.tools.oer.ui.Activator;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class GraphNodeFigure extends Label implements IGraphFigure {

	protected boolean _hasFocus = false;
	protected boolean _isSelected = false;
	protected boolean _isNeighborSelected = false;
	/**
	 * Kept in step with _image; rebuilt whenever the icon changes, so switching is just a setIcon
	 * call.
	 */
	protected Image _dimmedImage = null;

	protected Image _image = null;
	protected boolean _tracingEnabled;

	
	public GraphNodeFigure(Image image, String label,
			boolean isGraphTracingActive) {
		super();

		assert(image != null);

		_image = image;
		_tracingEnabled = isGraphTracingActive;
		_dimmedImage = Activator.convertImageToDimmed(_image);

		setText(label);
		_isNeighborSelected = false;
		
		if (_tracingEnabled) {
			setIcon(_dimmedImage);
		} else {
			setIcon(image);
		}
		
		setOpaque(false);
		setTextPlacement(SOUTH);
		setBackgroundColor(GraphEditorUtil.SELECTED_BACKGROUND_COLOR);
		setForegroundColor(GraphEditorUtil.NON_NAVIGABLE_NODE_COLOR);
	}
	
	public void changeImageIcon(Image image) {
		_image = image;
		_dimmedImage = Activator.convertImageToDimmed(_image);
		if (!_isSelected && !_isNeighborSelected && _tracingEnabled) {
			setIcon(_dimmedImage);
		} else {
			setIcon(image);
		}
	}

	/**
	 * Text bounds grown by 2 pixels on top and left, moved into parent coordinates and clipped to
	 * the figure bounds so the highlight stays inside the node.
	 */
	private Rectangle getSelectionRectangle() {
		Rectangle r = getTextBounds();
		r.expand(new Insets(2, 2, 0, 0));
		translateToParent(r);
		r.intersect(getBounds());
		return r;
	}

	@Override
	protected void paintFigure(Graphics g) {
		// The highlight is filled before super.paintFigure so the icon and text draw on top of it;
		// focused uses the selected colours, unfocused a lighter background with black text.
		if (_isSelected) {
			Color background, foreground;
			Rectangle r = getSelectionRectangle();

			if (_hasFocus) {
				g.pushState();
				g.setXORMode(true);
				// Shrinking by one pixel keeps the focus outline inside the right and bottom edges
				// of the rectangle.
				g.drawFocus(r.resize(-1, -1));
				g.popState();
				background = GraphEditorUtil.SELECTED_BACKGROUND_COLOR;
				foreground = GraphEditorUtil.SELECTED_FOREGROUND_COLOR;
			} else {
				background = GraphEditorUtil.SELECTED_BACKGROUND_WOUT_FOCUS_COLOR;
				foreground = ColorConstants.black;
			}
			g.setBackgroundColor(background);
			g.fillRectangle(r);
			g.setForegroundColor(foreground);
		}

		super.paintFigure(g);
	}

	public void setFocus(boolean hasFocus) {
		setSelectedAndFocusState(_isSelected, hasFocus);
	}
	
	public void setSelectedAndFocusState(boolean selected, boolean focus) {
		_isSelected = selected;
		_hasFocus = focus;
		
		if (!_isSelected && !_isNeighborSelected && _tracingEnabled) {
			setIcon(_dimmedImage);
		}
		else {
			setIcon(_image);
		}		
		repaint();
	}

	public void setIsWithinSelectedNeighborhood(boolean isNeighbor) {
		_isNeighborSelected = isNeighbor;

		// A selected node always shows the full icon, so only the flag is stored; it takes effect
		// on deselection.
		if (_isSelected) {
			return;
		}

		// enable or disable the image icon
		if (!_isNeighborSelected && _tracingEnabled) {
			setIcon(_dimmedImage);
		} else {
			setIcon(_image);
		}
	}

	public boolean isEnabledAsANeighbor() {
		return _isNeighborSelected;
	}

	public void graphTracingPropertyUpdated(boolean enabled) {
		_tracingEnabled = enabled;
		// Re-applies the icon rule with the new tracing flag by reusing the neighbourhood method.
		setIsWithinSelectedNeighborhood(_isNeighborSelected);
	}
}
