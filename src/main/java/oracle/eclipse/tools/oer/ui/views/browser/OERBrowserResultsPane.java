/*
 * Shows asset query results in a sortable SWT table inside an Eclipse view.
 * createResultsPaneComposite builds the table, whose columns come from the shown-column list in
 * the OER preferences. newQueryResults feeds a list of assets to the viewer; the content provider
 * orders them by name, version and ID, and the label provider maps each column position back to
 * its preference label to choose the cell text. Clicking a header installs an AssetListSorter that
 * flips or resets the sort column and direction held in this pane. rebuildResultTable recreates
 * the columns and re-applies the last stored results.
 */
package oracle.eclipse.tools.oer.ui.views.browser;

import com.renrevik.registry.openapi.entity.Asset;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.AssetWrapper;
import oracle.eclipse.tools.oer.preferences.OERPreferenceInitializer;
import oracle.eclipse.tools.oer.preferences.OERResultsColumns;
import oracle.eclipse.tools.oer.ui.views.OERBrowser;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class OERBrowserResultsPane {
    
    /*=========================================================================
     * Inner classes
     *=========================================================================*/

    private enum SortDirection {
        Ascending, Descending
    }

    /*=========================================================================
     * Class fields
     *=========================================================================*/

    private static final ResourceLoader _resourceLoader =
            new ResourceLoader(OERBrowserResultsPane.class);
    /**
     * Value stored on the viewer under the data key "name".
     */
    public static final String RESULTS_WIDGET_NAME = "ResultsViewer";
    /**
     * Index of the column whose cell bounds the mouse-move tooltip checks; it is the first created
     * column, so the tooltip matches the name column only when that column is first in the
     * shown-column list.
     */
    private static final int ASSET_NAME_COL = 0;
    
    /*=========================================================================
     * Instance fields
     *=========================================================================*/
    
    private TableViewer _viewer;
    /**
     * The owning browser view; may be null, in which case no selection listener or context menu is
     * attached.
     */
    private final OERBrowser _alerBrowser; 
    private OERBrowserSelectionChangedListener _selectionChangedListener;
    /**
     * Direction read by AssetListSorter.compare; set together with _currentSortColumn whenever a
     * header is clicked.
     */
    private SortDirection _currentSortDirection = null;
    /**
     * Creation index of the last clicked column, or -1 when none has been clicked since
     * construction or the last rebuild.
     */
    private int _currentSortColumn=-1;
    /**
     * Last list passed to newQueryResults, kept so rebuildResultTable can feed it to the new
     * columns.
     */
    private List<AssetWrapper> _results;
    
    /*=========================================================================
     * Construction
     *=========================================================================*/

    public OERBrowserResultsPane(final OERBrowser oerBrowser) {
        _alerBrowser = oerBrowser;
        // OERBrowserSelectionChangedListener rejects a null browser, so the listener is only
        // created when one is supplied.
        if (_alerBrowser != null) {
            _selectionChangedListener =
                    new OERBrowserSelectionChangedListener(_alerBrowser);
        }
    }
    
    /*=========================================================================
     * Public API
     *=========================================================================*/

    public void dispose() {
        
    }
    
    /**
     * Null until createResultsPaneComposite has run.
     */
    public Viewer getViewer() {
        return _viewer;
    }
    
    /**
     * Must run before newQueryResults can show anything or rebuildResultTable is called, since
     * both use the viewer built here.
     */
    public Composite createResultsPaneComposite(final Composite composite) {
        // Create a composite container for the rest of this page
        Composite pageComposite = new Composite(composite, SWT.NONE);
        // One column with no margins, so the table fills the composite.
        pageComposite.setLayout(OERBrowser.newZeroMarginGridLayout(1, true));
        buildResultsViewer(pageComposite);

        // set up the help for the results view section.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(pageComposite,
                "oracle.eclipse.tools.oer.aler_access_results_view_context");
        return pageComposite;
    }
    
    /**
     * The list is stored even when the viewer does not exist yet, so a later rebuildResultTable
     * can show it.
     */
    public void newQueryResults(List<AssetWrapper> results){
        if(_viewer != null){
            // Passing null or any non-List input makes the content provider return an empty array,
            // which empties the table.
            _viewer.setInput(results);
            // Make sure that nothing is selected when results are
            // updated. Otherwise, the original selection may
            // still exist causing the Properties view may not
            // correctly reflect the "no selection" state.
            _viewer.setSelection(new StructuredSelection());
        }
        _results=results;
        
    }

    /**
     * Creates and initializes the viewer for the results.
     * 
     * @param composite The composite to contain this viewer. Cannot be null.
     */
    private void buildResultsViewer(final Composite composite) {
        // FULL_SELECTION highlights the whole row; the scroll flags give the table its own scroll
        // bars.
        _viewer = new TableViewer(composite,
                SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        _viewer.setData("name", RESULTS_WIDGET_NAME);
        GridData layoutData = new GridData();
        layoutData.grabExcessVerticalSpace = true;
        layoutData.verticalAlignment = SWT.FILL;
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.horizontalAlignment = SWT.FILL;
        final Table table = _viewer.getTable();
        table.setLayoutData(layoutData);
        // Columns are created before any input is set, so the label provider's column indexes line
        // up with the preference list read there.
        createTableColumns(table);
        
        // Add an additional mouse over listener so for the Asset Name column that displays the full Asset Name.        
        table.addMouseMoveListener(new MouseMoveListener() {
            @Override
            public void mouseMove(MouseEvent event) {
                // getItem(Point) finds the row under the pointer; null means the pointer is not
                // over any row, and the tooltip is cleared.
                Point point = new Point(event.x, event.y);
                TableItem ti = table.getItem(point);
                if (ti == null) {
                    table.setToolTipText(null);
                    return;
                }

                // Only the first-column cell of that row shows the tooltip; anywhere else in the
                // row clears it.
                Rectangle rect = ti.getBounds(ASSET_NAME_COL);
                boolean inTitleColumn = rect.contains(point);
                if (!inTitleColumn) {
                    table.setToolTipText(null);
                    return;
                }

                // Row data is the element supplied by the content provider, so an Asset's full
                // display name becomes the tooltip even when the cell is too narrow to show it.
                Object data = ti.getData();
                if (data instanceof Asset) {
                    Asset asset = (Asset) data;
                    table.setToolTipText(asset.getDisplayName());
                }
            }
        });
        
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        final GridData data = new GridData(GridData.FILL_BOTH);
        table.setLayoutData(data);

        
        // Attach providers to the table viewer
        _viewer.setContentProvider(new ResultsPaneContentProvider());
        _viewer.setLabelProvider(new ResultsPaneLabelProvider());
        // Null when the pane was built without a browser.
        if (_selectionChangedListener != null) {
            _viewer.addSelectionChangedListener(_selectionChangedListener);
        }
        
        // Attach the context menu to the results viewer.
        if (_alerBrowser != null) {
            // ID under which the menu is registered with the workbench site so extensions can
            // contribute actions; the GroupMarker with the same ID is their insertion point.
            final String CONTEXT_MENU_ID = "oracle.eclipse.tools.oer.asset.context";
            final MenuManager menuMgr =
                    new MenuManager(_resourceLoader.resource(
                            "results-context-extension"), CONTEXT_MENU_ID);
            // The menu is emptied before each showing so contributions are rebuilt for the current
            // selection.
            menuMgr.setRemoveAllWhenShown(true);
            menuMgr.add(new GroupMarker(CONTEXT_MENU_ID));
            _alerBrowser.getSite().registerContextMenu(menuMgr, _viewer);

            final Control control = _viewer.getControl();
            final Menu contextMenu = menuMgr.createContextMenu(control);
            control.setMenu(contextMenu);
        }
    }
    
    /**
     * Recreates the columns from the current shown-column preferences, for use after that list
     * changes; createResultsPaneComposite must have run first, since _viewer is used at once.
     */
    public void rebuildResultTable(){
        final Table table = _viewer.getTable();
        disposeExistingColumns(table);
        createTableColumns(table);
        
        // reset the sort state for the rebuilt columns
        _currentSortColumn = -1;
        // With the column reset to -1, the next header click always counts as a new column and
        // starts ascending.
        _currentSortDirection = SortDirection.Ascending;
        
        // Re-setting the input makes the viewer refresh and ask for labels for the new column set.
        _viewer.setInput(_results);
        
    }
    
    /**
     * Maps a column label to a fixed pixel width; a label matching none of the six known columns
     * gets width 0.
     */
    private int getColumnWidth(String colID){
        int width=0;
        if (colID.equals(OERResultsColumns.ASSET_NAME_COLUMN)){
            width=400;
        }else if (colID.equals(OERResultsColumns.ASSET_VERSION_COLUMN)){
            width=75;
        }else if (colID.equals(OERResultsColumns.TYPE_COLUMN)){
            width=150;
        }else if (colID.equals(OERResultsColumns.STATUS_COLUMN)){
            width=75;
        }else if (colID.equals(OERResultsColumns.ARTIFACTS_COLUMN)){
            width=90;
        }else if (colID.equals(OERResultsColumns.CATEGORIZATIONS_COLUMN)){
            width=150;
        }
         return width;       
    }
    
    
    /**
     * Columns are created in the order of the preference list, so column index n matches entry n
     * of getShownColumnLabels; the label provider and sorter rely on this through getColumnLabel.
     */
    private void createTableColumns(final Table table) {    
        final List<String> columnsShown =
                OERPreferenceInitializer.getInstance().getShownColumnLabels();
        // set up the columns for the table
        int index =0;
        for (final String colID: columnsShown) {
            final TableColumn tc = new TableColumn(table, SWT.NONE);
            tc.setText(colID);
            tc.setWidth(getColumnWidth(colID));
            // The index is copied into a final local so each header listener keeps its own
            // position, e.g. the third column created sorts by index 2.
            final int columnIndex = index++;
            tc.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent e) {
                  // A fresh sorter is built on each click because its constructor updates the
                  // shared sort state; setting a sorter makes the viewer re-sort its rows.
                  _viewer.setSorter(new AssetListSorter(columnIndex));
                }
              });
            
            // Make all columns but the asset name column moveable
            // so that the user can select a preferred order.
            if (!colID.equals(OERResultsColumns.ASSET_NAME_COLUMN)) {
                // Moving a column changes only its display order; SWT keeps the creation index, so
                // labels and sorting still follow the preference list.
                tc.setMoveable(true);
            }
        }
    }

    /**
     * Disposing each column leaves the table with no columns until createTableColumns runs again.
     */
    private void disposeExistingColumns(Table table) {
        for (TableColumn tc : table.getColumns()){
            tc.dispose();
        }
        
    }
    
    /**
     * Reads the preference list afresh on each call; an index past its size makes List.get throw
     * IndexOutOfBoundsException, so the list must match the table's columns.
     */
    private String getColumnLabel(int colId){
        final List<String> columnsShown =
                OERPreferenceInitializer.getInstance().getShownColumnLabels(); 
        return columnsShown.get(colId);
    }
    
    /*=========================================================================
     * Inner classes
     *=========================================================================*/

    private class ResultsPaneLabelProvider implements ITableLabelProvider {
        /**
         * Non-Asset elements yield text naming their class, and a null element yields null.
         */
        public String getColumnText(Object element, int columnIndex) {
            if (element instanceof Asset) {
                // The column position is turned back into its label, so a column gets the same
                // text wherever it is dragged.
                String columnLabel= getColumnLabel(columnIndex);
                Asset asset = ((Asset)element);
                if (columnLabel.equals(OERResultsColumns.ASSET_NAME_COLUMN)) {
                    return asset.getDisplayName();
                }else if (columnLabel.equals(OERResultsColumns.CATEGORIZATIONS_COLUMN)) {
                    
                    return ((AssetWrapper)asset).getCategorizationString();
                }else if (columnLabel.equals(OERResultsColumns.TYPE_COLUMN)) {
                    return asset.getTypeName();
                }else if (columnLabel.equals(OERResultsColumns.STATUS_COLUMN)) {
                    return asset.getRegistrationStatusBaseName();
                }else if (columnLabel.equals(OERResultsColumns.ASSET_VERSION_COLUMN)) {
                    return asset.getVersion();
                }else if (columnLabel.equals(OERResultsColumns.ARTIFACTS_COLUMN)) {
                    // A null file array counts as zero artifacts.
                    final int nbrFiles = (asset.getFiles() != null ?
                          asset.getFiles().length : 0);
                    return Integer.toString(nbrFiles);
                    
                }
                // With assertions enabled, a label outside the six known ones throws
                // AssertionError; otherwise the text below is shown in the cell.
                assert (false) : "Unsupported Column: " + columnIndex;
                return "Unsupported Column: " + columnIndex;
            }
            if (element != null) {
                return ("unknown type = " + element.getClass().getName());
            }
            return null;
        }
        
        public Image getColumnImage(Object element, int columnIndex) {
            // In the results pane we don't show any images.
            return null;
        }


        
        public Image getImage(Object element) {
            // In the results pane we don't show any images.
            return null;
        }

        /**
         * Used where a single label is asked for rather than a column cell; it gives the display
         * name.
         */
        public String getText(Object element) {
            if (element instanceof Asset) {
                return ((Asset)element).getDisplayName();
            }
            if (element != null) {
                return element.getClass().getName();
            }
            return null;
        }

        public void addListener(ILabelProviderListener listener) {
            // Does nothing because this label provider does not change
            // once created.
        }

        public void dispose() {
            // This is a no-op in this subclass.
        }

        public boolean isLabelProperty(Object element, String property) {
            // Label for a string does not change based on a property.
            return false;
        }

        public void removeListener(ILabelProviderListener listener) {
            // Does nothing because this label provider does not change
            // once created.
        }
    }

    private class ResultsPaneContentProvider implements IStructuredContentProvider {
        /**
         * Builds a fresh ordered array on every call; any input that is not a List, null included,
         * gives an empty array.
         */
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof List<?>) {
                List<?> list = (List<?>)inputElement;
                // Sort the list here. Sort by name. If the name is the 
                // same, sort by version. If the version is the same, just 
                // use the ID since the ID is unique and that will sort the 
                // assets to something deterministic.
                final TreeSet<Asset> treeSet = new TreeSet<Asset>(
                        new Comparator<Asset>() {
                    // Example: "Beta" with no version and "beta" with version "1.0" have equal
                    // names ignoring case; v1 is null, so the unversioned asset sorts first.
                    @Override
                    public int compare(Asset a1, Asset a2) {
                        assert (a1 != null);
                        assert (a2 != null);
                        int delta = a1.getDisplayName().compareToIgnoreCase(a2.getDisplayName());
                        if (delta != 0) {
                            // We have different names.
                            return delta;
                        }
                        // The names are the same.
                        String v1 = a1.getVersion();
                        String v2 = a2.getVersion();
                        if (v1 == null) {
                            if (v2 == null) {
                                // They're both null, sort by ID.
                                return ((int)(a1.getID() - a2.getID()));
                            }
                            // A missing version sorts before a present one.
                            return -1;
                        }
                        if (v2 == null) {
                            // A missing version sorts before a present one.
                            return 1;
                        }
                        // Versions are compared case-sensitively here, unlike the names above.
                        delta = v1.compareTo(v2);
                        if (delta != 0) {
                            // The versions are different so they sort first.
                            return delta;
                        }
                        // The versions are the same so sort by ID.
                        return ((int) (a1.getID() - a2.getID()));
                    }
                } );
                // Elements the comparator finds equal, such as the same asset listed twice, are
                // kept once; a non-Asset element throws ClassCastException at the cast.
                for (Object val : list) {
                    // We know the elements are Assets
                    treeSet.add((Asset) val);
                }
                // The TreeSet order becomes the row order unless a sorter set by a header click
                // reorders the rows.
                return treeSet.toArray();
            }

            // There aren't any results, return the empty array.
            return new Object[0];
        }
        
        public void dispose() {
            // This is a no-op in this subclass.
        }

        /**
         * The input list is read again in getElements, so nothing is cached here.
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // This is a no-op in this subclass.
        }
    }

    /**
     * Sort state lives in the outer pane, not in the sorter, so each new sorter sees the previous
     * click's column and direction.
     */
    class AssetListSorter extends ViewerSorter {
        private int _column;
        public AssetListSorter(int column) {

            this._column = column;
            // Selecting the same column again toggles the direction.
            if (_currentSortColumn == _column) {
                // Example: clicking column 2 twice gives ascending, then descending; clicking
                // column 0 next resets to ascending on column 0.
                _currentSortDirection =  
                ((_currentSortDirection == SortDirection.Ascending)?
                        SortDirection.Descending:SortDirection.Ascending);
            }else {
                _currentSortColumn = _column;
                _currentSortDirection = SortDirection.Ascending;
            }
        }
        
        @Override
		public int compare(Viewer viewer, Object e1, Object e2) {
            // Reads the pane's current direction at compare time, so the latest header click
            // decides the order.
            if(_currentSortDirection == SortDirection.Ascending){
                return sortAscending(e1, e2);
            }else{
                return sortDescending(e1, e2);
            }
        }
        
        private int sortAscending(Object e1, Object e2){
            Asset a1 = ((Asset)e1);
            Asset a2 = ((Asset)e2);
            // Looks up the label by creation index, so the sort follows the column even after it
            // is dragged elsewhere.
            String columnLabel = getColumnLabel(_column);
            if (columnLabel.equals(OERResultsColumns.ASSET_NAME_COLUMN)) {                
                // Sorts by getName ignoring case, not by the display name shown in the cell.
                return a1.getName().compareToIgnoreCase(a2.getName());
            }else if (columnLabel.equals(OERResultsColumns.CATEGORIZATIONS_COLUMN)) {
                String cat1 = ((AssetWrapper)a1).getCategorizationString();
                String cat2 = ((AssetWrapper)a2).getCategorizationString();
                // Null categorizations sort before non-null ones in ascending order.
                if (cat1 == null) {
                    return (cat2 == null) ? 0 : -1;
                }
                if (cat2 == null) {
                    return 1;
                }
                return cat1.compareToIgnoreCase(cat2);
            }else if (columnLabel.equals(OERResultsColumns.TYPE_COLUMN)) {
                return a1.getTypeName().compareToIgnoreCase(a2.getTypeName());
            }else if (columnLabel.equals(OERResultsColumns.STATUS_COLUMN)) {
                return a1.getRegistrationStatusBaseName().compareToIgnoreCase(a2.getRegistrationStatusBaseName());
            }else if (columnLabel.equals(OERResultsColumns.ASSET_VERSION_COLUMN)) {
                String a1Version = a1.getVersion();
                String a2Version = a2.getVersion();
                // Missing versions sort before present ones.
                if (a1Version == null) {
                    return (a2Version == null) ? 0 : -1;
                }
                if (a2Version == null) {
                    return 1;
                }
                return a1Version.compareToIgnoreCase(a2Version);
            }else if (columnLabel.equals(OERResultsColumns.ARTIFACTS_COLUMN)) {
                int f1 = (a1.getFiles() != null) ? a1.getFiles().length : 0;
                int f2 = (a2.getFiles() != null) ? a2.getFiles().length : 0;
                // Difference of file counts: 3 and 5 give -2, so fewer artifacts come first.
                return (f1-f2);
            }
            // Labels outside the known columns compare as equal and leave the order unchanged.
            return 0;
        }
        
        /**
         * Mirrors sortAscending with the operands of each comparison swapped.
         */
        private int sortDescending(Object e1, Object e2){
            Asset a1 = ((Asset)e1);
            Asset a2 = ((Asset)e2);
            String columnLabel = getColumnLabel(_column);
            if (columnLabel.equals(OERResultsColumns.ASSET_NAME_COLUMN)) {
                return  a2.getName().compareToIgnoreCase(a1.getName());
            }else if (columnLabel.equals(OERResultsColumns.CATEGORIZATIONS_COLUMN)) {
                String cat1 = ((AssetWrapper)a1).getCategorizationString();
                String cat2 = ((AssetWrapper)a2).getCategorizationString();
                // Null categorizations go last in descending order: a null cat2 with a non-null
                // cat1 returns -1.
                if (cat2 == null) {
                    return (cat1 == null) ? 0 : -1;
                }
                if (cat1 == null) {
                    return 1;
                }
                return cat2.compareToIgnoreCase(cat1);
            }else if (columnLabel.equals(OERResultsColumns.TYPE_COLUMN)) {
                return  a2.getTypeName().compareToIgnoreCase(a1.getTypeName());
            }else if (columnLabel.equals(OERResultsColumns.STATUS_COLUMN)) {
                return  a2.getRegistrationStatusBaseName().compareToIgnoreCase(a1.getRegistrationStatusBaseName());
            }else if (columnLabel.equals(OERResultsColumns.ASSET_VERSION_COLUMN)) {
                String version1 = a1.getVersion();
                String version2 = a2.getVersion();
                if (version1 == null) {
                    return (version2 == null) ? 0 : -1;
                }
                if (version2 == null) {
                    return 1;
                }
                return version2.compareToIgnoreCase(version1);
            }else if (columnLabel.equals(OERResultsColumns.ARTIFACTS_COLUMN)) {
                int f1 = (a1.getFiles() != null) ? a1.getFiles().length : 0;
                int f2 = (a2.getFiles() != null) ? a2.getFiles().length : 0;
                // Counts 3 and 5 give 2, so more artifacts come first.
                return (f2 - f1);
            }
            return 0;
        }
        
    }
}
