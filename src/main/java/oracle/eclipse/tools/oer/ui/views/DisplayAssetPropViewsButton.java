/*
 * Adds a push button that, when pressed, opens the relationships view and the property sheet in
 * the site's page and brings the OER browser view to the front. createControl must run before
 * setEnabled or setVisible do anything: until then the button field is null, so both calls are
 * no-ops.
 */
package oracle.eclipse.tools.oer.ui.views;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;

public class DisplayAssetPropViewsButton
{
	private final static ResourceLoader _resourceLoader = new ResourceLoader( DisplayAssetPropViewsButton.class );
	public static final String ASSET_RELATIONSHIP_WIDGET_NAME = "AssetRelationShipView";
	private final IWorkbenchPartSite _site;
	private Button _propsButton;

	public DisplayAssetPropViewsButton( final IWorkbenchPartSite site )
	{
		if( site == null )
			throw new IllegalArgumentException( "Thw workbench part site cannot be null" );

		_site = site;
	}

	public void createControl( final Composite composite )
	{
		_propsButton = new Button( composite, SWT.PUSH );
		_propsButton.setImage( Activator.Images.ALER_DISPLAY_PROPS_IMAGE.getImage() );
		// Tags the widget under the "name" data key with the public constant, the same key the
		// browser view uses to tag its own toolbar buttons.
		_propsButton.setData( "name", ASSET_RELATIONSHIP_WIDGET_NAME );
		_propsButton.addSelectionListener( new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					try
					{
						// The first and third calls use VIEW_CREATE, which creates those views
						// without activating them. The middle call uses the default mode, which
						// activates the browser view.
						_site.getPage().showView( OERBrowser.RELATIONSHIPS_VIEW_ID, null, IWorkbenchPage.VIEW_CREATE );
						_site.getPage().showView( OERBrowser.VIEW_ID );
						_site.getPage().showView( OERBrowser.PROPERTIES_VIEW_ID, null, IWorkbenchPage.VIEW_CREATE );
					}
					catch( PartInitException e1 )
					{
						LogUtil.logException( Activator.getDefault(), e1 );
					}
				}
			} );

		final GridData data = new GridData();
		data.horizontalAlignment = SWT.RIGHT;
		_propsButton.setLayoutData( data );
		_propsButton.setToolTipText( _resourceLoader.resource( "tool-tip-text" ) );
	}

	public void setEnabled( final boolean enabled )
	{
		if( _propsButton != null )
			_propsButton.setEnabled( enabled );
	}

	public void setVisible( final boolean visible )
	{
		// Unlike setEnabled, this also skips a button that has been disposed.
		if( _propsButton != null && !_propsButton.isDisposed() )
			_propsButton.setVisible( visible );
	}
}
