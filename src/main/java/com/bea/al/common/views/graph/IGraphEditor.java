package com.bea.al.common.views.graph;

import com.bea.al.common.views.graph.layout.GraphLabelLayoutManager;
import com.bea.al.common.views.graph.parts.GraphModelPart;
import com.bea.al.common.views.graph.parts.IGraphEditPart;

import org.eclipse.core.resources.IProject;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.action.Action;

/**
 * Common interface for any graph editor (ModelEditor or GraphView)
 */
public interface IGraphEditor
{

    /**
     * @return GraphicalViewer for the editor.
     */
    public ScrollingGraphicalViewer getGraphViewer();

    /**
     * Return true if the specified editPart and selected part are neighbors in an edge edit part.
     */
    public boolean isNeighborOfSelectedPart( AbstractGraphicalEditPart selectedPart, AbstractGraphicalEditPart editPart );

    /**
     * Being a FreeformLayer, its contents may extend in any direction, including negative
     * coordinates.
     */
    public FreeformLayer getLinkLabelLayer();

    /** Set the current zoom level to the specified string */
    public void setCurrentZoomLevel( String zoomLevel );

    /**
     * The toolbar writes this string into its zoom combo after each zoom, except when fit to
     * window was chosen, so it should be text the combo can display.
     */
    public String getZoomLevel();

    /** Return true if the Show Label button is toggled on */
    public boolean isShowLinkLabelEnabled();

    /** Enable or disable hover events from graph elements */
    public void setTracingEnabled( boolean tracingEnabled );

    /** Return whether "graph tracing" is currently enabled. */
    public boolean isTracingEnabled();

    /**
     * Set whether the label of the link edit parts should be displayed to those specified.
     */
    public void setLabelDisplayed( boolean showLabel );

    /** Return the default file name to use when exporting image */
    public String getDefaultImageFileName();

    /** Return the print action for this editor. */
    public Action getPrintAction();

    /** Signal to the graph editor that the specific part is no longer selected */
    public void deselectionOccurred( IGraphEditPart part );

    /**
     * Return whether the layout of the graph is laid out in the west-to-east direction (true) or north-to-south
     * (false).
     */
    public boolean isLayoutWestToEast();

    /**
     * Set the focus back to this graph editor.
     */
    public void forceFocus();

    /**
     * Return the eclipse project associated to this graph editor.
     */
    public IProject getProject();
    
    /**
     * Return the graph model edit part associated to this graph editor.
     */
    public GraphModelPart getModelEditPart();
    
    /**
     * Get the label layout manager for this editor.
     */
    public GraphLabelLayoutManager getLabelLayoutManager();
}
