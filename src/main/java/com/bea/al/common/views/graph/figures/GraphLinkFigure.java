/*
 * Draws a graph link as a bendpoint-routed polyline with an arrowhead and an optional clickable
 * text label, and recolours it as the link and its two end nodes are selected or deselected. The
 * owning edit part and editor push state in through the selection, focus, source/target and
 * property-update methods; each stores a flag, then recomputes colour, line width, arrow size or
 * label look. Colour choice for an unselected link lives in updateLinkColor. The label sits on the
 * editor's link label layer and is placed by the editor's label layout manager each time the
 * figure moves.
 */
package com.bea.al.common.views.graph.figures;

import com.bea.al.common.views.graph.IGraphEditor;
import com.bea.al.common.views.graph.layout.GraphLabelLayoutManager;
import com.bea.al.common.views.graph.parts.GraphLinkEditPart;
import com.bea.al.common.views.graph.util.GraphEditorUtil;

import java.util.List;

import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class GraphLinkFigure extends PolylineConnection implements IGraphLinkFigure {

	/**
	 * Foreground used when no link colour is given; under tracing it is also shown once the source
	 * end is selected.
	 */
	protected static final Color DEFAULT_OVERVIEW_FWD_COLOR = 
		new Color(null, 48, 99, 147);

	/**
	 * Shown under tracing when only the target end is selected.
	 */
	protected static final Color INCOMING_LINK_COLOR = new Color(null, 40, 152,
			96);

	protected final IGraphEditor _graphEditor;
	protected Label _label = null;
	/**
	 * Bounds last returned by the label layout manager; they stay empty until the first move lays
	 * the label out, and setLabelState reuses their position.
	 */
	protected Rectangle _labelBounds = new Rectangle(0, 0, 0, 0);
	protected final Color _defaultFgColor;
	protected boolean _isSelected;

	/**
	 * Set by sourceSelectionHasChanged and targetSelectionHasChanged; they drive colour and
	 * isEnabledAsANeighbor.
	 */
	protected boolean _sourceSelected;
	protected boolean _targetSelected;

	private PolygonDecoration _targetDecoration = new PolygonDecoration();
	protected boolean _tracingEnabled;
	protected boolean _showLabel;
	protected final GraphLinkEditPart _linkEditPart;

	/**
	 * Constructor. 
	 * @param graphEditor Graph Editor
	 * @param linkEditPart link parent for this figure
	 * @param graphTracingEnabled is graph tracing enabled 
	 * @param showLabels enable link labels
	 * @param linkColor optional link color
	 * @param label optional link label text
	 */
	public GraphLinkFigure(IGraphEditor graphEditor, 
			               GraphLinkEditPart linkEditPart,
			               boolean graphTracingEnabled,
			               boolean showLabels,
			               Color linkColor,
			               String label) {
		super();
		
		if(linkEditPart == null) {
			throw new IllegalArgumentException("Link part is null");
		}

		_graphEditor = graphEditor;

		_linkEditPart = linkEditPart;
		_tracingEnabled = graphTracingEnabled;
		_showLabel = showLabels;

		setTargetDecoration(_targetDecoration);
		setConnectionRouter(new BendpointConnectionRouter());
		
		_defaultFgColor = (linkColor != null) ?
					linkColor : DEFAULT_OVERVIEW_FWD_COLOR;

		// The label is created before the first setForegroundColor call so the override below
		// colours the label text as well.
		if(label != null) {
			addLabel(label);
		}
		
		// Under tracing a link starts light gray until one of its end nodes is selected.
		if(_tracingEnabled) {
			setForegroundColor(ColorConstants.lightGray);
		}
		else {
			setForegroundColor(_defaultFgColor);
		}
		addFigureListener();
	}
	private void addLabel(String label) {

		_label = new Label(label);		

		_label.setTextAlignment(org.eclipse.draw2d.PositionConstants.CENTER);
		_label.setOpaque(true);
		_label.setVisible(_showLabel);
		// A plain click selects only this link, Ctrl toggles it in the current selection and Shift
		// adds it; consuming the event keeps it from reaching figures underneath.
		_label.addMouseListener(new MouseListener.Stub() {
			public void mousePressed(MouseEvent me) {

				ScrollingGraphicalViewer graphViewer = _graphEditor.getGraphViewer();
				
				List selectedEditParts = graphViewer.getSelectedEditParts();
				if ((me.getState() & SWT.CTRL) != 0) {
					if (selectedEditParts.contains(_linkEditPart))
						graphViewer.deselect(_linkEditPart);
					else
						graphViewer.appendSelection(_linkEditPart);
				} else if ((me.getState() & SWT.SHIFT) != 0) {
					_graphEditor.getGraphViewer().appendSelection(_linkEditPart);
				} else
					_graphEditor.getGraphViewer().select(_linkEditPart);
				me.consume();
			}
		});
	}
	
	public Label getLinkLabel() {
		return _label;
	}

	
	public IGraphEditor getGraphEditor() {
		return _graphEditor;
	}
	
	/**
	 * Links ignore this call; their neighbour state comes from the source and target flags.
	 */
	@Override
	public void setIsWithinSelectedNeighborhood(boolean isNeighborSelected) {
	}

	public void sourceSelectionHasChanged(boolean isSelected) {
		_sourceSelected = isSelected;
		updateLinkColor();
	}

	public void targetSelectionHasChanged(boolean isSelected) {
		_targetSelected = isSelected;
		updateLinkColor();
	}

	private void updateLinkColor() {
		// While the link is selected its colour is set by setSelectedAndFocusState, so end-node
		// changes must not overwrite it.
		if(_isSelected) return;
		
		// With tracing on: no end selected gives light gray, only the target selected gives the
		// incoming colour, and a selected source gives the default colour; with tracing off the
		// default colour always applies.
		if(!_sourceSelected && !_targetSelected && _tracingEnabled) {
			setForegroundColor(ColorConstants.lightGray);
		}
		else if(!_sourceSelected && _tracingEnabled ) {
			setForegroundColor(INCOMING_LINK_COLOR);
		}
		else {
			setForegroundColor(_defaultFgColor);
		}
	}
	
	public void setFocus(boolean hasFocus) {
		setSelectedAndFocusState(_isSelected, hasFocus); 
	}

	/**
	 * Selected gives the focus colour or the default colour, width 2 and a 10.5 by 4.5 arrow;
	 * deselected gives the colour from updateLinkColor, width 1 and a 7 by 3 arrow; the label then
	 * follows.
	 */
	public void setSelectedAndFocusState(boolean selected, boolean focus) {
		_isSelected = selected;

		if (_isSelected) {
			setForegroundColor(
					(focus) ? 
							GraphEditorUtil.SELECTED_BACKGROUND_COLOR :
							_defaultFgColor);
			
			setLineWidth(2);
			_targetDecoration.setScale(10.5, 4.5);
		} 
		else {
			
			updateLinkColor();

			setLineWidth(1);
			_targetDecoration.setScale(7.0, 3.0);
		}
		
		setLabelState();
		repaint();
	}

	public boolean isEnabledAsANeighbor() {
		return (_sourceSelected || _targetSelected);
	}
	
	@Override
	public void setForegroundColor(Color fg) {
		super.setForegroundColor(fg);
		
		if(_label != null) {
			_label.setForegroundColor(fg);
		}
	}
	
	public void graphTracingPropertyUpdated(boolean enabled) {
		_tracingEnabled = enabled;
		updateLinkColor();
	}
	
	public void labelPropertyUpdated(boolean enabled) {
		_showLabel = enabled;
		if(_label != null) {
			_label.setVisible(_showLabel);
		}
	}
	private void addFigureListener() {
		
		addFigureListener(new FigureListener() {
			
			public void figureMoved(IFigure source) {

				assert(source instanceof GraphLinkFigure);
				Label linkLabel = getLinkLabel();
				
				// The label is added and laid out only once the first point has nonzero x and y.
				if (linkLabel != null && _showLabel) {
					Point sourceP = getPoints().getFirstPoint();

				    if((sourceP.x != 0) && (sourceP.y !=0)) {
				        _graphEditor.getLinkLabelLayer().add(linkLabel);
						_labelBounds 
							= _graphEditor.getLabelLayoutManager().layoutLinkLabel(GraphLinkFigure.this, linkLabel);
				    }
				}
			}
		});
	}
	
	private void setLabelState() {
		if (_label == null || !_showLabel) {
			return;
		}
		if (_isSelected) {
			_label.setFont(GraphLabelLayoutManager.getSelectedLabelFont());

			// Size comes from the text in the selected font, position from the last layout.
			Rectangle bounds = _label.getTextBounds().getCopy();
			bounds.x = _labelBounds.x;
			bounds.y = _labelBounds.y;
			
			if(_graphEditor.isLayoutWestToEast()) {
				PointList points = getPoints();
				int size = points.size();
				
				// For a straight west-to-east link the width is trimmed so the label ends 15
				// pixels before the end point, e.g. x 100, end x 180, text width 90 gives min(90,
				// 65) = 65.
				if(size == 2) {
					int x2 = points.getPoint(size-1).x;
					
					bounds.width = Math.min(bounds.width, (x2-bounds.x-15));
				}
			}

			_label.setBounds(bounds);
		} 
		else {
			// Deselecting restores the system font and the laid-out bounds.
			_label.setFont(Display.getCurrent().getSystemFont());
			_label.setBounds(_labelBounds.getCopy());
		}
	}
}
