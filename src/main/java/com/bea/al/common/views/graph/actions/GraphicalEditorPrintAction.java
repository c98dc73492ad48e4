/*
 * Print action that first asks for a print mode, then for a printer. If neither dialog is
 * cancelled, it prints the part's graphical viewer through
 * GraphEditorPrintGraphicalViewerOperation, using the part's title as the job name.
 */
package com.bea.al.common.views.graph.actions;

import oracle.eclipse.tools.common.ui.diagram.actions.PrintModeDialog;
import oracle.eclipse.tools.oer.ui.Activator;

import org.eclipse.draw2d.PrintFigureOperation;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.PrintAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class GraphicalEditorPrintAction extends PrintAction
{
	/**
	 * Constructor
	 * 
	 * @param part
	 */
	public GraphicalEditorPrintAction( final IWorkbenchPart part )
	{
	   	super(part);

	   	setImageDescriptor(Activator.Images.PRINT_IMAGE.getImageDescriptor());
	}

	/**
	 * Run print action
	 */
	public void run()
	{
		// The viewer comes from the workbench part's adapter for GraphicalViewer.
		final GraphicalViewer viewer = getWorkbenchPart().getAdapter(GraphicalViewer.class);
		
		int orientationStyle = SWT.NONE;
		final IWorkbenchWindow activeWorkbenchWindow = 
			PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        final Shell shell = activeWorkbenchWindow.getShell();
        // A mirrored workbench shell makes the temporary parent shell right-to-left as well, so
        // the mode dialog matches its orientation.
        if( ( shell.getStyle() & SWT.MIRRORED ) != 0 )
        {
            orientationStyle = SWT.RIGHT_TO_LEFT;
        }

        final Shell parentShell = new Shell( orientationStyle );
        
		/* Ask the user for the print mode */
        final PrintModeDialog printModeDialog = new PrintModeDialog(parentShell);
            
        final int printMode = printModeDialog.open();  
        // The temporary shell is needed only while the mode dialog is open.
        parentShell.dispose();

        // -1 from the mode dialog means it was cancelled, so nothing is printed.
        if( printMode == -1 )
        {
            return;
        }
		
		final PrintDialog dialog = new PrintDialog(viewer.getControl().getShell(),
				                                   SWT.NULL);
		
        final PrinterData data = dialog.open();
        
		// A null PrinterData means the print dialog was cancelled.
		if(data != null) 
		{
			final PrintFigureOperation op = 
				new GraphEditorPrintGraphicalViewerOperation(new Printer(data), viewer);
			
			op.setPrintMode(printMode);
			op.run(getWorkbenchPart().getTitle());
		}
	}
}
