/*
 * Builds a graph editor's toolbar, a zoom combo plus four image labels that act as buttons, and
 * sends their events to actions run against the IGraphEditor set through setGraphEditor. Every
 * handler reads _graphEditor and ends by calling forceFocus, so the editor must be set before the
 * user can touch a control. Button icons change in two places: ToolBarMouseMotionListener swaps in
 * hover images when its HoverCondition allows, and updateToolItems picks the normal, "on" or
 * dimmed image from the editor's toggle state and each button's enabled flag. updateToolItems and
 * setEnabled read every button field, so all the create methods must run before them.
 */
package com.bea.al.common.views.graph;

import com.bea.al.common.views.graph.actions.GraphEditorExportToImageAction;
import com.bea.al.common.views.graph.actions.ToggleGraphTracingAction;
import com.bea.al.common.views.graph.actions.ToggleShowLabelAction;
import com.bea.al.common.views.graph.actions.ZoomAction;
import com.bea.al.common.views.graph.util.GraphEditorUtil;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.ui.Activator;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Defines the behavior for OER graph toolbars, including the
 * ToolbarFigures and ToolbarButtons
 * 
 */
public abstract class GraphEditorToolbarPane {

	public static final int PANE_PADDING = 9;
	public static final int FIGURE_PADDING = 6;
	protected static final Image _graphTracingImage = Activator.Images.GRAPH_TRACING_IMAGE.getImage();
	protected static final Image _graphTracingOnImage = Activator.Images.GRAPH_TRACING_ON_IMAGE.getImage();
	protected static final Image _graphTracingHoverImage = Activator.Images.GRAPH_TRACING_HOVER_IMAGE.getImage();
	/**
	 * Each dimmed image is made once when the class loads, from its base image, and all panes
	 * share it; the print and export buttons have no "on" image.
	 */
	protected static final Image _graphTracingDimmedImage = Activator.convertImageToDimmed( _graphTracingImage );

	protected static final Image _linkLabelImage = Activator.Images.LINK_LABEL_IMAGE.getImage();
	protected static final Image _linkLabelOnImage = Activator.Images.LINK_LABEL_ON_IMAGE.getImage();
	protected static final Image _linkLabelHoverImage = Activator.Images.LINK_LABEL_HOVER_IMAGE.getImage();
	protected static final Image _linkLabelDimmedImage = Activator.convertImageToDimmed( _linkLabelImage );

	protected static final Image _printImage = Activator.Images.PRINT_IMAGE.getImage();
	protected static final Image _printHoverImage = Activator.Images.PRINT_HOVER_IMAGE.getImage();
	protected static final Image _printDimmedImage = Activator.convertImageToDimmed( _printImage );

	protected static final Image _exportImage = Activator.Images.EXPORT_TO_IMAGE_IMAGE.getImage();
	protected static final Image _exportHoverImage = Activator.Images.EXPORT_TO_IMAGE_HOVER_IMAGE.getImage();
	protected static final Image _exportDimmedImage = Activator.convertImageToDimmed( _exportImage );

	
	/**
	 * The combo is placed at (0,0) inside its own Canvas, so these values give the combo's size
	 * but not its place in the toolbar.
	 */
	protected static final int ZOOM_COMBO_WIDTH = 90;
	protected static final int ZOOM_COMBO_HEIGHT = 16;

	// Boundary and size properties of lightly colored and darker colored sections in top pane.
	protected int _topPaneRectHeight1;
	/**
	 * No code here assigns the three heights, so they stay 0 unless a subclass sets them.
	 * ToolBarFigure.paintBackground passes them, in this order, to GraphEditorUtil.paintGradient.
	 */
	protected int _topPaneRectHeight2;
	protected int _topPaneRectHeight3;
	
	public static final int DEFAULT_PANE_HEIGHT = 22;
	public static final int DEFAULT_TOP_PANE_RECT_HEIGHT_1 = 8;
	public static final int DEFAULT_TOP_PANE_RECT_HEIGHT_2 = 10;
	public static final int DEFAULT_BOTTOM_PANE_RECT_HEIGHT_1 = 9;
	public static final int DEFAULT_BOTTOM_PANE_RECT_HEIGHT_2 = 8;

	/**
	 * Tooltips and dialog texts are looked up by key through this loader, for example "zoom-text"
	 * or "no-printer-dlg-msg".
	 */
	private static final ResourceLoader _resourceLoader = new ResourceLoader(GraphEditorToolbarPane.class);
	protected IGraphEditor _graphEditor;
	protected Canvas _comboParent;
	protected CCombo _zoomCombo;
	protected Label _graphTracingBtn;
	protected Label _linkLabelBtn;
	protected Label _exportBtn;
	protected Label _printBtn;

	public void setGraphEditor( IGraphEditor editor ) {
		// The assert is checked only when assertions are enabled; without them a null editor is
		// stored and the first handler that runs fails on it.
		assert( editor != null );
		_graphEditor = editor;
	}

	public IGraphEditor getGraphEditor() {
		return _graphEditor;
	}

	/* Create Zoom Combo and add listeners with appropriate logic */
	protected Canvas createZoomCombo( Composite composite ) {
		// The combo gets its own Canvas parent, and that Canvas is what the caller receives and
		// lays out.
		_comboParent = new Canvas( composite, SWT.NONE );
		_comboParent.setBackground(GraphEditorUtil.GREY_BLUE_BG_COLOR);

		_zoomCombo = new CCombo( _comboParent, SWT.DROP_DOWN | SWT.BORDER | SWT.FLAT );		
		_zoomCombo.setToolTipText(_resourceLoader.resource("zoom-text"));
		
		_zoomCombo.add( "200%" );
		_zoomCombo.add( "150%" );
		_zoomCombo.add( "100%" );
		_zoomCombo.add( "75%" );
		_zoomCombo.add( "50%" );
		_zoomCombo.add( ZoomAction.FIT_TO_WINDOW );
		_zoomCombo.setVisibleItemCount( 6 );
		// Index 2 is "100%", the third of the six entries, so a new toolbar starts at normal size;
		// six visible items show the whole list without a scrollbar.
		_zoomCombo.select( 2 );

		// Use a slightly smaller font for the zoom combo
		FontData[] fontData = _zoomCombo.getFont().getFontData();
		// Only the first FontData is used for the name, height and style of the new font.
		assert( fontData.length > 0 ) : "empty font data";
		FontData currentFontData = fontData[ 0 ];
		// The new font is one point smaller than the combo's own; a height of 9 becomes 8.
		Font currentFont = new Font( _zoomCombo.getDisplay(), currentFontData.getName(), currentFontData.getHeight() - 1, currentFontData.getStyle() );
		_zoomCombo.setFont( currentFont );
		// This font is created here and not shared, so it is disposed with the combo; without this
		// listener its system resource would stay allocated.
		_zoomCombo.addDisposeListener( event -> currentFont.dispose() );
		
		_zoomCombo.setBounds( 0, 0, ZOOM_COMBO_WIDTH, ZOOM_COMBO_HEIGHT );

		_zoomCombo.addSelectionListener( new SelectionListener() {

			public void widgetSelected( SelectionEvent event ) {
				// The index is -1 when the text was typed and matches no item; the typed text is
				// then used instead.
				int selectionIndex = _zoomCombo.getSelectionIndex();

				String currentText;
				if( selectionIndex > -1 )
					currentText = _zoomCombo.getItem( selectionIndex );
				else
					currentText = _zoomCombo.getText();

				runZoomAction( currentText );
				_graphEditor.forceFocus();
			}

			// Default selection, for example Enter in the combo's text field, takes the same path
			// as picking an item.
			public void widgetDefaultSelected( SelectionEvent event ) {
				widgetSelected( event );
			}
		} );

		/* Add listener to handle loss of focus causing zoom action to be run. */
		_zoomCombo.addFocusListener( new FocusListener() {

			public void focusGained( FocusEvent event ) {
			}

			// Text typed without pressing Enter still takes effect once focus leaves the combo.
			public void focusLost( FocusEvent event ) {
				String currentText = _zoomCombo.getText();
				runZoomAction( currentText );
				_graphEditor.forceFocus();
			}
		} );

		/* Add listener to handle return key being pressed causing zoom action to run. */
		_zoomCombo.addTraverseListener( new TraverseListener() {

			public void keyTraversed( TraverseEvent event ) {
				// Only the Return key acts here; other traversals such as Tab pass through and
				// reach focusLost instead.
				if( event.keyCode == SWT.CR ) {
					String currentText = _zoomCombo.getText();
					runZoomAction( currentText );
					_graphEditor.forceFocus();
				}
			}
		} );

		// Also run the zoom action when the Enter key is released inside the combo.
		_zoomCombo.addKeyListener( new KeyListener() {

			public void keyPressed( KeyEvent event ) {
				// Do nothing
			}

			public void keyReleased( KeyEvent event ) {
				// The key code is checked on release, not press, so the zoom runs after the key is
				// let go.
				if( event.keyCode == SWT.CR ) {
					String currentText = _zoomCombo.getText();
					runZoomAction( currentText );
					_graphEditor.forceFocus();
				}
			}
		});

		return _comboParent;
	}
	
	/* Creates a toggle button for enabling and disabling graph tracing. */
	protected Figure createGraphTracingToolItem() {
		// A draw2d Label with only an image serves as the button; clicks and hover come from the
		// listeners added below, not from any button widget.
		_graphTracingBtn = new Label( _graphTracingImage );
		_graphTracingBtn.setToolTip( new Label( _resourceLoader.resource("graph-tracing-text") ) );
		_graphTracingBtn.setOpaque( false );
		_graphTracingBtn.addMouseListener( new MouseListener.Stub() {
			public void mousePressed(MouseEvent me) {
				// A new action is built on each press and works on the editor's state; the
				// button's "on" icon changes only when updateToolItems is called.
				new ToggleGraphTracingAction(_graphEditor).run();
				_graphEditor.forceFocus();
			}
		});
		
		// Hover images are suppressed while tracing is on (see TracingButtonHoverCondition), so
		// the mouse does not replace the "on" icon.
		_graphTracingBtn.addMouseMotionListener( new ToolBarMouseMotionListener( _graphTracingBtn, 
				_graphTracingImage, _graphTracingHoverImage, new TracingButtonHoverCondition() ) );

		return _graphTracingBtn;
	}

	/* Creates a button that toggles between showing all link labels or displaying the link label associated with a focus event. */
	protected Figure createLinkLabelToolItem() {
		_linkLabelBtn = new Label( _linkLabelImage );
		_linkLabelBtn.setToolTip( new Label( _resourceLoader.resource("link-label-text") ) );
		_linkLabelBtn.setOpaque( false );
		_linkLabelBtn.addMouseListener(new MouseListener.Stub(){
			public void mousePressed(MouseEvent me) {
				new ToggleShowLabelAction(_graphEditor).run();
				_graphEditor.forceFocus();
			}
		});
		
		_linkLabelBtn.addMouseMotionListener( new ToolBarMouseMotionListener( _linkLabelBtn, 
				_linkLabelImage, _linkLabelHoverImage, new LabelButtonHoverCondition() ) );

		return _linkLabelBtn;
	}

	/* Default hover condition; hovering is always enabled */
	protected class HoverCondition {
		public HoverCondition() {
		}

		/**
		 * The base condition allows hover at all times; the export and print buttons use it
		 * because they have no toggled state.
		 */
		public boolean enableHover() {
			return true;
		}
	}
	
	/* Inner class extends HoverCondition and enables hovering over graph tracing button */
	protected class TracingButtonHoverCondition extends HoverCondition {
		public boolean enableHover() {
			// While tracing is on, returning false keeps mouseExited from putting the plain image
			// over the "on" image.
			return !_graphEditor.isTracingEnabled();
		}
	}
	
	/* Inner class extends HoverCondition and enables hovering over link label button */
	protected class LabelButtonHoverCondition extends HoverCondition {
		public boolean enableHover() {
			// Works the same way as the tracing condition, keyed to the show-link-label toggle.
			return !_graphEditor.isShowLinkLabelEnabled();
		}
	}
	
	/** Creates a button to export the currently displayed elements to an image. */
	protected Figure createExportToImageToolItem() {
		_exportBtn = new Label( _exportImage );
		_exportBtn.setToolTip( new Label( _resourceLoader.resource("export-text") ) );
		_exportBtn.setOpaque( false );
		_exportBtn.addMouseListener(new MouseListener.Stub(){
			public void mousePressed(MouseEvent me) {
				// With no model edit part there is nothing to export, so the press is ignored and
				// focus is not handed back to the editor.
				if(_graphEditor.getModelEditPart() == null) return; 
				// The export gets the viewer, the figure of the model edit part as the content to
				// draw, the project, and the editor's default file name.
				new GraphEditorExportToImageAction(_graphEditor.getGraphViewer(),
						 				  _graphEditor.getModelEditPart().getFigure(), 
						 				  _graphEditor.getProject(), 
						 				  _graphEditor.getDefaultImageFileName()).run();
				_graphEditor.forceFocus();
			}
		});
		_exportBtn.addMouseMotionListener( new ToolBarMouseMotionListener( _exportBtn, 
				_exportImage, _exportHoverImage, new HoverCondition() ) );
		
		return _exportBtn;
	}
	
	/** Creates a print button to print the currently displayed elements. */
	protected Figure createPrintGraphToolItem() {
		_printBtn = new Label( _printImage );
		_printBtn.setToolTip( new Label( _resourceLoader.resource("print-text") ) );
		_printBtn.setOpaque( false );
		_printBtn.addMouseListener(new MouseListener.Stub(){
			public void mousePressed(MouseEvent me) {
				if(_graphEditor.getModelEditPart() == null) return;
				// The shell is fetched only as the parent of the information dialog below.
				Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
				// A disabled print action leads to an information dialog built from the
				// "no-printer" resources instead of a print attempt.
				if(_graphEditor.getPrintAction().isEnabled()){
					_graphEditor.getPrintAction().run();
				}
				else {				
			        MessageDialog.openInformation(shell, _resourceLoader.resource("no-printer-dlg-title"), 
			        		_resourceLoader.resource("no-printer-dlg-msg"));
				}
				_graphEditor.forceFocus();
			}
		});
		_printBtn.addMouseMotionListener( new ToolBarMouseMotionListener( _printBtn, 
				_printImage, _printHoverImage, new HoverCondition() ) );
		
		return _printBtn;
	}

	/* Run ZoomAction with the given zoom level */
	protected void runZoomAction( String zoomLevel ) {
		if( zoomLevel != null ) {
			// Trimming lets typed text with spaces around it, such as " 75% ", match item strings
			// and FIT_TO_WINDOW in the comparison below.
			zoomLevel = zoomLevel.trim();
		}

		// After the action runs, the combo shows the string the editor reports from getZoomLevel,
		// so any typed text is replaced by the editor's own value; FIT_TO_WINDOW is the one value
		// shown exactly as entered.
		new ZoomAction( _graphEditor, zoomLevel ).run();

		// Show the editor's resulting zoom level, except for fit to window which is shown as is.
		 setCurrentZoomLevel( zoomLevel.equals( ZoomAction.FIT_TO_WINDOW ) ? zoomLevel : _graphEditor.getZoomLevel() );
	}

	/* Set the current zoom level to the specified string */
	public void setCurrentZoomLevel( String zoomLevel ) {
		_zoomCombo.setText( zoomLevel );
	}

	/** Called when a selection occurs in a graph */
	public void selectionOccurred() {	
		// The selection itself is not used; any selection change just refreshes the button icons.
		updateToolItems();
	}

	/** Called when a deselection occurs in a graph */
	public void deselectionOccurred() {		
		updateToolItems();
	}

	/**
	 * Each toggle button shows its "on" image when enabled and toggled on, its base image when
	 * enabled and off, and its dimmed image when disabled; export and print pick only between base
	 * and dimmed.
	 */
	public void updateToolItems() {
		if ( _linkLabelBtn.isEnabled() ) {
			if ( _graphEditor.isShowLinkLabelEnabled() ) {
				_linkLabelBtn.setIcon( _linkLabelOnImage );
			}
			else {
				_linkLabelBtn.setIcon( _linkLabelImage );
			}
		}
		else {
			_linkLabelBtn.setIcon( _linkLabelDimmedImage );
		}
		
		if ( _graphTracingBtn.isEnabled() ) {
			if ( _graphEditor.isTracingEnabled()) {
				_graphTracingBtn.setIcon( _graphTracingOnImage );
			}
			else {
				_graphTracingBtn.setIcon( _graphTracingImage );
			}
		}
		else {
			_graphTracingBtn.setIcon( _graphTracingDimmedImage );
		}
		
		if ( _exportBtn.isEnabled() ) {
			_exportBtn.setIcon( _exportImage );
		} 
		else {
			_exportBtn.setIcon( _exportDimmedImage );
		}
		
		if ( _printBtn.isEnabled() ) {
			_printBtn.setIcon( _printImage );
		} 
		else {
			_printBtn.setIcon( _printDimmedImage );
		}
	}
		
	public Figure getGraphTracingButton() {
		return _graphTracingBtn;
	}

	public Figure getLinkLabelButton() {
		return _linkLabelBtn;
	}
	
	public Figure getExportButton() {
		return _exportBtn;
	}
	
	public Figure getPrintButton() {
		return _printBtn;
	}
	
	public CCombo getZoomCombo() {
		return _zoomCombo;
	}
	
	/**
	 * All five controls are switched together, then updateToolItems runs so the icons match the
	 * new enabled state, since the dimmed images are set only there.
	 */
	public void setEnabled(boolean enabled) {
		_zoomCombo.setEnabled( enabled );
		_graphTracingBtn.setEnabled( enabled );
		_linkLabelBtn.setEnabled( enabled );
		_printBtn.setEnabled( enabled );
		_exportBtn.setEnabled( enabled );
		updateToolItems();
	}

	
	/**
	 * Paints commenly used items on graph editor top panel, like zoom combo
	 * start north or south.
	 */
	public class ToolBarFigure extends Figure {

		/**
		 * Set at the start of each paint so paintBackground and subclasses can draw against the
		 * current bounds; it is null before the first paint.
		 */
		protected Rectangle _bounds;

		public ToolBarFigure() {

		}
	
		/* (non-Javadoc)
		 * @see org.eclipse.draw2d.Figure#paint(org.eclipse.draw2d.Graphics)
		 */
		public void paint( Graphics graphics ) {
			// Bounds are read again on every paint, so resizing the figure moves the gradient and
			// separator with it.
			_bounds = getBounds();
			Color backgroundColor = getLocalBackgroundColor();

			if( backgroundColor != null ) {
				graphics.setBackgroundColor( backgroundColor );
			}

			Color foregroundColor = getLocalForegroundColor();

			if( foregroundColor != null ) {
				graphics.setForegroundColor( foregroundColor );
			}
			// The saved state brackets the figure and background painting; restoreState resets the
			// graphics settings before the children are painted, and popState in finally balances
			// the push even if painting throws.
			graphics.pushState();
			try {
				paintFigure( graphics );
				// The gradient is painted after paintFigure, so it covers whatever paintFigure
				// drew. This paint method never calls paintBorder, so no border is drawn.
				paintBackground( graphics );
				graphics.restoreState();
				paintClientArea( graphics );
			}
			finally {
				graphics.popState();
			}

		}

		protected void paintBackground( Graphics graphics ) {
			GraphEditorUtil.paintGradient( graphics, _bounds, _topPaneRectHeight1, _topPaneRectHeight2, _topPaneRectHeight3 );
		}
	}

	/**
	 * Has got the same function as ToolBarFigure, but paints a separater
	 * on left of it.
	 */
	public class ToolBarFigureWithSeparator extends ToolBarFigure {
		public ToolBarFigureWithSeparator() {
		}
	
		/* (non-Javadoc)
		 * @see com.bea.al.common.views.graph.GraphEditorToolbarPane.ToolBarFigure#paintBackground(org.eclipse.draw2d.Graphics)
		 */
		protected void paintBackground( Graphics graphics ) {
			
			// The gradient goes first so the two separator lines are drawn over it.
			super.paintBackground( graphics );

			graphics.setForegroundColor( ColorConstants.gray );
			// Two lines a pixel apart run the full height: with x=100, a gray line at x=105 and a
			// white line at x=106.
			graphics.drawLine( _bounds.x + 5, _bounds.y, _bounds.x + 5, _bounds.y + _bounds.height );
			graphics.setForegroundColor( ColorConstants.white );
			graphics.drawLine( _bounds.x + 6, _bounds.y, _bounds.x + 6, _bounds.y + _bounds.height );
		}
	}
	
	/* Inner class implements MouseMotionListener and defines specific behavior for each button */
	protected class ToolBarMouseMotionListener implements MouseMotionListener {

	    private Label _button;
	    private Image _image;
	    private Image _hoverImage;
	    /**
	     * The condition is asked on each enter and exit, so it follows the editor's current toggle
	     * state, not the state when the listener was made.
	     */
	    HoverCondition _hoverCondition;
	        
	    public ToolBarMouseMotionListener( Label button, Image image, Image hoverImage, HoverCondition hoverCondition ) {
	    	_button = button;
	    	_image = image;
	    	_hoverImage = hoverImage;
	    	_hoverCondition = hoverCondition;
	    }
	    
	    public void mouseDragged(MouseEvent me) {
	    }

	    public void mouseEntered(MouseEvent me) {
           // Entering shows the hover image only while the condition allows it; when it does not,
           // the icon set by updateToolItems stays.
           if ( _hoverCondition.enableHover() ) {
        	   _button.setIcon( _hoverImage);
           }
	    }

	    public void mouseExited(MouseEvent me) {
        	// Exiting puts back the base image under the same condition, undoing the swap made in
        	// mouseEntered.
        	if ( _hoverCondition.enableHover() ) {
        		_button.setIcon( _image);
        	}
	    }

	    public void mouseHover(MouseEvent me) {
	    }

	    public void mouseMoved(MouseEvent me) {
	    }

	}

}
