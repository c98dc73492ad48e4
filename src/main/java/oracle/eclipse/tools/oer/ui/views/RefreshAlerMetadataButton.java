/*
 * Wraps an SWT button that shows a refresh image and a tooltip and is tagged under the "name" data
 * key. Pressing it calls the abstract refreshMetadata, which each subclass supplies. setEnabled
 * passes through to the button only when the button exists.
 */
package oracle.eclipse.tools.oer.ui.views;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.ui.Activator;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public abstract class RefreshAlerMetadataButton {
	
	/**
	 * Stored on the button under the "name" data key, so the widget can be found by that name.
	 */
	public static final String REFRESH_METADATA_WIDGET_NAME = "RefreshMetadata";
	
	private static final ResourceLoader _resourceLoader = new ResourceLoader(RefreshAlerMetadataButton.class);
	private Button _refreshMetadataButton;
	
	/**
	 * Constructor 
	 */
	public RefreshAlerMetadataButton(Composite parent, int style) {
		
		_refreshMetadataButton = new Button(parent, style);
		_refreshMetadataButton.setData("name", REFRESH_METADATA_WIDGET_NAME);

		_refreshMetadataButton.setImage(Activator.Images.ALER_REFRESH_METADATA_IMAGE.getImage());
		_refreshMetadataButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only a normal selection triggers a refresh; default selection does nothing.
				refreshMetadata();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		_refreshMetadataButton.setToolTipText(_resourceLoader.resource("tool-tip-text"));
	}
	
	/**
	 * @param enabledFlag enable or disable button
	 */
	public void setEnabled(boolean enabledFlag) {
		// Passes the enabled flag on only when the button exists.
		if (_refreshMetadataButton != null) {
			_refreshMetadataButton.setEnabled(enabledFlag);
		}
	}
	
	/**
	 * Runs from the button's selection listener, so implementations are called on the SWT UI
	 * thread.
	 */
	abstract protected void refreshMetadata();
	
}
