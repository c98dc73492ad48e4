/*
 * Print operation that prints a viewer's printable layers, found through the LayerManager in the
 * viewer's edit part registry.
 */
package com.bea.al.common.views.graph.actions;

import org.eclipse.draw2d.PrintFigureOperation;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.swt.printing.Printer;

public class GraphEditorPrintGraphicalViewerOperation extends PrintFigureOperation {

	private GraphicalViewer viewer;
	
	/**
	 * Constructor
	 * 
	 * @param printer org.eclipse.swt.printing.Printer 
	 * @param viewer viewer whose printable layers are printed
	 */
	public GraphEditorPrintGraphicalViewerOperation(final Printer printer, 
											        final GraphicalViewer viewer)
	{
		super( printer );
		
		this.viewer = viewer;
		// The print source is fixed here. A later setViewer only replaces the stored reference and
		// does not change what gets printed.
		setPrintSource(((LayerManager)viewer.getEditPartRegistry().get(LayerManager.ID))
				       .getLayer(LayerConstants.PRINTABLE_LAYERS));		

	}

	public GraphicalViewer getViewer()
	{
		return  viewer;
	}

	public void setViewer(GraphicalViewer viewer)
	{
		this.viewer = viewer;
	}	
}
