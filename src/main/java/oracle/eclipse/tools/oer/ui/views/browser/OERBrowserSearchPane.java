/*
 * Builds the SWT search pane of the OER browser view and turns its widget values into a repository
 * asset query. buildSearchPane creates a row of query widgets and action buttons, a checkbox tree
 * of categorization types and categorizations, and a user-defined filter table, then registers
 * this object as a preference listener. Every connection configuration change, and every metadata
 * refresh, goes through setWidgetData, which reloads asset types and categorization types when
 * connected and empties the tree and the results when not. A search click collects terms from
 * every widget in getSearchTerms, validates them, runs the query through the container's runnable
 * context and passes the assets back to the container. buildSearchPane must run before setFocus,
 * setQueryCriteriaIsValid or any listener callback, because the widget fields stay null until
 * then, and dispose undoes the listener registration.
 */
package oracle.eclipse.tools.oer.ui.views.browser;

import com.renrevik.registry.openapi.entity.AssetType;
import com.renrevik.registry.openapi.query.AssetCriteria;
import com.renrevik.registry.openapi.query.SearchTerm;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import oracle.eclipse.tools.common.ui.dialogs.DialogService;
import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.common.util.StringUtil;
import oracle.eclipse.tools.oer.AssetWrapper;
import oracle.eclipse.tools.oer.ReportItem;
import oracle.eclipse.tools.oer.ReportUtil;
import oracle.eclipse.tools.oer.StatusReport;
import oracle.eclipse.tools.oer.api.Categorization;
import oracle.eclipse.tools.oer.api.CategorizationType;
import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.api.OER;
import oracle.eclipse.tools.oer.api.OER.QueryHelper;
import oracle.eclipse.tools.oer.api.RepositoryException;
import oracle.eclipse.tools.oer.preferences.IOERPreferenceChangeListener;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.ui.OERUtil;
import oracle.eclipse.tools.oer.ui.dialog.FullDetailsDialog;
import oracle.eclipse.tools.oer.ui.views.RefreshAlerMetadataButton;
import oracle.eclipse.tools.oer.ui.views.actions.OERConnectionAction;
import oracle.eclipse.tools.oer.ui.views.widgets.CheckboxTreeViewerListener;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;

/**
 * Builds the search pane for the OER access view.
 */
public class OERBrowserSearchPane implements IOERPreferenceChangeListener {
    //~ Static fields/initializers ---------------------------------------------

    public static final String KEYWORD_WIDGET_NAME      = "Keyword";
    /**
     * Each name is stored on its widget with setData under the key "name" in buildSearchPane, so a
     * widget can be identified without relying on its localized text or position.
     */
    public static final String ASSET_TYPE_WIDGET_NAME   = "AssetType";
    public static final String REG_STATUS_WIDGET_NAME   = "RegStatus";
    public static final String CATEGORY_WIDGET_NAME     = "Category";
    public static final String SEARCH_WIDGET_NAME       = "Search";
    public static final String CLEAR_WIDGET_NAME        = "Clear";
    public static final String CONNECT_WIDGET_NAME      = "Connect";
    public static final String DISCONNECT_WIDGET_NAME   = "Disconnect";

    /**
     * Resources are resolved once, when the class is loaded. The three defaults below are prompts
     * and also sentinels: the criteria getters and clearAllQueryCriteria compare against these
     * exact strings to mean "no criterion".
     */
    private static final ResourceLoader _resourceLoader = new ResourceLoader(OERBrowserSearchPane.class);
    private static final String DEFAULT_KEYWORD_MSG = _resourceLoader.resource("keyword-prompt");
    private static final String DEFAULT_ASSET_TYPE_ITEM = _resourceLoader.resource("all-asset-types-prompt");
    private static final String DEFAULT_REGISTRATION_STATUS_ITEM = _resourceLoader.resource("any-reg-status-prompt");

    //~ Instance fields --------------------------------------------------------

    // Queries pane
    private Text _keywordText;
    private CCombo _assetTypeCombo;
    private CCombo _registrationStatusCombo;
    /**
     * Its input is the collection of categorization types while connected and the empty string
     * while disconnected. The content provider treats anything that is not a List as an empty
     * tree.
     */
    private CheckboxTreeViewer _catTreeViewer;
    private Button _srchButton;
    private Button _clearButton;
    private Button _connectButton;
    private Button _disconnectButton;
    /**
     * Kept so clearAllQueryCriteria can uncheck the tree. It stays null until buildSearchPane has
     * run, which is why it is tested before use.
     */
    private CheckboxTreeViewerListener _treeViewerListener;
    private RefreshAlerMetadataButton _refreshMetadataButton;

    // Filters pane
    private QueryFilterTablePane _queryFilterTablePane = new QueryFilterTablePane(this);

    // Interface to OERBrowser
    private final ISearchPaneContainer _searchPaneContainer;

    //~ Constructors -----------------------------------------------------------

    public OERBrowserSearchPane(ISearchPaneContainer paneContainer) {
        // The container receives query results and supplies the runnable context for queries, so
        // it is required and fixed for the lifetime of the pane.
        super();

        // The container associated with the search pane must be something
        // that doesn't change.
        if (null == paneContainer) {
            throw new IllegalArgumentException("The search pane container cannot be null");
        }
        _searchPaneContainer = paneContainer;
    }

    /**
     * Removes the registration made at the end of buildSearchPane, so later configuration changes
     * no longer reach widgets that are being disposed.
     */
    public void dispose() {
        OERPreferences.get().removePreferenceChangeListener(this);
        _queryFilterTablePane.dispose();
    }

    /**
     * Makes the search button the shell's default button so Enter runs a query. _srchButton is
     * null until buildSearchPane has run.
     */
    public void setFocus() {
        _srchButton.getShell().setDefaultButton(_srchButton);
    }

    // IOERPreferenceChangeListener interface implementation    -------------------
    public void connectionConfigurationChanged(ConnectionConfiguration newConfiguration) {
        // Any change to the connection configuration, connect or disconnect included, rebuilds the
        // combos, the tree and the button states from the new configuration.
        assert (null != newConfiguration);
        setWidgetData(newConfiguration);
    }

/**
     * Builds the search pane for the view.
     *
     * @param parent      The parent of the search pane
     */
    public Composite buildSearchPane(Composite parent) {
        // Search panel
        Composite searchPane = new Composite(parent, SWT.NULL);
        // Two equal columns. The queries row spans both. The next row holds the categorization
        // label on the left and the additional-criteria panel on the right, and the tree and
        // filter table are added after them into the same grid.
        GridLayout gLayout = new GridLayout(2, true);
        gLayout.marginLeft = 0;
        gLayout.marginRight = 0;
        gLayout.horizontalSpacing = 15;
        searchPane.setLayout(gLayout);
        searchPane.setBackground(ColorConstants.white);

        Composite queriesPane = new Composite(searchPane, SWT.NULL);
        queriesPane.setBackground(ColorConstants.white);
        // Ten columns, one per widget in the row: label, keyword text, two combos, search, clear,
        // filler, connect, disconnect and refresh.
        gLayout = new GridLayout(10, false);
        gLayout.marginWidth = 0;
        gLayout.marginHeight = 0;
        queriesPane.setLayout(gLayout);
        GridData gData = new GridData();
        gData.grabExcessHorizontalSpace = true;
        gData.horizontalAlignment = SWT.FILL;
        gData.horizontalSpan = 2;
        queriesPane.setLayoutData(gData);

        Label label = new Label(queriesPane, SWT.NULL);
        label.setBackground(ColorConstants.white);
        label.setText(_resourceLoader.resource("query-terms-label"));
        gData = new GridData();
        label.setLayoutData(gData);

        _keywordText = new Text(queriesPane, SWT.BORDER);
        _keywordText.setData("name", KEYWORD_WIDGET_NAME);
        // The prompt text doubles as placeholder content. getKeywordCriteria ignores it, so a
        // field still showing the prompt adds no term.
        _keywordText.setText(DEFAULT_KEYWORD_MSG);
        gData = new GridData();
        gData.widthHint = 120;
        _keywordText.setLayoutData(gData);
        _keywordText.addFocusListener(new FocusListener() {
          public void focusGained(FocusEvent event) {
              // The field is cleared only when it holds exactly the prompt, so typed text survives
              // focus changes. focusLost does not restore the prompt, so a field left blank stays
              // blank until Clear is pressed, and blank also adds no term.
              if (_keywordText.getText().equals(DEFAULT_KEYWORD_MSG)) {
                  _keywordText.setText("");
              }
          }

          public void focusLost(FocusEvent event) {
          }
        });

        // Created empty. setWidgetData fills it whenever the connection configuration is applied.
        _assetTypeCombo = new CCombo(queriesPane, SWT.BORDER|SWT.DROP_DOWN|SWT.READ_ONLY|SWT.FLAT);
        _assetTypeCombo.setData("name", ASSET_TYPE_WIDGET_NAME);
        _registrationStatusCombo = new CCombo(queriesPane, SWT.BORDER|SWT.DROP_DOWN|SWT.READ_ONLY|SWT.FLAT);
        _registrationStatusCombo.setData("name", REG_STATUS_WIDGET_NAME);
        // Item 0 is the "any status" prompt, which getRegistrationStatusCriteria treats as no
        // criterion. Selecting index 0 here and in clearAllQueryCriteria therefore means no status
        // filter.
        _registrationStatusCombo.add(DEFAULT_REGISTRATION_STATUS_ITEM);
        _registrationStatusCombo.add(OER.RegistrationStatus.REGISTERED.displayName);
        _registrationStatusCombo.add(OER.RegistrationStatus.UNREGISTERED.displayName);
        _registrationStatusCombo.select(0);

        _srchButton = new Button(queriesPane, SWT.PUSH);
        _srchButton.setData("name", SEARCH_WIDGET_NAME);
        _srchButton.setImage(Activator.Images.ALER_SEARCH_IMAGE.getImage());
        _srchButton.setToolTipText(_resourceLoader.resource("perform-query-tool-tip"));
        _srchButton.addSelectionListener(new SelectionListener() {
          public void widgetSelected(SelectionEvent event) {
              // The configuration is read at click time rather than cached, so the query uses
              // whatever connection is current. When not connected, the click does nothing.
              ConnectionConfiguration currentConfig = OERPreferences.get().getConnectionConfiguration();
              assert (null != currentConfig);
              if (currentConfig.getConnectionStatus() ==
                  Connection.ConnectionStatus.Connected) {
                  assert (null != currentConfig.getConnection());
                  doInvokeQuery(currentConfig.getConnection().getOERInterface());
              }
          }

          public void widgetDefaultSelected(SelectionEvent event) {
          }
        });

        _clearButton = new Button(queriesPane, SWT.PUSH);
        _clearButton.setData("name", CLEAR_WIDGET_NAME);
        _clearButton.setImage(Activator.Images.ALER_CLEAR_SEARCH_IMAGE.getImage());
        _clearButton.setToolTipText(_resourceLoader.resource("clear-query-criteria-tool-tip-text"));
        _clearButton.addSelectionListener(new SelectionListener() {
          public void widgetSelected(SelectionEvent event) {
              // Restores every widget to its prompt or default selection and also empties the tree
              // checks and the filter table.
              clearAllQueryCriteria();
          }

          public void widgetDefaultSelected(SelectionEvent event) {
          }
        });

        Label spaceFillerLabel = new Label(queriesPane, SWT.NULL);
        spaceFillerLabel.setBackground(ColorConstants.white);
        // This empty label grabs the spare horizontal space, pushing the connect, disconnect and
        // refresh buttons to the right end of the row.
        GridData spaceFillerLabelData = new GridData(SWT.CENTER, SWT.FILL, true, false);
        spaceFillerLabel.setLayoutData(spaceFillerLabelData);

        _connectButton = new Button(queriesPane, SWT.PUSH);
        _connectButton.setData("name", CONNECT_WIDGET_NAME);
        _connectButton.setImage(Activator.Images.ALER_CONNECT_ICON.getImage());
        _connectButton.setToolTipText(_resourceLoader.resource("connect-to-aler-tool-tip"));
        _connectButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                ConnectionConfiguration currentConfig = OERPreferences.get().getConnectionConfiguration();
                assert (null != currentConfig);
                if (currentConfig.getConnectionStatus() !=
                    Connection.ConnectionStatus.Connected) {
                    // Connecting is delegated to OERConnectionAction. This handler itself changes
                    // no widget state and does nothing when a connection already exists.
                    OERConnectionAction connectAction = new OERConnectionAction();
                    connectAction.run();
                }
            }

            public void widgetDefaultSelected(SelectionEvent event) {
            }
        });

        _disconnectButton = new Button(queriesPane, SWT.PUSH);
        _disconnectButton.setData("name", DISCONNECT_WIDGET_NAME);
        _disconnectButton.setImage(Activator.Images.ALER_CONNECT_ICON.getImage());
        _disconnectButton.setToolTipText(_resourceLoader.resource("disconnect-from-aler-tool-tip"));
        _disconnectButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                OERPreferences prefs = OERPreferences.get();
                assert (null != prefs);
                ConnectionConfiguration currentConfig = prefs.getConnectionConfiguration();
                assert (null != currentConfig);
                if (currentConfig.getConnectionStatus() ==
                    Connection.ConnectionStatus.Connected) {
                    // After closing, the two buttons are flipped here directly, so the pair stays
                    // consistent even before any configuration change is applied to the pane.
                    prefs.closeOERConnection();
                    _connectButton.setEnabled(true);
                    _disconnectButton.setEnabled(false);
                }
            }

            public void widgetDefaultSelected(SelectionEvent event) {
            }
        });

        _refreshMetadataButton = new RefreshAlerMetadataButton(queriesPane, SWT.PUSH) {
            // A refresh re-applies the current configuration, which reloads the asset-type combo
            // and the categorization tree from the repository.
            protected void refreshMetadata() {
                ConnectionConfiguration currentConfig = OERPreferences.get().getConnectionConfiguration();
                assert (null != currentConfig);
                // Sanity check, since the refresh button should never
                // be enabled if not connected.
                assert (currentConfig.getConnectionStatus() == Connection.ConnectionStatus.Connected);
                setWidgetData(currentConfig);
            }
        };
        queriesPane.pack();

        Composite lhsPanePanel = new Composite(searchPane, SWT.NULL);
        gLayout = new GridLayout(1, false);
        gLayout.marginWidth = 0;
        gLayout.marginHeight = 0;
        lhsPanePanel.setLayout(gLayout);
        gData = new GridData();
        gData.grabExcessHorizontalSpace = true;
        gData.horizontalAlignment = SWT.FILL;
        gData.verticalAlignment = SWT.FILL;
        gData.horizontalIndent = 6;
        lhsPanePanel.setLayoutData(gData);

        // Add a label for the categorization tree viewer
        Label catTreeLabel = new Label(lhsPanePanel, SWT.NULL);
        catTreeLabel.setText(_resourceLoader.resource("categorizations-label"));
        gData = new GridData();
        gData.grabExcessHorizontalSpace = true;
        gData.horizontalAlignment = SWT.FILL;
        gData.grabExcessVerticalSpace = true;
        gData.verticalAlignment = SWT.CENTER;
        gData.horizontalIndent = 10;
        catTreeLabel.setLayoutData(gData);

        // Show the full label text as a tool tip when it doesn't fit
        catTreeLabel.addListener(SWT.MouseEnter, new Listener() {
            public void handleEvent(Event e) {
                // The label's x offset plus its preferred width gives its right edge inside the
                // parent. Example: x = 10 and preferred width 200 give 210. With a client width of
                // 180, the label does not fit and the full text becomes the tool tip. With a
                // client width of 250, it fits and the tool tip is cleared with null.
                Point size = catTreeLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                Rectangle bounds = catTreeLabel.getBounds();
                int width = bounds.x + size.x;
                Composite parent = catTreeLabel.getParent();
                Rectangle parentSize = parent.getClientArea();
                boolean labelFits = width < parentSize.width;
                catTreeLabel.setToolTipText(labelFits ? null : catTreeLabel.getText());
            }
        });

        // Build the additional queries panel in its own composite to
        // isolate the internal layout
        Composite addCriteriaPanel = new Composite(searchPane, SWT.NULL);
        // The additional-criteria panel has its own three-column grid, so its internal layout does
        // not disturb the two-column grid of the search pane.
        gLayout = new GridLayout(3, false);
        gLayout.marginWidth = 0;
        gLayout.marginHeight = 0;
        gLayout.verticalSpacing = 0;
        addCriteriaPanel.setLayout(gLayout);
        gData = new GridData();
        gData.grabExcessHorizontalSpace = true;
        gData.horizontalAlignment = SWT.FILL;
        addCriteriaPanel.setLayoutData(gData);

        Label addCriteriaLabel = new Label(addCriteriaPanel, SWT.NULL);
        addCriteriaLabel.setText(_resourceLoader.resource("additional-criteria-label"));
        gData = new GridData();
        gData.grabExcessHorizontalSpace = true;
        gData.horizontalAlignment = SWT.FILL;
        gData.horizontalIndent = 10;
        addCriteriaLabel.setLayoutData(gData);

        // Add treeview for the categories
        _catTreeViewer = getCategorizationTreeViewer(searchPane);
        _catTreeViewer.getTree().setData("name", CATEGORY_WIDGET_NAME);
        gData = new GridData();
        gData.grabExcessHorizontalSpace = true;
        gData.horizontalAlignment = SWT.FILL;
        gData.grabExcessVerticalSpace = true;
        gData.verticalAlignment = SWT.FILL;
        gData.horizontalIndent = 5;
        _catTreeViewer.getTree().setLayoutData(gData);

        // Add listeners to support expanding and collapsing tree items by
        // clicking on the items in addition to the +/- buttons and to support
        // selecting the enclosing item when a child item is selected.
        _treeViewerListener = new CheckboxTreeViewerListener(_catTreeViewer);
        _catTreeViewer.addTreeListener(_treeViewerListener);
        _catTreeViewer.addCheckStateListener(_treeViewerListener);

        // Build the filters pane that allows adding of user defined query
        // criteria in the form of (left-filter filter-type right-filter)
        // triplets, displaying those criteria in a grid, and allowing the
        // use to edit each criteria
        _queryFilterTablePane.buildTableViewer(addCriteriaPanel, searchPane);

        // Set initial widget values
        setWidgetData(OERPreferences.get().getConnectionConfiguration());

        // Registered only after all widgets exist and have initial values, because every callback
        // writes to those widgets. dispose removes this registration.
        OERPreferences.get().addPreferenceChangeListener(this);
        // Associates the pane with its context help identifier, so the workbench help system can
        // show the matching help topic for this view.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(searchPane,
            "oracle.eclipse.tools.oer.aler_access_search_view_context");

        return searchPane;
    }

    /**
     * Only the search button is affected. setConnectionConfig re-enables it whenever a connected
     * configuration is applied, whatever the last validity value was.
     */
    public void setQueryCriteriaIsValid(boolean validQueryCriteria) {
        _srchButton.setEnabled(validQueryCriteria);
    }

    /**
     * Always empties the asset-type combo first, so repeated calls do not duplicate entries. When
     * connected, index 0 is the "all asset types" prompt and is selected.
     */
    private void setWidgetData(ConnectionConfiguration currentConfig) {
        assert (null != currentConfig);

        _assetTypeCombo.removeAll();
        if (currentConfig.getConnectionStatus() == Connection.ConnectionStatus.Connected) {
            _assetTypeCombo.add(DEFAULT_ASSET_TYPE_ITEM);
            _assetTypeCombo.select(0);

            OER oerInterface = currentConfig.getConnection().getOERInterface();
            assert (null != oerInterface);
            try {
                Collection<AssetType> assetTypes = oerInterface.getAssetTypes();
                assert (null != assetTypes);

                // Put the asset types in an ordered set by name so the combo has
                // the list in the desired order
                TreeSet<AssetType> assetTypeSet = 
                        new TreeSet<AssetType>(
                            new Comparator<AssetType>() {
                                // Sorting is by getName, but the combo shows getDisplayName. Types
                                // whose names compare equal collapse into one TreeSet entry, and
                                // the first one added is kept. Example: types named "b", "a", "c"
                                // produce the items prompt, a, b, c, listed by their display
                                // names.
                                public int compare (AssetType assetType1, AssetType assetType2) {
                                    assert (null != assetType1);
                                    assert (null != assetType2);
                                    return assetType1.getName().compareTo(assetType2.getName());
                                }
                            });
                for (AssetType assetType : assetTypes) {
                    assetTypeSet.add(assetType);
                }
                for (AssetType assetType : assetTypeSet) {
                    _assetTypeCombo.add(assetType.getDisplayName());
                }
                // getElements of the content provider shows these types only if this value is a
                // List. Otherwise the tree is empty.
                _catTreeViewer.setInput(oerInterface.getCategorizationTypes());
            } catch (RepositoryException re) {
                // Should never occur when getting asset types from ALER
                LogUtil.logException(Activator.getDefault(), re);
                //Check if the connection got lost and reconnect
                OERUtil.checkForConnectionLostDialog(re);
            }

        } else {
            // A non-List input makes getElements return an empty array, so the tree shows nothing
            // while disconnected. The container's results are cleared as well.
            _catTreeViewer.setInput("");
            _searchPaneContainer.clearQueryResults();
        }

        // Button enablement and the filter pane are updated in both branches, so they always
        // follow the configuration just applied.
        setConnectionConfig(currentConfig);
        _queryFilterTablePane.setWidgetData(currentConfig);
    }

    /**
     * Returns the search terms for the query.
     *
     * @return The search terms in an ArrayList
     */
    private List<SearchTerm> getSearchTerms(OER oer) throws RepositoryException {
        // Terms are gathered in a fixed order: keyword, asset type, registration status,
        // categorizations, then user filters. Each source contributes only when it yields
        // something, so an empty list means no criterion was set anywhere.
        List<SearchTerm> searchTerms = new ArrayList<SearchTerm>();

        // Search by keyword
        SearchTerm stKeyword = getKeywordCriteria();
        if (null != stKeyword) {
            searchTerms.add(stKeyword);
        }

        // Search by asset type
        SearchTerm stAssetType = getAssetTypeCriteria(oer);
        if (null != stAssetType) {
            searchTerms.add(stAssetType);
        }

        // Add the registration status critria ...
        SearchTerm stRegStatus = getRegistrationStatusCriteria();
        if (null != stRegStatus) {
            searchTerms.add(stRegStatus);
        }

        // Add the categorization critria ...
        List<SearchTerm> catSearchTerms = getCategorizationCriteria(oer);
        if ((null != catSearchTerms) && (catSearchTerms.size() > 0)) {
            searchTerms.addAll(catSearchTerms);
        }

        // Add the user defined query criteria ...
        List<SearchTerm> queryTableSearchTerms = _queryFilterTablePane.getQueryCriteriaTerms();
        if ((null != queryTableSearchTerms) && (queryTableSearchTerms.size() > 0)) {
            searchTerms.addAll(queryTableSearchTerms);
        }

        return searchTerms;
    }

    /**
     * Queries ALER and notifies the OERBrowser of the results.
     */
    private void doInvokeQuery(final OER oer) {
        assert (null != oer);

        // Queries run through the container's runnable context, which supplies the progress
        // display for the operation.
        IRunnableContext context = _searchPaneContainer.getRunnableContext();
        assert (null != context);

        IRunnableWithProgress progressRunner = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    // The amount of work is unknown, so the monitor shows indeterminate progress.
                    // The finally block below ends the task on every exit path, including the
                    // early return.
                    monitor.beginTask(_resourceLoader.resource("querying-aler-msg"),
                        IProgressMonitor.UNKNOWN);

                    // Because context.run is called with fork set to false, this runnable executes
                    // on the calling UI thread. Reading the widget values inside getSearchTerms is
                    // permitted for that reason.
                    List<SearchTerm> searchTerms = getSearchTerms(oer);

                    // Create the query, specifying the search terms.  If no search terms are specified,
                    // query for all assets in the repository
                    AssetCriteria queryCriteria = new AssetCriteria();
                    // With no criteria, the user must confirm a full query. Declining returns
                    // without querying. Accepting substitutes NAME LIKE "%", which matches every
                    // name.
                    if (0 == searchTerms.size()) {
                        boolean continueWithNoQueryCriteria = DialogService.showYesNoDialog(
                                _resourceLoader.resource("query-status-dlg-title"),
                                _resourceLoader.resource("query-for-all-assets-prompt"));
                        if (!continueWithNoQueryCriteria) {
                            return;
                        }
                        SearchTerm st = QueryHelper.createSearchTerm(
                            OER.Key.NAME,OER.Operator.LIKE,"%");
                        queryCriteria.setSearchTerms(new SearchTerm[] {st});
                    } else {
                        queryCriteria.setSearchTerms(searchTerms.toArray(new SearchTerm[searchTerms.size()]));
                    }

                    // Log the criteria
                    if (LogUtil.isDebugEnabled(Activator.getDefault())) {
                        LogUtil.logDebug(Activator.getDefault(), QueryHelper.printCriteria(queryCriteria));
                    }

                    // Validate the query prior to trying to use
                    StatusReport criteriaValidationStatus = QueryHelper.validateCriteria(queryCriteria);
                    if (criteriaValidationStatus.hasErrors()) {
                        FullDetailsDialog details =
                            new FullDetailsDialog(_resourceLoader.resource("query-term-validation-error-dlg-title"),
                                criteriaValidationStatus.getItemsOfType(ReportItem.ItemType.ERROR).toString(),
                                MessageDialog.ERROR);
                        details.setDetailsReport(ReportUtil.getDetailsReport(criteriaValidationStatus.getItemsOfType(ReportItem.ItemType.ERROR)));
                        details.setFullDetailsReport(ReportUtil.getFullDetailsReport(criteriaValidationStatus.getItems()));
                        details.setDetailButton(MessageDialog.ERROR);
                        details.open();
                    } else {
                        // Now query for the assets, passing along the harvester scope in the query attributes
                        // to restrict searching to locally defined assets as opposed to harvested assets.
                        AssetCriteria queryAttributes = new AssetCriteria();
                        SearchTerm st = QueryHelper.createSearchTerm(
                            OER.Key.HARVESTER_SCOPE,OER.Operator.EQ,"local");
                        queryAttributes.setSearchTerms(new SearchTerm[] {st});
                        List<AssetWrapper> assets = oer.assetQueryWrapper(queryCriteria, queryAttributes);

                        // Results are handed to the container only on this successful path.
                        // Validation failures and errors leave the existing results untouched.
                        _searchPaneContainer.newQueryResults(assets);
                    }
                } catch (RepositoryException re) {
                    // This exception should never occur under normal circumstances
                    DialogService.showErrorDialog(_resourceLoader.resource("query-error-msg"),
                        re.getLocalizedMessage());
                    LogUtil.logException(Activator.getDefault(), re);
                } catch(Exception e) {
                	DialogService.showErrorDialog(_resourceLoader.resource("query-error-msg"),
                            e.getLocalizedMessage());
                        LogUtil.logException(Activator.getDefault(), e);
                } finally {
                    monitor.done();
                }
            }
        };

        try {
            // Not forked, so the runnable runs on the calling thread. Cancellation is enabled for
            // the progress display.
            context.run(false, true, progressRunner);
        } catch (InvocationTargetException ite) {
            LogUtil.logException(Activator.getDefault(), ite);
        } catch (InterruptedException ie) {
        }
    }

    /**
     * Every query widget, plus the refresh button, is enabled exactly when connected, and the
     * connect button is enabled exactly when not connected. The categorization tree is not toggled
     * here: setWidgetData empties it instead when disconnected.
     */
    private void setConnectionConfig(ConnectionConfiguration currentConfig) {
        boolean enableWidgets = 
            (currentConfig.getConnectionStatus() == Connection.ConnectionStatus.Connected);
        _keywordText.setEnabled(enableWidgets);
        _assetTypeCombo.setEnabled(enableWidgets);
        _registrationStatusCombo.setEnabled(enableWidgets);
        _clearButton.setEnabled(enableWidgets);
        _srchButton.setEnabled(enableWidgets);
        _connectButton.setEnabled(!enableWidgets);
        // Derived from the connect button's state just set on the line above, so disconnect is
        // always the opposite of connect.
        _disconnectButton.setEnabled(!_connectButton.getEnabled());
        _refreshMetadataButton.setEnabled(enableWidgets);
    }

    private void clearAllQueryCriteria() {
        // Index 0 holds the prompt item of each combo, which the criteria getters treat as no
        // criterion. Likewise, resetting the keyword text to the prompt makes getKeywordCriteria
        // return null.
        _assetTypeCombo.select(0);
        _keywordText.setText(DEFAULT_KEYWORD_MSG);
        _registrationStatusCombo.select(0);
        if (null != _treeViewerListener) {
            _treeViewerListener.clearAllQueryCriteria();
        }
        _queryFilterTablePane.clearAllQueryCriteria();
    }

    private List<SearchTerm> getCategorizationCriteria(OER oer) {
        List<SearchTerm> categorizationCriteriaList = new ArrayList<SearchTerm>();
        // A checked categorization type contributes terms only while it is collapsed. It then adds
        // one EQ term per direct categorization, so a type with 3 categorizations gives 3 terms.
        // Once expanded, the type adds nothing and only its individually checked children count.
        // A grey-checked element, one with only some children ticked, adds no term of its own.
        for (Object selectedItem : _catTreeViewer.getCheckedElements()) {
            // Only direct categorizations of the type are used. Nested children reached through
            // Categorization.getChildren are not added for a collapsed type.
            if (_catTreeViewer.getGrayed(selectedItem)) {
                continue;
            }
            if (selectedItem instanceof CategorizationType) {
                if (!_catTreeViewer.getExpandedState(selectedItem)) {
                    CategorizationType ct = (CategorizationType)selectedItem;
                    // If getCategorizations fails, nothing is added for this type. The failure is
                    // logged and checked for a lost connection, and the loop continues with the
                    // remaining checked elements.
                    try {
                        List<Categorization> categorizations = ct.getCategorizations();
                        for(Categorization cc : categorizations)
                        	categorizationCriteriaList.add(
                            		QueryHelper.createCategorizationSearchTerm(
                            				OER.Key.CATEGORIZATION, ct.getID().longValue(), OER.Operator.EQ, cc.getName()));
                    } catch (RepositoryException re) {
                        // Should never occur when getting categorizations for given
                        // categorization type from ALER
                        LogUtil.logException(Activator.getDefault(), re);
                        //Check if the connection got lost and reconnect
                        OERUtil.checkForConnectionLostDialog(re);
                    }
                }
            } else if (selectedItem instanceof Categorization) {
                // The term needs the ID of the categorization's type, so the type is looked up by
                // getTypeID. If the lookup fails or returns null, this categorization adds no
                // term.
                Categorization c = (Categorization)selectedItem;
                CategorizationType ct = null;
                try {
                    ct = oer.findCategorizationType(c.getTypeID());
                } catch (RepositoryException re) {
                    // Sould never occur when getting the categorization type
                    // from ALER for a given type ID
                    LogUtil.logException(Activator.getDefault(), re);
                    //Check if the connection got lost and reconnect
                    OERUtil.checkForConnectionLostDialog(re);
                }
                if (null != ct) {
                    categorizationCriteriaList.add(
                    		QueryHelper.createCategorizationSearchTerm(
                    				OER.Key.CATEGORIZATION, ct.getID().longValue(), OER.Operator.EQ, c.getName()));
                }
            } else {
                // Shouldn't happen ...
                assert (false) : "Unknown type of item for categorization viewer";
            }
        }
        return categorizationCriteriaList;
    }

    /**
     * Surrounding whitespace is trimmed before the checks. Example: "  soap " becomes GENERAL LIKE
     * "soap", passed as typed without added wildcards. Blank text or the prompt returns null.
     */
    private SearchTerm getKeywordCriteria() {
        String keywordText = _keywordText.getText().trim();
        if  (!StringUtil.isEmpty(keywordText) && (!keywordText.equals(DEFAULT_KEYWORD_MSG))) {
            return QueryHelper.createSearchTerm(OER.Key.GENERAL, OER.Operator.LIKE, keywordText);
        }
        return null;
    }

    private SearchTerm getAssetTypeCriteria(OER oer) throws RepositoryException {
        // The selected item is read by index. While connected, the combo always has at least the
        // prompt item at index 0.
        String selectedAssetTypeItem = _assetTypeCombo.getItem(_assetTypeCombo.getSelectionIndex());
        if (!StringUtil.isEmpty(selectedAssetTypeItem) && !selectedAssetTypeItem.equals(DEFAULT_ASSET_TYPE_ITEM)) {
            // The combo item text is what is passed to findAssetType. When no type is found,
            // assetTypeID stays null and the term is still created with that null value.
            AssetType assetTypeObj = oer.findAssetType(selectedAssetTypeItem);
            String assetTypeID = null;
            if (null != assetTypeObj) {
                assetTypeID = Long.toString(assetTypeObj.getID());
            }
            return QueryHelper.createSearchTerm(OER.Key.ASSET_TYPE, OER.Operator.EQ, assetTypeID);
        }
        return null;
    }

    /**
     * The Registered item gives REGISTRATION_STATUS EQ the registered internal value. Any other
     * non-prompt item, which in this combo is only Unregistered, gives NEQ against the
     * unregistered internal value.
     */
    private SearchTerm getRegistrationStatusCriteria() {
        String selectedRegStatusItem = _registrationStatusCombo.getItem(_registrationStatusCombo.getSelectionIndex());
        if (!StringUtil.isEmpty(selectedRegStatusItem) && !selectedRegStatusItem.equals(DEFAULT_REGISTRATION_STATUS_ITEM)) {
            if (selectedRegStatusItem.equals(OER.RegistrationStatus.REGISTERED.displayName)) {
                return QueryHelper.createSearchTerm(OER.Key.REGISTRATION_STATUS,
                    OER.Operator.EQ,OER.RegistrationStatus.REGISTERED.internalValue);
            } else {
                return QueryHelper.createSearchTerm(OER.Key.REGISTRATION_STATUS,
                    OER.Operator.NEQ,OER.RegistrationStatus.UNREGISTERED.internalValue);
            }
        }
        return null;
    }

    /**
     * Builds the tree viewer for the Categorization panel.
     *
     * @param parent - The parent SWT composite for the tree.
     */
    private CheckboxTreeViewer getCategorizationTreeViewer(Composite parent) {
        // Create tree viewer
        Tree categorizationTree = new Tree(parent, SWT.CHECK | SWT.BORDER);
        CheckboxTreeViewer categorizationTreeViewer = new CheckboxTreeViewer(categorizationTree);
        categorizationTreeViewer.setContentProvider(new CategorizationContentProvider());
        categorizationTreeViewer.setLabelProvider(new CategorizationLabelProvider());
        categorizationTreeViewer.setSorter(new ViewerSorter());
        return categorizationTreeViewer;
    }

    //~ Inner classes ----------------------------------------------------------

    /**
     * A content provides that provides content to the Categorizations Pane
     * tree viewer for display.
     */
    private class CategorizationContentProvider implements ITreeContentProvider {
        /**
         * The provider keeps no state, so dispose and inputChanged have nothing to release or
         * reset.
         */
        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        /**
         * Returns the children of a CategorizationType or Categorization
         * element in the tree viewer.
         *
         * @param element An element for which to return the child elements.
         * @return The children for the given element.
         */
        public Object[] getChildren(Object element) {
            // A type's children are its top-level categorizations, and a categorization's children
            // are its nested categorizations. A repository failure is logged, checked for a lost
            // connection, and yields an empty array, so the node simply shows no children.
            if (element instanceof CategorizationType) {
                CategorizationType ctElement = (CategorizationType)element;
                try {
                    return ctElement.getCategorizations().toArray(new Categorization[0]);
                } catch (RepositoryException re) {
                    // Should never occurr reading categorizations for
                    // a given category type
                    LogUtil.logException(Activator.getDefault(), re);
                    //Check if the connection got lost and reconnect
                    OERUtil.checkForConnectionLostDialog(re);
                }
            } else if (element instanceof Categorization) {
                Categorization cElement = (Categorization)element;
                try {
                    return cElement.getChildren().toArray(new Categorization[0]);
                } catch (RepositoryException re) {
                    // Should never occurr reading categories under a category
                    LogUtil.logException(Activator.getDefault(), re);
                    //Check if the connection got lost and reconnect
                    OERUtil.checkForConnectionLostDialog(re);
                }
            }
            return new Object[0];
        }

        /**
         * Returns the content for the tree viewer.
         * The input passed to this method might be a String (meaning
         * the input to the tree viewer wasn't set) or a List
         * (category types).
         *
         * @param inputElement The input element for which to return the elements.
         * @return The elements for the given input element.
         */
        public Object[] getElements(Object inputElement) {
            // The empty string set while disconnected, or any other non-List input, produces an
            // empty tree.
            if (inputElement instanceof List) {
                return (((List)inputElement).toArray());
            }
            return new Object[0];
        }

        /**
         * Only categorizations report a parent. Types are roots, so they get null.
         */
        public Object getParent(Object element) {
            Categorization parentCategory = null;
            if (element instanceof Categorization) {
                Categorization categorization = (Categorization)element;
                parentCategory = categorization.getParent();
            }
            return parentCategory;
        }

        /**
         * Repeats the repository fetch used by getChildren to decide whether an expand control is
         * shown. A failed fetch, a null list or an empty list all count as having no children.
         */
        public boolean hasChildren(Object element) {
            boolean hasChildren = false;
            List children = null;
            if (element instanceof CategorizationType) {
                try {
                    children = ((CategorizationType)element).getCategorizations();
                } catch (RepositoryException re) {
                    // Should never occur while determining if a category type has
                    // any direct children
                    LogUtil.logException(Activator.getDefault(), re);
                    //Check if the connection got lost and reconnect
                    OERUtil.checkForConnectionLostDialog(re);
                }
                hasChildren = ((null != children) && (children.size() > 0));
            } else if (element instanceof Categorization) {
                try {
                    children = ((Categorization)element).getChildren();
                } catch (RepositoryException re) {
                    // Should never occur while determining if a category has
                    // any direct children
                    LogUtil.logException(Activator.getDefault(), re);
                    //Check if the connection got lost and reconnect
                    OERUtil.checkForConnectionLostDialog(re);
                }
                hasChildren = ((null != children) && (children.size() > 0));
            }
            return hasChildren;
        }
    }

    /**
     * Provides a label (display name) for the
     * Categorization Pane tree viewer.
     */
    private class CategorizationLabelProvider implements ILabelProvider {
        public void addListener(ILabelProviderListener listener) {
        }

        public void dispose() {
        }

        /**
         * Always false, so property updates never trigger a label refresh. Labels change only when
         * elements are refreshed or the input is reset.
         */
        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        public void removeListener(ILabelProviderListener listener) {
        }

        public Image getImage(Object element) {
            return null;
        }

        /**
         * Labels for the three cases are the type's plural display name, the categorization's
         * display name, and toString for any other element. A null element gets the empty string.
         */
        public String getText(Object element) {
            if (element instanceof CategorizationType) {
                CategorizationType ctElement = (CategorizationType)element;
                return ctElement.getDisplayPlural();
            } else if (element instanceof Categorization) {
                Categorization cElement = (Categorization)element;
                return cElement.getDisplayName();
            } else if (element != null) {
                return element.toString();
            }

            return "";
        }
    }
}
