/*
 * Hosts a workbench view with two tabs: a search tab and a project-assets tab built by an
 * AssetListView. The search tab uses a stack layout to swap between a query pane and a results
 * pane. Clicking the Search or Results label, or calling newQueryResults, changes which pane is on
 * top, and repaintLabels then shows the three toolbar buttons only while the results pane is on
 * top. Selections are published through an inner SelectionProvider registered with the site in
 * init. The static updatePropSheet forwards a selection to the property sheet's current page. init
 * must run before createPartControl, because createPartControl uses the asset list viewer that
 * init creates.
 */
package oracle.eclipse.tools.oer.ui.views;

import java.util.Arrays;
import java.util.List;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.AssetWrapper;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.ui.views.actions.LaunchFieldChooserAction;
import oracle.eclipse.tools.oer.ui.views.browser.ISearchPaneContainer;
import oracle.eclipse.tools.oer.ui.views.browser.OERBrowserResultsPane;
import oracle.eclipse.tools.oer.ui.views.browser.OERBrowserSearchPane;
import oracle.eclipse.tools.oer.ui.views.browser.WebBrowserHandler;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;

@SuppressWarnings("restriction")
public class OERBrowser extends ViewPart implements ISearchPaneContainer
{
	private final static ResourceLoader _resourceLoader = new ResourceLoader( OERBrowser.class );
	/**
	 * The view id is the fully qualified class name; DisplayAssetPropViewsButton uses it to bring
	 * this view forward.
	 */
	public final static String VIEW_ID = OERBrowser.class.getName();
	public final static String PROPERTIES_VIEW_ID = "org.eclipse.ui.views.PropertySheet";
	public final static String RELATIONSHIPS_VIEW_ID = "oracle.eclipse.tools.oer.ui.views.OERRelationshipsView";
	public final static String TOGGLE_ASSET_WIDGET_NAME = "ToggleAssetView";
	public final static String CUSTOMIZE_RESULTS_WIDGET_NAME = "CustomizeResults";

	// Id of the browser instance showing asset details, so that later
	// calls reuse the same browser
	private static final String ASSET_DETAILS_BROWSER_ID = "asset.details.browser.id";

	/**
	 * buildNewBrowser assigns new instances to both pane fields. The instances created here are
	 * the ones dispose sees if createPartControl never ran.
	 */
	private OERBrowserSearchPane _searchPane = new OERBrowserSearchPane( this );
	private OERBrowserResultsPane _resultsPane = new OERBrowserResultsPane( this );


	private Composite _searchPaneComposite;
	private Composite _resultsPaneComposite;
	private Composite _stackLayoutPane;
	/**
	 * The layout's topControl decides whether the query composite or the results composite is
	 * shown. repaintLabels reads it to decide button visibility.
	 */
	final StackLayout _stackLayout = new StackLayout();
	private AssetListView _assetListViewer;
	private FigureCanvas _labelFigureCanvas;

	private WebBrowserHandler _webBrowserHandler;
	private CTabFolder _mainPane;
	private DisplayAssetPropViewsButton _displayPropViewsButton;
	private boolean _launchDetailsPaneBrowser = true;
	private Button _toggleDisplayBrowserButton;
	private Button _chooseColumnButton;
	private UnderlineLabel _srchLabel;
	private UnderlineLabel _resultsLabel;
	/**
	 * Created lazily by getWebBrowser and then reused for every later request.
	 */
	private IWebBrowser _webBrowser;

	//Selection provider registered with the view site
	protected SelectionProvider _selectionProvider= new SelectionProvider();


	/**
	 * The single property sheet page that getAdapter hands to the Properties view.
	 */
	private OERPropertySheetPage propSheetPage = new OERPropertySheetPage();

	/////////////////////////////////////////////
	/// Init and lifecycle methods ///
	/////////////////////////////////////////////

	@Override
	public void init( final IViewSite site ) throws PartInitException
	{
		// super.init must run first so the site is attached before the selection provider is
		// registered with it.
		super.init( site );

		//Save the selection provider in the site
		site.setSelectionProvider( _selectionProvider );

		// Created here rather than in createPartControl, which only asks this viewer to build its
		// control.
		_assetListViewer = new AssetListView( this );
	}

	@Override
	public void dispose()
	{
		super.dispose();

		if( _resultsPane != null )
		{
			_resultsPane.dispose();
		}

		// _webBrowserHandler stays null if createPartControl never ran, and _assetListViewer stays
		// null if init never ran; these checks cover both cases.
		if( _webBrowserHandler != null )
		{
			_webBrowserHandler.dispose();
		}

		if( _searchPane != null )
		{
			_searchPane.dispose();
		}

		if( _assetListViewer != null )
			_assetListViewer.dispose();
		// Clearing the list drops references to any listeners still registered with the provider.
		_selectionProvider._listeners.clear();

	}

	public Object getAdapter( final Class adapter )
	{
		// The Properties view asks for IPropertySheetPage and receives the page this view owns.
		// Every other adapter request goes to ViewPart.
		if( adapter == IPropertySheetPage.class )
			return propSheetPage;

		return super.getAdapter( adapter );
	}

	public ISelectionProvider getSelectionProvider()
	{
		return _selectionProvider;
	}

	public IWebBrowser getWebBrowser()
		throws PartInitException
	{
		// Browser support is looked up on every call, but a browser is created only on the first
		// call. Later calls return the cached instance.
		final IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();

		if( _webBrowser == null )
		{
			final String text = _resourceLoader.resource( "asset-details-text" );
			// Style 0 and a fixed id make the workbench reuse one browser for asset details. The
			// same localized text is used as both the name and the tooltip.
			_webBrowser = browserSupport.createBrowser( 0, ASSET_DETAILS_BROWSER_ID, text, text );
		}

		return _webBrowser;
	}

	@Override
	public void createPartControl( final Composite composite )
	{
		// The tabs sit at the bottom of the view. The first tab holds the search and results
		// stack; the second holds the asset list built from the viewer created in init.
		_mainPane = new CTabFolder( composite, SWT.FLAT | SWT.BORDER | SWT.BOTTOM );
		final CTabItem newBrowser = new CTabItem( _mainPane, SWT.NONE );
		newBrowser.setControl( buildNewBrowser( _mainPane ) );
		newBrowser.setText( _resourceLoader.resource( "search-tab-label" ) );

		final CTabItem project_assets = new CTabItem( _mainPane, SWT.NONE );
		project_assets.setControl( _assetListViewer.createPartControl( _mainPane, getViewSite() ) );
		project_assets.setText( _resourceLoader.resource( "project-assets-label" ) );

		//Select the first pane
		_mainPane.setSelection( newBrowser );

		// The handler is created only after both tabs and their controls exist.
		_webBrowserHandler = new WebBrowserHandler( this );
	}


	public Composite getMainPane()
	{
		return _mainPane;
	}

	//Construct the main search and query result pane
	private Composite buildNewBrowser( final CTabFolder mainPane )
	{
		final Composite composite = new Composite( mainPane, SWT.NONE );

		// Four columns, one for each widget buildMainToolbar adds: the label canvas, the toggle
		// button, the properties button and the column chooser. The stack pane below spans all
		// four.
		final GridLayout layout = new GridLayout( 4, false );
		layout.marginLeft = 0;
		layout.marginRight = 0;
		composite.setLayout( layout );

		// build the main tool bar
		buildMainToolbar( composite );

		// Construct the main pane using a stack layout
		_stackLayoutPane = new Composite( composite, SWT.BORDER );
		_stackLayoutPane.setBackground( ColorConstants.white );

		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessVerticalSpace = true;
		data.verticalAlignment = SWT.FILL;
		// Spanning four columns puts the stack pane on its own row under the toolbar, where it
		// takes all the remaining space.
		data.horizontalSpan = 4;
		_stackLayoutPane.setLayoutData( data );
		_stackLayoutPane.setLayout( _stackLayout );

		// Create the query pane and layout the composite
		_searchPane = new OERBrowserSearchPane( this );
		_searchPaneComposite = _searchPane.buildSearchPane( _stackLayoutPane );
		// The query pane starts on top, which is why the Results label starts underlined as the
		// active link.
		_stackLayout.topControl = _searchPaneComposite;

		// Create the result pane
		_resultsPane = new OERBrowserResultsPane( this );
		// The results composite is built now but stays hidden until topControl points to it.
		_resultsPaneComposite = _resultsPane.createResultsPaneComposite( _stackLayoutPane );

		// Create a context menu for the results viewer
		createRegisterContextMenu( _resultsPane.getViewer() );

		return composite;
	}

	//
	// Build the Eclipse context menu for the given viewer
	//
	private void createRegisterContextMenu( final Viewer viewer )
	{
		// Creating menu manager
		final MenuManager menuManager = new MenuManager();
		// The menu is created on the viewer's control and then filled with named separators.
		// Contributions registered against the menu id can target these slots.
		final Menu menu = menuManager.createContextMenu( viewer.getControl() );

		// Set the MenuManager
		menuManager.add( new Separator( "slot1" ) );
		menuManager.add( new Separator( "slot2" ) );
		menuManager.add( new Separator( "slot3" ) );
		menuManager.add( new Separator( "osbslot" ) );
		// registerContextMenu makes the menu extensible under this id and passes the viewer as the
		// selection source for contributed actions.
		viewer.getControl().setMenu( menu );

		// Register menu for extension.
		getSite().registerContextMenu( "oracle.eclipse.tools.oer.ui.views.asset.ContextMenu", menuManager, viewer );
	}


	// Build the main toolbar for the browser
	private void buildMainToolbar( final Composite composite )
	{
		// Search link
		_labelFigureCanvas = new FigureCanvas( composite, SWT.NONE );
		// The label canvas takes the spare width, which keeps the three buttons packed at the
		// right edge.
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		data.horizontalIndent = 4;
		_labelFigureCanvas.setLayoutData( data );

		final Figure container = new Figure();
		_labelFigureCanvas.setContents( container );
		// true makes the layout horizontal, with 5 pixels between the two labels.
		final ToolbarLayout toolbarLayout = new ToolbarLayout( true );
		toolbarLayout.setSpacing( 5 );
		container.setLayoutManager( toolbarLayout );

		// An underlined label marks the pane that is not currently shown, so it acts as a link.
		// Search starts plain because its pane is shown first.
		_srchLabel = new UnderlineLabel( _resourceLoader.resource( "query-link-label" ) );
		_srchLabel.setUnderline( false );
		container.add( _srchLabel );
		_srchLabel.addMouseListener( new MouseListener.Stub()
			{
				public void mouseReleased( final MouseEvent me )
				{
					// The underlines swap and topControl changes. layout() is needed for the stack
					// layout to actually show the new top control, and repaintLabels then hides
					// the result buttons.
					_srchLabel.setUnderline( false );
					_resultsLabel.setUnderline( true );

					_stackLayout.topControl = _searchPaneComposite;
					_stackLayoutPane.layout();
					repaintLabels();
				}
			} );

		_resultsLabel = new UnderlineLabel( _resourceLoader.resource( "results-link-label" ) );
		_resultsLabel.setUnderline( true );
		container.add( _resultsLabel );
		_resultsLabel.addMouseListener( new MouseListener.Stub()
			{
				public void mouseReleased( final MouseEvent me )
				{
					// Mirrors the Search handler: the results pane goes on top, and repaintLabels
					// will show the buttons.
					_srchLabel.setUnderline( true );
					_resultsLabel.setUnderline( false );

					_stackLayout.topControl = _resultsPaneComposite;
					_stackLayoutPane.layout();
					repaintLabels();
				}
			} );

		_toggleDisplayBrowserButton = new Button( composite, SWT.TOGGLE );
		_toggleDisplayBrowserButton.setData( "name", TOGGLE_ASSET_WIDGET_NAME );
		_toggleDisplayBrowserButton.setImage( Activator.Images.ALER_TOGGLE_BROWSER_DISPLAY_IMAGE.getImage() );
		_toggleDisplayBrowserButton.addSelectionListener( new SelectionAdapter()
			{

				@Override
				public void widgetSelected( final SelectionEvent e )
				{
					// Passes the toggle's new pressed state.
					setLaunchDetailsPaneBrowser( _toggleDisplayBrowserButton.getSelection() );
				}
			} );

		data = new GridData();
		data.horizontalAlignment = SWT.RIGHT;
		_toggleDisplayBrowserButton.setLayoutData( data );
		_toggleDisplayBrowserButton.setToolTipText( _resourceLoader.resource( "toggle-details-view-tool-tip" ) );

		// Given this view's site so the button opens its views in the same workbench page.
		_displayPropViewsButton = new DisplayAssetPropViewsButton( getSite() );
		_displayPropViewsButton.createControl( composite );

		_chooseColumnButton = new Button( composite, SWT.PUSH );
		_chooseColumnButton.setImage( Activator.Images.CHOOSE_COLUMN_IMAGE.getImage() );

		data = new GridData();
		data.horizontalAlignment = SWT.RIGHT;
		_chooseColumnButton.setLayoutData( data );
		_chooseColumnButton.setToolTipText( _resourceLoader.resource( "choose-column-tip" ) );
		_chooseColumnButton.setData( "name", CUSTOMIZE_RESULTS_WIDGET_NAME );
		_chooseColumnButton.addSelectionListener( new SelectionAdapter()
			{
				@Override
				public void widgetSelected( final SelectionEvent e )
				{
					// A new action is created on each click and bound to the current results pane.
					final LaunchFieldChooserAction fieldChooserAction = new LaunchFieldChooserAction( _resultsPane );
					fieldChooserAction.run();
				}
			} );

		// All three buttons start hidden because the search pane is shown first. repaintLabels
		// shows them once the results pane is on top.
		_displayPropViewsButton.setVisible( false );
		_toggleDisplayBrowserButton.setVisible( false );
		_chooseColumnButton.setVisible( false );
	}

	public void newQueryResults( final List<AssetWrapper> assets )
	{
		// assets must not be null, since its size is read below. After handing the list to the
		// results pane, the view switches to the results pane just as a click on Results would.
		_resultsPane.newQueryResults( assets );
		_srchLabel.setUnderline( true );
		_resultsLabel.setUnderline( false );

		_stackLayout.topControl = _resultsPaneComposite;
		_stackLayoutPane.layout();
		repaintLabels();

		// Update the status results line
		displayResults( new Integer( assets.size() ) );
	}

	// Display the query results
	private void displayResults( final Integer assetCount )
	{
		// The status update is posted with asyncExec so it runs on the UI thread whichever thread
		// calls this. A null count clears the status line to an empty string. A count of 12
		// formats the "results" resource with 12 as its argument.
		final Display display = Display.getDefault();
		if( display == null )
			return;

		display.asyncExec( new Runnable()
			{
				public void run()
				{
					// Update the status line
					String message = "";
					if( assetCount != null )
					{
						message = _resourceLoader.resource( "results", new Object[] { assetCount } );
					}

					getViewSite().getActionBars().getStatusLineManager().setMessage( message );
				}
			} );
	}

	// Clean the query results when doing a new search
	// For this, send an empty List back to the results
	// pane for clearing.
	public void clearQueryResults()
	{
		// Sends an empty list to the results pane and clears the status line, but leaves the
		// visible pane unchanged.
		_resultsPane.newQueryResults( Arrays.asList( new AssetWrapper[ 0 ] ) );
		displayResults( null );
	}

	public IRunnableContext getRunnableContext()
	{
		// The workbench window serves as the context for running operations that report progress.
		return getSite().getWorkbenchWindow();
	}

	public enum ActiveBrowserPane
	{
		SearchPane, ResultsPane
	};

	//////////////////////////////////////////////////
	/// Utilities ///
	//////////////////////////////////////////////////

	public void setLaunchDetailsPaneBrowser( final boolean launchDetailsPaneBrowser )
	{
		// The field stores the inverse of the argument, while the asset list viewer and the toggle
		// receive the argument unchanged. For example, passing true leaves the field false, marks
		// the toggle pressed and shows the OFF image; passing false shows the normal image.
		_launchDetailsPaneBrowser = !launchDetailsPaneBrowser;

		_assetListViewer.setLaunchDetailsPaneBrowser( launchDetailsPaneBrowser );
		_toggleDisplayBrowserButton.setSelection( launchDetailsPaneBrowser );
		_toggleDisplayBrowserButton
			.setImage( !launchDetailsPaneBrowser ? Activator.Images.ALER_TOGGLE_BROWSER_DISPLAY_IMAGE.getImage() : Activator.Images.ALER_TOGGLE_BROWSER_DISPLAY_OFF_IMAGE
				.getImage() );
	}

	public boolean getLaunchDetailsPaneBrowser()
	{
		return _launchDetailsPaneBrowser;
	}

	//
	// Repaint the "Search" and "Result" labels to emulate a
	// active link. This is used to toggle the search or
	// result panel
	//
	private void repaintLabels()
	{
		//
		// Run this in the UI thread
		//
		final Display display = Display.getDefault();
		if( display == null )
			return;
		// Posted with asyncExec, so the runnable runs on the UI thread later. The canvas can be
		// disposed by then if the view has closed, so that is checked before anything else.
		display.asyncExec( new Runnable()
			{
				public void run()
				{
					if( !_labelFigureCanvas.isDisposed() )
					{
						_labelFigureCanvas.redraw();

						// The buttons are visible only while the results composite is on top.
						final boolean visible = _stackLayout.topControl == _resultsPaneComposite;
						_displayPropViewsButton.setVisible( visible );
						if( _toggleDisplayBrowserButton != null && !_toggleDisplayBrowserButton.isDisposed() )
							_toggleDisplayBrowserButton.setVisible( visible );
						_chooseColumnButton.setVisible( visible );
					}
				}
			} );
	}

	@Override
	public void setFocus()
	{
		// Set the focus on the active main tab
		if( _mainPane != null )
			_mainPane.forceFocus();

		// Pushes this view's current selection to the property sheet when the view gains focus, so
		// the sheet reflects this view again.
		updatePropSheet( getSite(), _selectionProvider.getSelection() );

		// This assumes createPartControl has already built the search composite.
		if( _searchPaneComposite.isVisible() )
			_searchPane.setFocus();
	}

	public static void updatePropSheet( final IWorkbenchPartSite site, final ISelection selection )
	{
		// The selection must not be null, because isEmpty is called on it before site is checked.
		// An empty selection or a null site returns without doing anything.
		if( selection.isEmpty() || site == null )
			return;

		final IViewPart viewPart = site.getPage().findView( PROPERTIES_VIEW_ID );
		// findView returns null when the Properties view is not open, so the instanceof test fails
		// and nothing is posted.
		if( viewPart instanceof PageBookView )
		{
			final PageBookView ps = (PageBookView)viewPart;
			Display.getDefault().asyncExec( new Runnable()
				{
					public void run()
					{
						// The current page is read when the runnable executes, not when it is
						// posted. Only an IPropertySheetPage is updated.
						final IPage currentPage = ps.getCurrentPage();
						if( currentPage instanceof IPropertySheetPage )
							((IPropertySheetPage)currentPage).selectionChanged( site.getPart(), selection );
					}
				} );
		}
	}

	public static GridLayout newZeroMarginGridLayout( final int numColumns, final boolean isEqual )
	{
		// Both the combined margins and the per-side margins are zeroed, because GridLayout adds
		// marginWidth to marginLeft and marginRight, and marginHeight to marginTop and
		// marginBottom.
		final GridLayout layout = new GridLayout( numColumns, isEqual );
		// Set all the spacing and margins to 0
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		return layout;
	}


	/**
	 * SelectionProvider
	 */
	public class SelectionProvider implements ISelectionProvider
	{
		/**
		 * IDENTITY mode compares listeners with ==. Adding the same instance twice keeps one
		 * entry, while distinct but equal listeners are all kept.
		 */
		protected ListenerList _listeners= new ListenerList( ListenerList.IDENTITY );
		/**
		 * Starts as an empty StructuredSelection, so getSelection has a non-null value before the
		 * first setSelection.
		 */
		private ISelection _currentSelection= new StructuredSelection();

		@Override
		public void addSelectionChangedListener( final ISelectionChangedListener listener )
		{
			if( listener != null )
				_listeners.add( listener );
		}

		@Override
		public ISelection getSelection()
		{
			return _currentSelection;
		}

		@Override
		public void removeSelectionChangedListener( final ISelectionChangedListener listener )
		{
			if( listener != null )
				_listeners.remove( listener );
		}

		@Override
		public void setSelection( final ISelection selection )
		{
			// With no active workbench window the selection is neither stored nor fired. There is
			// no comparison with the previous selection, so setting the same selection again fires
			// again.
			final IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if( activeWorkbenchWindow != null )
			{
				_currentSelection= selection;
				fireSelectionChanged( new SelectionChangedEvent( this, selection ) );
			}
		}

		/**
		 * Fires the given selection changed event to all selection changed listeners.
		 * @param event the event to fire.
		 */
		public void fireSelectionChanged( final SelectionChangedEvent event )
		{
			// getListeners returns an array snapshot, so listeners can be added or removed during
			// dispatch. SafeRunnable handles an exception from one listener so the remaining
			// listeners are still notified.
			for( final Object listenerObject : _listeners.getListeners() )
			{
				final ISelectionChangedListener listener = (ISelectionChangedListener)listenerObject;
				SafeRunnable.run( new SafeRunnable()
					{
						public void run()
						{
							listener.selectionChanged( event );
						}
					} );
			}
		}

	}
}
