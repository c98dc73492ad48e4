/*
 * Shows the assets of one registry project in a six-column table, with a toolbar row above it for
 * choosing the project, querying, connecting and refreshing. The connection configuration from
 * OERPreferences drives the widgets: setWidgetData refills the project combo and sets which
 * controls are enabled whenever that configuration changes. doInvokeQuery fetches the prescribed
 * and project assets for the chosen project. constructAssetEntities merges them into one row list
 * and fills _contentMap with per-row flags, which the label provider, the hover tool tips and
 * AssetListSorter all read. createPartControl must run before the other methods, since it builds
 * the widgets and registers the preference listener that dispose removes.
 */
package oracle.eclipse.tools.oer.ui.views;

import com.renrevik.registry.openapi.entity.Asset;
import com.renrevik.registry.openapi.entity.Extraction;
import com.renrevik.registry.openapi.entity.Project;
import com.renrevik.registry.openapi.entity.ProjectAsset;
import com.renrevik.registry.openapi.entity.RegistryUser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import oracle.eclipse.tools.common.ui.dialogs.DialogService;
import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.api.OER;
import oracle.eclipse.tools.oer.api.RepositoryException;
import oracle.eclipse.tools.oer.preferences.IOERPreferenceChangeListener;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.ui.OERUtil;
import oracle.eclipse.tools.oer.ui.views.actions.OERConnectionAction;
import oracle.eclipse.tools.oer.ui.views.browser.OERBrowserSelectionChangedListener;
import oracle.eclipse.tools.oer.util.LogUtil;
import oracle.eclipse.tools.oer.util.OERPropertiesUtil;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PlatformUI;

/**
 * A table that displays the assets within a project, and their status.
 * */
public class AssetListView implements IOERPreferenceChangeListener
{
    /** Resource loader for this class. */
    private static final ResourceLoader _resourceLoader = new ResourceLoader(AssetListView.class);

    /** Table of assets. */
    private Table mTable;

    /** Viewer for ALER assets in a project. */
    private TableViewer mViewer;

    /** Column index for asset name (full name). */
    public static final int COL_ASSETNAME = 4;

    /** Column index for asset version. */
    public static final int COL_ASSETVERSION = 5;

    /** Column index for the status of the asset for a project. */
    public static final int COL_STATUS = 3;

    /**
     * Column index for whether the asset is prescribed to the project. The display for this column is an icon if the
     * asset is prescribed to the project.
     */
    public static final int COL_PRESCRIBED = 0;

    /**
     * Column index for whether the asset is used (extracted) by the current user to any project. The display for this
     * column is an icon if the asset is extracted by the current user.
     * */
    public static final int COL_MYEXTRACTION = 1;

    /**
     * Column index for whether the asset is used (extracted) by anyone in the current project. The display for this column is
     * an icon if the asset is extracted by anyone on the current active project.
     * */
    public static final int COL_PROJECTEXTRACTION = 2;

    /** Request filtering of all assets */
    public static final int ASSETLIST_FILTER_NONE = 0;

    /** Request filtering for assets extracted by the current user as any project */
    public static final int ASSETLIST_FILTER_MY = 1;

    /** Request filtering for assets extracted by any user for current project */
    public static final int ASSETLIST_FILTER_TEAM = 2;

    /** Request filtering for assets prescribed to the current project */
    public static final int ASSETLIST_FILTER_PRESCRIBED = 3;

    public static final String STATUS_PRESCRIBED = "PRESCRIBED";

    /**
     * Status strings are matched against project asset and extraction statuses ignoring case.
     * isActiveProjectExtraction counts in-process, accepted and deployed assets as in use, and
     * isExtractedByUser skips rejected extractions.
     */
    public static final String STATUS_IN_PROCESS = "IN PROCESS";

    public static final String STATUS_ACCEPT = "ACCEPT";

    public static final String STATUS_DEPLOYED = "DEPLOYED";

    public static final String STATUS_REJECTED = "REJECTED";

    /**
     * These values are stored under the "name" data key of the toggle, connect, search and project
     * widgets in createPartControl.
     */
    public static final String TOGGLE_ASSET_WIDGET_NAME = "ToggleAssetView";

    public static final String CONNECT_WIDGET_NAME = "Connect";

    public static final String SEARCH_WIDGET_NAME = "Search";

    public static final String PROJECT_WIDGET_NAME = "Project";

    /**
     * Never null after construction. It supplies the site for the context menu and the properties
     * button, and it receives the toggle button's state.
     */
    private final OERBrowser _alerBrowser;

    private DisplayAssetPropViewsButton _displayPropViewsButton;

    /**
     * Holds project names in sorted order, filled by setWidgetData. Its selected name picks the
     * project that doInvokeQuery queries.
     */
    private CCombo _projectCombo;

    private Button _srchButton;

    private Button _connectButton;

    private Button _toggleDisplayBrowserButton;

    /** Button that re-runs the query for the selected project. */
    private RefreshAlerMetadataButton _refreshMetadataButton;

    /**
     * Projects returned by the last successful getUserProjects call. doInvokeQuery maps the
     * selected combo name back to one of these, so it has to line up with the combo contents.
     */
    private Project[] _projectEntities;

    /**
     * Forwards viewer selection changes to the browser. It is built in the constructor and
     * attached to the viewer in createPartControl.
     */
    private OERBrowserSelectionChangedListener _selectionChangedListener;

    /**
     * Per-row data the Asset entity doesn't carry. constructAssetEntities computes it once per
     * query, and the label provider, the tool tips and the sorter read it.
     */
    private class AssetEntityAugmentation
    {
        AssetEntityAugmentation()
        {
            _isPrescribed = false;
            // Status starts as an empty string rather than null, so the status sort's
            // compareToIgnoreCase has a string to call on for rows built from prescribed assets.
            _status = "";
            _isExtractedByUser = false;
            _isActiveProjectExtraction = false;
        }

        // True if this asset is prescribed for the current active project
        private boolean _isPrescribed;

        // The status for current active project
        private String _status;

        // True if this asset is extracted by the current user as any project
        private boolean _isExtractedByUser;

        // True if this asset is extracted for current active project
        private boolean _isActiveProjectExtraction;

        /**
         * Name of the asset type icon as returned by getTypeIcon. getImage looks it up in the
         * plugin image registry.
         */
        private String _iconName;
    }

    /**
     * Row data keyed by Asset. Lookups use Asset's equals and hashCode, so a ProjectAsset equal to
     * a prescribed Asset finds that asset's entry.
     */
    private Map<Asset, AssetEntityAugmentation> _contentMap;

    /**
     * Direction of the most recently created sorter. It is shared by every AssetListSorter, so a
     * new sorter for the same column can flip it.
     */
    private SortDirection _currentSortDirection;

    /**
     * Column of the most recently created sorter. A new sorter compares its own column against
     * this value to decide between flipping and restarting ascending.
     */
    private int _currentSortColumn;

    /**
     * Creates a new AssetListView object.
     * @param alerBrowser ALER Browser (can not be <code>null</code>)
     */
    public AssetListView(OERBrowser alerBrowser)
    {
        super();

        // Created once and cleared per query rather than replaced, so the sorter and providers
        // always read the same map object.
        _contentMap = new HashMap<Asset, AssetEntityAugmentation>();

        _currentSortDirection = null;
        // -1 matches no column index, so the first sorter, installed on the name column in
        // createPartControl, starts ascending.
        _currentSortColumn = -1;

        // The browser is checked before it is stored, because the listener below and the context
        // menu both need it.
        if (alerBrowser == null)
        {
            throw new IllegalArgumentException("The ALER Browser canot be null");
        }
        _alerBrowser = alerBrowser;

        _selectionChangedListener = new OERBrowserSelectionChangedListener(_alerBrowser);
    }

    /**
     * @return the viewer.
     * */
    public TableViewer getViewer()
    {
        return mViewer;
    }

    public Control createPartControl(Composite parent, IViewSite iViewSite)
    {
        // The toolbar widgets fill the grid's columns left to right. The table sets horizontalSpan
        // to this count so that it takes a full row of its own below them.
        final int NUMCOLS = 8;

        Composite assetViewParent = new Composite(parent, SWT.NONE);
        assetViewParent.setLayout(new GridLayout(NUMCOLS, false));
        Label projLabel = new Label(assetViewParent, SWT.NONE);
        projLabel.setText(Messages.getString("aler-project-label"));
        GridData projectLabelgd = new GridData();
        projectLabelgd.horizontalAlignment = GridData.END;
        projLabel.setLayoutData(projectLabelgd);
        // Read-only, so only the project names that setWidgetData puts there can be selected.
        _projectCombo = new CCombo(assetViewParent, SWT.READ_ONLY | SWT.FLAT | SWT.BORDER | SWT.DROP_DOWN);
        GridData projectgd = new GridData();
        projectgd.widthHint = 200;
        _projectCombo.setLayoutData(projectgd);
        _projectCombo.setData("name", PROJECT_WIDGET_NAME);
        _srchButton = new Button(assetViewParent, SWT.PUSH);
        _srchButton.setImage(Activator.Images.ALER_SEARCH_IMAGE.getImage());
        _srchButton.setData("name", SEARCH_WIDGET_NAME);
        _srchButton.setToolTipText(Messages.getString("search-tool-tip"));
        // The query runs only while the stored configuration reports Connected; otherwise the
        // click does nothing. setConnectionConfig also disables this button when not connected or
        // when the combo is empty, which keeps doInvokeQuery's non-empty-combo precondition.
        _srchButton.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent se)
            {
                ConnectionConfiguration connectionConfigPref = OERPreferences.get()
                        .getConnectionConfiguration();
                assert connectionConfigPref != null;
                if (connectionConfigPref.getConnectionStatus() == Connection.ConnectionStatus.Connected)
                {
                    assert connectionConfigPref.getConnection() != null;
                    doInvokeQuery(connectionConfigPref.getConnection().getOERInterface());
                }
            }

            public void widgetDefaultSelected(SelectionEvent se)
            {
                // do nothing.
            }
        });
        GridData searchgd = new GridData();
        searchgd.horizontalAlignment = SWT.LEFT;
        _srchButton.setLayoutData(searchgd);

        // This empty label grabs the spare horizontal space, pushing the remaining buttons to the
        // right end of the row.
        Label seperator = new Label(assetViewParent, SWT.NONE);
        seperator.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        // Button to toggle between displaying details in browser.
        _toggleDisplayBrowserButton = new Button(assetViewParent, SWT.TOGGLE);
        // Passes the pressed state to the browser. The button's image changes only through
        // setLaunchDetailsPaneBrowser.
        _toggleDisplayBrowserButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Call method to set the launchDetailsPaneBrowser preference
                _alerBrowser.setLaunchDetailsPaneBrowser(_toggleDisplayBrowserButton.getSelection());
            }
        });

        // Set its initial image.
        _toggleDisplayBrowserButton.setImage(Activator.Images.ALER_TOGGLE_BROWSER_DISPLAY_IMAGE
                .getImage());

        _toggleDisplayBrowserButton.setData("name", TOGGLE_ASSET_WIDGET_NAME);

        GridData browserChoicegd = new GridData();
        browserChoicegd.horizontalAlignment = SWT.RIGHT;
        _toggleDisplayBrowserButton.setLayoutData(browserChoicegd);
        _toggleDisplayBrowserButton.setToolTipText(Messages
                .getString("toggle-details-view-tool-tip"));

        // Toggle button for display properties/details view.
        _displayPropViewsButton = new DisplayAssetPropViewsButton(_alerBrowser.getSite());
        _displayPropViewsButton.createControl(assetViewParent);

        _connectButton = new Button(assetViewParent, SWT.PUSH);
        _connectButton.setData("name", CONNECT_WIDGET_NAME);
        _connectButton.setImage(Activator.Images.ALER_CONNECT_ICON.getImage());
        _connectButton.setToolTipText(Messages.getString("connect-to-aler-tool-tip"));
        // Runs OERConnectionAction only while not connected. setConnectionConfig disables the
        // button itself while a connection is up.
        _connectButton.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent se)
            {
                ConnectionConfiguration connectionConfigPref = OERPreferences.get()
                        .getConnectionConfiguration();
                assert connectionConfigPref != null;
                if (connectionConfigPref.getConnectionStatus() != Connection.ConnectionStatus.Connected)
                {
                    (new OERConnectionAction()).run();
                }
            }

            public void widgetDefaultSelected(SelectionEvent se)
            {
                // do nothing.
            }
        });

        // Refresh re-runs the query for the currently selected project, like the search button. It
        // asserts a live connection instead of checking for one; setConnectionConfig enables it
        // only while connected.
        _refreshMetadataButton = new RefreshAlerMetadataButton(assetViewParent, SWT.PUSH)
        {
            @Override
            protected void refreshMetadata()
            {
                // First get the active connection configuration.
                ConnectionConfiguration connectionConfigPref = OERPreferences.get()
                        .getConnectionConfiguration();

                assert connectionConfigPref != null;
                assert connectionConfigPref.getConnectionStatus() == Connection.ConnectionStatus.Connected;

                doInvokeQuery(connectionConfigPref.getConnection().getOERInterface());
            }
        };

        // Single-selection table of assets.
        mTable = new Table(assetViewParent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
                | SWT.FULL_SELECTION | SWT.HIDE_SELECTION);
        // The table's own tool tip is empty; addToolTipListeners shows separate tip shells over
        // the icon cells.
        mTable.setToolTipText("");

        addToolTipListeners(parent, mTable);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.grabExcessVerticalSpace = true;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = NUMCOLS;
        mTable.setLayoutData(data);
        mTable.setLinesVisible(true);
        mTable.setHeaderVisible(true);
        mTable.setBackground(ColorConstants.white);

        // The three flag columns and the status column are created first, so the table's column
        // indexes 0 to 3 match COL_PRESCRIBED, COL_MYEXTRACTION, COL_PROJECTEXTRACTION and
        // COL_STATUS. Name and version follow as 4 and 5. Their text and listeners are set further
        // down, which doesn't change their order.
        TableColumn prescribedColumn = new TableColumn(mTable, SWT.LEFT);
        TableColumn myExtractionColumn = new TableColumn(mTable, SWT.LEFT);
        TableColumn projectExtractionColumn = new TableColumn(mTable, SWT.LEFT);
        TableColumn statusColumn = new TableColumn(mTable, SWT.LEFT);

        TableColumn column = new TableColumn(mTable, SWT.LEFT);
        column.setText(Messages.getString("AssetListView.7"));
        column.setWidth(400);
        // Each header click builds a new sorter, and its constructor flips the direction when the
        // same column is clicked again. After start-up, one click on the name header gives
        // descending names and a second click gives ascending again.
        column.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                mViewer.setSorter(new AssetListSorter(COL_ASSETNAME));
            }
        });

        column = new TableColumn(mTable, SWT.NONE);
        column.setText(Messages.getString("version-label"));
        column.setWidth(60);
        column.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                mViewer.setSorter(new AssetListSorter(COL_ASSETVERSION));
            }
        });

        statusColumn.setText(Messages.getString("AssetListView.8"));
        statusColumn.setWidth(100);
        statusColumn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                mViewer.setSorter(new AssetListSorter(COL_STATUS));
            }
        });

        prescribedColumn.setText(Messages.getString("prescribed-column-label"));
        prescribedColumn.setWidth(68);
        prescribedColumn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                mViewer.setSorter(new AssetListSorter(COL_PRESCRIBED));
            }
        });

        myExtractionColumn.setText(Messages.getString("AssetListView.17"));
        myExtractionColumn.setWidth(60);
        myExtractionColumn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                mViewer.setSorter(new AssetListSorter(COL_MYEXTRACTION));
            }
        });

        projectExtractionColumn.setText(Messages.getString("project-usage-column-label"));
        projectExtractionColumn.setWidth(84);
        projectExtractionColumn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                mViewer.setSorter(new AssetListSorter(COL_PROJECTEXTRACTION));
            }
        });

        mViewer = new TableViewer(mTable);
        // With hash lookup the viewer maps elements to table items through Asset equals and
        // hashCode instead of searching the items.
        mViewer.setUseHashlookup(true);
        mViewer.setContentProvider(new ViewContentProvider());
        mViewer.setLabelProvider(new ViewLabelProvider());

        // Sets sorting to ascending asset names.
        mViewer.setSorter(new AssetListSorter(COL_ASSETNAME));
        mViewer.addSelectionChangedListener(_selectionChangedListener);
        // The view site isn't an Asset array, so the content provider yields no rows until a query
        // sets an Asset[] input.
        mViewer.setInput(iViewSite);

        // Set the initial data values for the projectCombo
        // and adjust the Enabled/Disabled values for some buttons.
        ConnectionConfiguration connectionConfiguration = OERPreferences.get()
                .getConnectionConfiguration();

        // Fills the combo and sets which widgets are enabled from the current connection.
        // setConnectionConfig, which it calls, also resets the input to an empty Asset array.
        setWidgetData(connectionConfiguration);

        // Listen for preference changes.
        OERPreferences.get().addPreferenceChangeListener(this);

        // Binds the context help id to the whole view composite, the toolbar row and the table
        // alike.
        PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(assetViewParent, "oracle.eclipse.tools.oer.aler_project_team_view_context");

        if (_alerBrowser != null)
        {
            String alerGroup = "oracle.eclipse.tools.oer.asset.context";

            final MenuManager manager = new MenuManager(_resourceLoader
                    .resource("results-context-extension"), alerGroup);

            // The menu is emptied before each showing, and the group marker gives contributions
            // registered against that group id a place to appear.
            manager.setRemoveAllWhenShown(true);
            manager.add(new GroupMarker(alerGroup));
            // Registering with the browser's site lets contributed actions work on the viewer's
            // selection.
            _alerBrowser.getSite().registerContextMenu(manager, mViewer);
            Control control = mViewer.getControl();
            Menu menu = manager.createContextMenu(control);
            control.setMenu(menu);
        }

        return assetViewParent;
    }

    /**
     * Called when the preferences report a new connection configuration. It rebuilds the combo and
     * sets which widgets are enabled, which also clears the table.
     */
    public void connectionConfigurationChanged(ConnectionConfiguration changedConfig)
    {
        assert changedConfig != null;

        setWidgetData(changedConfig);
    }

    /**
     * Needs to be called when the view goes away; otherwise OERPreferences keeps this object
     * registered and keeps notifying it.
     */
    public void dispose()
    {
        // Stop listening for preference changes.
        OERPreferences.get().removePreferenceChangeListener(this);
    }

    /**
     * Keeps the toggle button in step with the browser's setting: the pressed state shows the OFF
     * image, and the released state shows the normal one.
     */
    public void setLaunchDetailsPaneBrowser(boolean launchDetailsPaneBrowser)
    {
        _toggleDisplayBrowserButton.setSelection(launchDetailsPaneBrowser);
        _toggleDisplayBrowserButton.setImage(launchDetailsPaneBrowser
                ? Activator.Images.ALER_TOGGLE_BROWSER_DISPLAY_OFF_IMAGE.getImage()
                : Activator.Images.ALER_TOGGLE_BROWSER_DISPLAY_IMAGE.getImage());
    }

    /**
     * Sorter for one column. Its direction lives in the outer _currentSortDirection, so compare
     * follows the direction set by the most recently created sorter.
     */
    class AssetListSorter extends ViewerSorter
    {
        private int mColumn;

        /**
         * Constructs an asset list sorter.
         * @param col column number
         */
        public AssetListSorter(int col)
        {
            mColumn = col;

            if (_currentSortColumn == mColumn)
            {
                _currentSortDirection = _currentSortDirection == SortDirection.Ascending
                        ? SortDirection.Descending : SortDirection.Ascending;
            }
            else
            {
                _currentSortColumn = mColumn;
                _currentSortDirection = SortDirection.Ascending;
            }
        }

        /**
         * Compares asset items using the active sort column and direction.
         * @param viewer
         * @param first
         * @param second
         * @return the comparison result for the active sort column.
         */
        public int compare(Viewer viewer, Object first, Object second)
        {
            if (_currentSortDirection == SortDirection.Ascending)
            {
                return sortAscending(first, second);
            }
            else
            {
                return sortDescending(first, second);
            }
        }

        /**
         * Ascending order puts flagged rows first in the three flag columns, sorts status and name
         * alphabetically ignoring case, and compares versions as plain strings with null versions
         * first. The casts rely on every element being an Asset, which the content provider
         * ensures by returning only Asset arrays.
         */
        private int sortAscending(Object first, Object second)
        {
            int result = 0;

            switch (mColumn)
            {
                // The flag columns sort by the flags the rows show, flagged rows first.
                // sortDescending swaps the two rows.
                case COL_PRESCRIBED:
                {
                    result = Boolean.compare(isPrescribed((Asset) second), isPrescribed((Asset) first));

                    break;
                }

                case COL_MYEXTRACTION:
                {
                    result = Boolean.compare(isExtractedByUser((Asset) second),
                            isExtractedByUser((Asset) first));

                    break;
                }

                case COL_PROJECTEXTRACTION:
                {
                    // Reads the map directly. Each row has an entry because constructAssetEntities
                    // puts one for every asset it returns.
                    result = Boolean.compare(_contentMap.get(second)._isActiveProjectExtraction,
                            _contentMap.get(first)._isActiveProjectExtraction);

                    break;
                }

                // Sorting uses the project status stored in the augmentation, which the status
                // column shows.
                case COL_STATUS:
                {
                    // Status is compared ignoring case, so "accept" sorts before "DEPLOYED", and
                    // prescribed-only rows, with their empty status, come first.
                    result = _contentMap.get(first)._status
                            .compareToIgnoreCase(_contentMap.get(second)._status);

                    break;
                }

                case COL_ASSETNAME:
                {
                    result = ((Asset) first).getName().compareToIgnoreCase(
                            ((Asset) second).getName());

                    break;
                }

                case COL_ASSETVERSION:
                {
                    // A missing version sorts before any present one. Two present versions compare
                    // as case-sensitive strings, so "1.10" comes before "1.9".
                    String firstVersion = ((Asset) first).getVersion();
                    String secondVersion = ((Asset) second).getVersion();

                    if (firstVersion == null)
                    {
                        return (secondVersion == null) ? 0 : -1;
                    }
                    else
                    {
                        if (secondVersion == null)
                        {
                            return 1;
                        }
                        else
                        {
                            return firstVersion.compareTo(secondVersion);
                        }
                    }
                }
            }

            return result;
        }

        /**
         * Mirrors sortAscending with the operands swapped. Flagged rows come last, names and
         * statuses run from Z to A, and null versions move to the end.
         */
        private int sortDescending(Object first, Object second)
        {
            int result = 0;

            switch (mColumn)
            {
                case COL_PRESCRIBED:
                {
                    result = Boolean.compare(isPrescribed((Asset) first), isPrescribed((Asset) second));

                    break;
                }

                case COL_MYEXTRACTION:
                {
                    result = Boolean.compare(isExtractedByUser((Asset) first),
                            isExtractedByUser((Asset) second));

                    break;
                }

                case COL_PROJECTEXTRACTION:
                {
                    result = Boolean.compare(_contentMap.get(first)._isActiveProjectExtraction,
                            _contentMap.get(second)._isActiveProjectExtraction);

                    break;
                }

                case COL_STATUS:
                {
                    result = _contentMap.get(second)._status
                            .compareToIgnoreCase(_contentMap.get(first)._status);

                    break;
                }

                case COL_ASSETNAME:
                {
                    result = ((Asset) second).getName().compareToIgnoreCase(
                            ((Asset) first).getName());

                    break;
                }

                case COL_ASSETVERSION:
                {
                    String firstVersion = ((Asset) first).getVersion();
                    String secondVersion = ((Asset) second).getVersion();

                    // A null second version returns -1 when the first has a version, which places
                    // present versions before missing ones.
                    if (secondVersion == null)
                    {
                        return (firstVersion == null) ? 0 : -1;
                    }
                    else
                    {
                        if (firstVersion == null)
                        {
                            return 1;
                        }
                        else
                        {
                            return secondVersion.compareTo(firstVersion);
                        }
                    }
                }
            }

            return result;
        }
    }

    /**
     * The sort direction: ascending or descending.
     */
    private enum SortDirection
    {
        Ascending, Descending
    }

    /**
     * The input is either the view site or an Asset array. Only an Asset array yields rows, and
     * that same array object is returned as the elements.
     */
    class ViewContentProvider implements IStructuredContentProvider
    {
        public void inputChanged(Viewer v, Object oldInput, Object newInput)
        {
            // do nothing.
        }

        public void dispose()
        {
            // do nothing.
        }

        public Object[] getElements(Object parent)
        {
            if (parent instanceof Asset[])
            {
                return (Asset[]) parent;
            }
            else
            {
                return new Object[0];
            }
        }
    }

    /**
     * Supplies text and icons for each column from the Asset and its _contentMap entry. The flag
     * columns show only icons, so their text is empty.
     */
    class ViewLabelProvider extends LabelProvider implements ITableLabelProvider
    {
        public String getColumnText(Object obj, int index)
        {
            if (!(obj instanceof Asset))
            {
                return "";
            }

            Asset assetEntity = (Asset) obj;
            AssetEntityAugmentation augmentation = _contentMap.get(assetEntity);
            assert augmentation != null;

            // Indexes 0 to 5 are all handled below; the name fallback at the end covers only an
            // index outside that range.
            if (index == COL_ASSETNAME)
            {
                return assetEntity.getName();
            }
            else
            {
                if (index == COL_ASSETVERSION)
                {
                    return assetEntity.getVersion();
                }
                else
                {
                    if (index == COL_STATUS)
                    {
                        // The status for the current active project.
                        return augmentation._status;
                    }
                    else
                    {
                        if (index == COL_PRESCRIBED)
                        {
                            return "";
                        }
                        else
                        {
                            if (index == COL_MYEXTRACTION)
                            {
                                return "";
                            }
                            else
                            {
                                if (index == COL_PROJECTEXTRACTION)
                                {
                                    return "";
                                }
                            }
                        }
                    }
                }
            }

            return assetEntity.getName();
        }

        /**
         * Each flag column shows its own icon only when its flag is set. The name column shows the
         * asset type icon, and the status and version columns show no image.
         */
        public Image getColumnImage(Object obj, int index)
        {
            if (!(obj instanceof Asset))
            {
                return null;
            }

            Asset assetEntity = (Asset) obj;
            AssetEntityAugmentation augmentation = _contentMap.get(assetEntity);
            assert augmentation != null;

            if (index == COL_PRESCRIBED)
            {
                return augmentation._isPrescribed
                        ? Activator.Images.ALER_PRECRIBED_RX_IMAGE.getImage() : null;
            }
            else
            {
                if (index == COL_ASSETNAME)
                {
                    return getImage(augmentation);
                }
                else
                {
                    if (index == COL_MYEXTRACTION)
                    {
                        return augmentation._isExtractedByUser
                                ? Activator.Images.ALER_PRECRIBED_INUSE_IMAGE.getImage() : null;
                    }
                    else
                    {
                        if (index == COL_PROJECTEXTRACTION)
                        {
                            return augmentation._isActiveProjectExtraction
                                    ? Activator.Images.ALER_PRECRIBED_GRUSE_IMAGE.getImage() : null;
                        }
                        else
                        {
                            return null;
                        }
                    }
                }
            }
        }

        /**
         * Resolves the type icon through the plugin image registry. On a miss it asks the
         * Activator to add the image and reads the registry again if that succeeds. A failed add,
         * or any exception, falls back to the workbench's generic element image.
         */
        public Image getImage(AssetEntityAugmentation augmentation)
        {
            Image result = null;
            Image existingIcon = null;
            String typeImageName = augmentation._iconName;
            try
            {

                existingIcon = Activator.getDefault().getImageRegistry().get(typeImageName);

                if (existingIcon == null)
                {
                    // Try to obtain the images.
                    boolean success = Activator.getDefault().addImage(typeImageName);

                    if (success)
                    {
                        existingIcon = Activator.getDefault().getImageRegistry().get(typeImageName);
                        result = existingIcon;
                    }
                    else
                    {
                        // Otherwise just send back the normal icon.
                        result = PlatformUI.getWorkbench().getSharedImages().getImage(
                                ISharedImages.IMG_OBJ_ELEMENT);
                    }
                }
                else
                {
                    result = existingIcon;
                }
            }
            catch (Exception exception)
            {
                result = PlatformUI.getWorkbench().getSharedImages().getImage(
                        ISharedImages.IMG_OBJ_ELEMENT);
            }

            return result;
        }
    }

    /**
     * Adds a Listener with a tool tip hovering over the Image Cell.
     * */
    private void addToolTipListeners(final Composite parent, final Table table)
    {

        // Event Listener for the Label within the tool tip.

        Listener labelListener = new Listener()
        {
            // A click on the tip label selects the row the label was built for and sends a
            // Selection event carrying that item, matching the effect of clicking the covered
            // cell; then the tip closes.
            public void handleEvent(Event event)
            {
                Label labelcontrol = (Label) event.widget;
                Shell shell = labelcontrol.getShell();
                switch (event.type)
                {
                    case SWT.MouseDown:

                        Event e = new Event();
                        e.item = (TableItem) labelcontrol.getData("_TABLEITEM"); //$NON-NLS-1$
                        // Assuming table is single select, set the selection as if
                        // the mouse down event went through to the table
                        table.setSelection(new TableItem[] { (TableItem) e.item });
                        table.notifyListeners(SWT.Selection, e);
                        shell.dispose();
                        break;
                    case SWT.MouseExit:
                        // Leaving the label with the pointer closes the tip.
                        shell.dispose();
                        break;
                }
            }
        };

        // Event Listener to the Table. The listener listens to KeyDown, MouseMove, Dispose
        // and MouseHover events in the Table

        Listener tipListener = new Listener()
        {
            // The tip shell currently open and its label, or null. They are kept across events so
            // that the next move, key press or table disposal can close them.
            Shell tip = null;

            Label label = null;

            public void handleEvent(Event event)
            {

                // The column under the pointer, or -1. It is computed for every event, though only
                // the hover case uses it.
                int column = getColumnNo(event.x);
                switch (event.type)
                {
                    case SWT.KeyDown:
                    case SWT.MouseMove:
                    case SWT.Dispose:
                    {
                        // Nothing to close if no tip is open.
                        if (tip == null)
                            break;
                        tip.dispose();
                        tip = null;
                        label = null;
                        break;
                    }
                    case SWT.MouseHover :
                    {
                        // Only hovering over a row opens a tip; empty space below the last row
                        // gives null and is ignored.
                        TableItem item = table.getItem(new Point(event.x, event.y));
                        if (item != null)
                        {
                            // The label listener may already have disposed the previous tip, so it
                            // is checked before disposing.
                            if ((tip != null) && (!tip.isDisposed()))
                            {
                                tip.dispose();
                            }
                            // The shell is created for any row under the pointer, but it is filled
                            // and shown only over a flag column whose cell has an icon. Otherwise
                            // it stays hidden until the next move, key press or disposal closes
                            // it.
                            tip = new Shell(parent.getShell(), SWT.ON_TOP);
                            tip.setLayout(new FillLayout());
                            if (column == COL_PRESCRIBED || column == COL_MYEXTRACTION || column == COL_PROJECTEXTRACTION)
                            {
                                if (item.getImage(column) != null)
                                {
                                    label = new Label(tip, SWT.NONE);
                                    label.setForeground(parent.getDisplay().getSystemColor(
                                            SWT.COLOR_INFO_FOREGROUND));
                                    label.setBackground(parent.getDisplay().getSystemColor(
                                            SWT.COLOR_INFO_BACKGROUND));
                                    // Stores the hovered item so that the label listener can
                                    // select it on click.
                                    label.setData("_TABLEITEM", item);
                                    switch (column)
                                    {
                                        case COL_PRESCRIBED :
                                            if (item.getImage(column) != null)
                                                label.setText(Messages.getString("AssetListView.24"));
                                            break;
                                        case COL_MYEXTRACTION :
                                            if (item.getImage(column) != null)
                                                label.setText(Messages.getString("AssetListView.17"));
                                            break;
                                        case COL_PROJECTEXTRACTION :
                                            if (item.getImage(column) != null)
                                                label.setText(Messages.getString("AssetListView.21"));
                                            break;
                                    }
                                    label.addListener(SWT.MouseExit, labelListener);
                                    label.addListener(SWT.MouseDown, labelListener);

                                    // Places the tip on the cell's top-left corner in display
                                    // coordinates, one pixel larger than its preferred size in
                                    // each direction.
                                    Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                                    Rectangle rect = item.getBounds(column);
                                    Point pt = table.toDisplay(rect.x, rect.y);
                                    tip.setBounds(pt.x, pt.y, size.x + 1, size.y + 1);
                                    tip.setVisible(true);
                                }
                            }
                        }
                    }
                }
            }
        };
        // The listener also runs on table disposal, so an open tip shell is closed along with the
        // table.
        table.addListener(SWT.Dispose, tipListener);
        table.addListener(SWT.KeyDown, tipListener);
        table.addListener(SWT.MouseMove, tipListener);
        table.addListener(SWT.MouseHover, tipListener);
    }

    /**
     * Returns the matching ColumnIndex in the Table according to the Event popup Location.
     * 
     * @param x The relative location of the event
     * */
    private int getColumnNo(int x)
    {
        // Maps an x relative to the table onto a column, using the cell bounds of the top visible
        // row, since every row shares the same column bounds. It returns -1 when there are no rows
        // or when x lies past the last column.
        if (mTable.getItemCount() > 0)
        {
            TableItem item = mTable.getItem(mTable.getTopIndex());
            int column = 0;
            while (column < mTable.getColumnCount())
            {
                Rectangle rect = item.getBounds(column);
                // Zero-width columns are skipped, so a collapsed column can't claim the pointer.
                if (x >= rect.x && x < rect.x + rect.width && rect.width > 0)
                {
                    return column;
                }
                column++;
            }
            return -1;
        }
        else
            return -1;
    }

    public void setFocus()
    {
        mViewer.getControl().setFocus();
    }

    // Returns true if the asset was extracted by the current user to any project
    private boolean isExtractedByUser(Asset asset)
    {
        // A missing entry reads as false, so the sorter gets a value even for an asset with no row
        // data.
        AssetEntityAugmentation augmentation = _contentMap.get(asset);
        return augmentation != null ? augmentation._isExtractedByUser : false;
    }

    // Returns true if the asset is prescribed for a project
    private boolean isPrescribed(Asset asset)
    {
        AssetEntityAugmentation augmentation = _contentMap.get(asset);
        return augmentation != null ? augmentation._isPrescribed : false;
    }

    // Returns true if the asset is extracted by someone for the current project
    private boolean isActiveProjectExtraction(ProjectAsset asset)
    {
        // Only IN PROCESS, ACCEPT and DEPLOYED count, ignoring case. "Deployed" gives true, while
        // PRESCRIBED, REJECTED, any other status or a null status gives false.
        if (asset != null && asset.getStatus() != null)
        {
            if (asset.getStatus().equalsIgnoreCase(STATUS_IN_PROCESS))
                return true;
            else if (asset.getStatus().equalsIgnoreCase(STATUS_ACCEPT))
                return true;
            else if (asset.getStatus().equalsIgnoreCase(STATUS_DEPLOYED))
                return true;
            else
                return false;
        }
        else
        {
            return false;
        }
    }

    /**
     * True when any extraction on the asset belongs to userId and isn't REJECTED. Extractions by
     * user 7 with statuses REJECTED and ACCEPT give true for 7, while a single REJECTED one gives
     * false. A null asset or a null extraction array gives false.
     */
    private boolean isExtractedByUser(ProjectAsset asset, long userId)
    {

        if (asset == null)
            return false;

        Extraction[] extractions = asset.getExtractions();
        if (extractions == null)
            return false;

        for (int i = 0; i < extractions.length; i++)
        {
            Extraction extraction = extractions[i];
            if ((extraction.getUserID() == userId)
                    && (!extraction.getStatus().equalsIgnoreCase(STATUS_REJECTED)))
                return true;
        }
        return false;

    }

    /**
     * Sets the data values for the widgets and makes sure that the Enabled/Disabled flags
     * are correctly set.
     * 
     * @param connectionConfig
     */
    private void setWidgetData(ConnectionConfiguration connectionConfig)
    {
        assert connectionConfig != null;

        // Remove all items and then repopulate the list of projects.
        _projectCombo.removeAll();

        // Projects are loaded only for a connected configuration; otherwise the combo stays empty
        // and setConnectionConfig disables the controls.
        if (connectionConfig.getConnectionStatus() == Connection.ConnectionStatus.Connected)
        {

            try
            {
                OER oer = connectionConfig.getConnection().getOERInterface();

                assert oer != null;

                // Orders projects by name, case-sensitively, so "Zeta" comes before "alpha".
                class ProjectComparator implements Comparator<Project>
                {
                    public int compare(Project a, Project b)
                    {
                        assert a != null && b != null;

                        return a.getName().compareTo(b.getName());
                    }
                }

                // A TreeSet drops projects whose names compare equal, so two projects sharing a
                // name appear once in the combo. _projectEntities still holds both, and
                // doInvokeQuery uses the first match in that array.
                TreeSet<Project> sortedProjects = new TreeSet<Project>(new ProjectComparator());

                // Stored before sorting, so that doInvokeQuery can find the Project object behind
                // a chosen name.
                _projectEntities = oer.getUserProjects();

                for (Project p : _projectEntities)
                {
                    sortedProjects.add(p);
                }

                for (Project p : sortedProjects)
                {
                    _projectCombo.add(p.getName());
                }

                // Enable the search button only if the project combo is not empty.
                if (_projectCombo.getItemCount() == 0)
                {
                    _srchButton.setEnabled(false);
                }
                else
                {
                    // Selecting the first name gives doInvokeQuery a valid selection index.
                    _srchButton.setEnabled(true);
                    // if project combo is populated, then select the first item.
                    _projectCombo.select(0);

                }

            }
            catch (RepositoryException repositoryException)
            {
                // A failure leaves the combo empty, so setConnectionConfig below disables search,
                // while _projectEntities keeps whatever it held before.
                OERUtil.checkForConnectionLostDialog(repositoryException);
                LogUtil.logException(Activator.getDefault(), repositoryException);
            }
        }

        // Set the button data values;
        setConnectionConfig(connectionConfig);
    }

    /**
     * Sets which widgets are enabled from the connection state. Table, refresh and combo are
     * enabled only while connected, search only when connected with at least one project, and
     * connect only while disconnected. It ends by clearing the table, so any configuration change
     * drops the rows of the last query.
     */
    private void setConnectionConfig(ConnectionConfiguration connectionConfig)
    {
        boolean isConnected = connectionConfig.getConnectionStatus() == Connection.ConnectionStatus.Connected;

        mTable.setEnabled(isConnected);
        _refreshMetadataButton.setEnabled(isConnected);
        _projectCombo.setEnabled(isConnected);

        // Disable the search button when not connected or when the project combo
        // is empty.
        int itemCount = _projectCombo.getItemCount();
        boolean hasSomeProjects = itemCount > 0;
        _srchButton.setEnabled(isConnected && hasSomeProjects);

        _connectButton.setEnabled(!isConnected);

        mViewer.setInput(new Asset[] {});

    }

    /**
     * Queries the assets of the project selected in the project combo and shows them in the table.
     * 
     * @param oer
     */
    private void doInvokeQuery(final OER oer)
    {
        assert oer != null;
        assert _projectCombo.getItemCount() > 0;

        // This relies on a selection existing; setWidgetData selects index 0 whenever it fills the
        // combo.
        String projectName = _projectCombo.getItem(_projectCombo.getSelectionIndex());
        assert projectName != null;

        // Looks up the chosen name in _projectEntities. The first project with that name is
        // queried and the loop returns; if none matches, nothing happens.
        for (final Project project : _projectEntities)
        {
            if (projectName.equals(project.getName()))
            {
                // BusyIndicator runs the query synchronously on the calling UI thread while
                // showing the busy cursor, so the table is filled by the time the click handler
                // returns.
                BusyIndicator.showWhile(Display.getDefault(), new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // The map is rebuilt for each query. The label provider and the sorter
                            // read it, and every asset handed to the viewer below gets an entry.
                            // The rows of the earlier query go with it, so a failed query leaves
                            // an empty table.
                            mViewer.setInput(new Asset[] {});
                            _contentMap.clear();
                            // Three repository calls follow: the current user for the extraction
                            // check, the project's assets with their statuses and extractions, and
                            // the assets prescribed to the project.
                            RegistryUser registryUser = oer.getRegistryUser();
                            ProjectAsset[] projectAssets = oer.getProjectAssets(project.getID());
                            Asset[] prescribedAssets = oer.getPrescribedAssets(project.getID());
                            Asset[] assets = constructAssetEntities(registryUser, projectAssets,
                                    prescribedAssets);
                            mViewer.setInput(assets);
                        }
                        catch (RepositoryException repositoryException)
                        {
                            // Repository errors show the exception's message plus a pointer to the
                            // log; any other exception shows a generic query message. Both kinds
                            // are logged.
                            DialogService.showErrorDialog(OERPropertiesUtil.getMessage(repositoryException)
                                    + "\n" + OERPropertiesUtil.getCheckTheLogMsg(null));
                            LogUtil.logException(Activator.getDefault(), repositoryException);
                        }
                        catch (Exception exception)
                        {
                            DialogService.showErrorDialog(Messages.getString("query-exception-msg"));
                            LogUtil.logException(Activator.getDefault(), exception);
                        }
                    }
                });
                return;
            }
        }
    }

    /**
     * Builds the list of assets to display and records the per-asset augmentation data.
     * Prescribed assets come first; project assets not already prescribed are appended.
     */
    private Asset[] constructAssetEntities(RegistryUser user, ProjectAsset[] projectAssets,
            Asset[] prescribedAssets)
    {
        // The configuration is used only for the connection assertion below.
        ConnectionConfiguration connectionConfig = OERPreferences.get().getConnectionConfiguration();
        assert connectionConfig.getConnectionStatus() == Connection.ConnectionStatus.Connected;

        List<Asset> assetList = new ArrayList<Asset>();

        // Prescribed assets go in first, each flagged as prescribed with an empty status, so they
        // lead the returned array.
        for (Asset asset : prescribedAssets)
        {
            assetList.add(asset);
            AssetEntityAugmentation augmentation = new AssetEntityAugmentation();
            augmentation._isPrescribed = true;
            augmentation._iconName = asset.getTypeIcon();
            _contentMap.put(asset, augmentation);
        }

        for (ProjectAsset asset : projectAssets)
        {
            // A ProjectAsset equal to a prescribed asset finds that entry. Only its two extraction
            // flags are updated, it keeps the empty status, and it isn't added to the list again,
            // so the row stays the prescribed Asset object. Prescribed A and B with project assets
            // B and C give rows A, B, C, with B's flags taken from its project entry.
            AssetEntityAugmentation augmentation = _contentMap.get(asset);
            if (augmentation != null)
            {
                augmentation._isActiveProjectExtraction = isActiveProjectExtraction(asset);
                augmentation._isExtractedByUser = isExtractedByUser(asset, user.getID());
            }
            else
            {
                assetList.add(asset);
                augmentation = new AssetEntityAugmentation();
                augmentation._isPrescribed = false;
                augmentation._status = asset.getStatus();
                augmentation._isActiveProjectExtraction = isActiveProjectExtraction(asset);
                augmentation._isExtractedByUser = isExtractedByUser(asset, user.getID());
                augmentation._iconName = asset.getTypeIcon();
            }
            // For an existing key the HashMap keeps the original key and stores the same
            // augmentation again; new project assets get their entry here.
            _contentMap.put(asset, augmentation);
        }

        // Every asset in the returned array has a _contentMap entry, which the label provider and
        // the sorter rely on.
        return assetList.toArray(new Asset[0]);
    }
}
