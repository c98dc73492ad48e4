/*
 * Property sheet page that follows only the repository browser view's selections. It subscribes to
 * that view in createControl and unsubscribes in dispose, so these two calls must use the same
 * view id. Empty selections are ignored, which keeps the last asset on screen, and setActionBars
 * adds no toolbar or menu items.
 */
package oracle.eclipse.tools.oer.ui.views;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertySheetPage;

public class OERPropertySheetPage extends PropertySheetPage implements 
																IPropertySheetPage {
	
	
	@Override
	public void dispose() {
		// Removes the listener before the base page is torn down; this matches the registration
		// made in createControl.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().removeSelectionListener(OERBrowser.VIEW_ID, this);
		super.dispose();
	}
	
	/**
	 * Deliberately empty, so the base page puts no actions on the view's bars.
	 */
	@Override
	public void setActionBars(IActionBars actionBars) {
	}

	@Override
	public void setPropertySourceProvider(IPropertySourceProvider newProvider) {
		super.setPropertySourceProvider(newProvider);
	}
	
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// Registered only after the base control exists, so the first selection event has a
		// control to fill.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().addSelectionListener(OERBrowser.VIEW_ID, this);
	}
	
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
	    // An empty selection, for example when the browser is cleared, is ignored so the page
	    // keeps its last asset.
	    if (!selection.isEmpty()) {
	    	super.selectionChanged(part, selection);
	    }
	}
}
