/*
 * Builds and runs an editable SWT table of query criteria with four columns (status icon, field,
 * operator, value), plus add and remove buttons, and turns its rows into SearchTerm objects for
 * the owning search pane. buildTableViewer must run first: it creates the widgets and calls
 * configureFilterCriteriaViewer, which wires the combo and text cell editors to
 * DestinationCellModifier. setWidgetData then fills the field combo and the shared keyMap from a
 * connected configuration, and adding rows depends on that map being filled. Each table row
 * carries a QueryFilterItem as its data. Every edit updates that item, refreshes the row's icon
 * and reports overall validity to the search pane through validateAllCriteria.
 */
package oracle.eclipse.tools.oer.ui.views.browser;

import com.renrevik.registry.openapi.query.SearchTerm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.common.util.StringUtil;
import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.api.OER;
import oracle.eclipse.tools.oer.ui.Activator;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * This class is responsible for managing the display, modification and creation of the Query Filter. A Widget name is
 * attached to all the significant widget that serves as helper to the test automation.
 */
public class QueryFilterTablePane
{
    /**
     * The name identifying the Filter Criteria table widget.
     */
    public static final String FILTER_CRITERIA_WIDGET_NAME = "FilterCriteria";

    /**
     * The name identifying the AddRow button widget.
     */
    public static final String ADD_ROW_WIDGET_NAME = "AddRow";

    /**
     * The name identifying the Remove Row button widget.
     */
    public static final String REMOVE_ROW_WIDGET_NAME = "RemoveRow";

    /**
     * Supplies the header and tooltip strings by key. The header strings it returns are reused
     * below as the viewer's column property names.
     */
    private static final ResourceLoader _resourceLoader = new ResourceLoader( QueryFilterTablePane.class );
    
    /**
     * Property name of the icon column. Unlike the other three properties it is a fixed key rather
     * than a header text, and canModify never lets it be edited.
     */
    private static final String FILTER_CRITERIA_ERROR_PROPERTY = "CRITERION.ERROR";
    /**
     * These header texts double as the column property names, so canModify, getValue and modify
     * tell columns apart by comparing against them. The three headers must therefore resolve to
     * different strings, or edits would land in the wrong column.
     */
    private static final String FILTER_CRITERIA_FIELD_COLUMN_HEADER = _resourceLoader.resource( "field-column-header" );
    private static final String FILTER_CRITERIA_OPERATOR_COLUMN_HEADER 
        = _resourceLoader.resource( "operator-column-header" );
    private static final String FILTER_CRITERIA_VALUE_COLUMN_HEADER = _resourceLoader.resource( "value-column-header" );
    
    /**
     * Column indexes used with setText, setImage and editElement. They follow the order in which
     * buildTableViewer creates the columns, which is also the order of the property array and the
     * cell editor array.
     */
    private static final int FILTER_CRITERIA_ERROR_COLUMN = 0;
    private static final int FILTER_CRITERIA_FIELD_COLUMN = 1;
    private static final int FILTER_CRITERIA_OPERATOR_COLUMN = 2;
    private static final int FILTER_CRITERIA_VALUE_COLUMN = 3;
    
    // the viewer responsible for displaying the filter criteria
    private TableViewer _filterCriteriaTableViewer;
    
    /**
     * Both combos are read-only, and through the cell modifier they exchange Integer indexes into
     * the combo items, not item text. A single operator combo is shared by all rows, so its items
     * are rebuilt for whichever row is being edited.
     */
    private ComboBoxCellEditor _fieldCellEditor;
    private ComboBoxCellEditor _operatorCellEditor;
    private TextCellEditor _valueCellEditor;
    
    /**
     * Exists only so the editor array has one entry per column; canModify refuses the icon
     * property, so this editor is never activated.
     */
    private TextCellEditor _criterionErrorCellEditor;
    
    private Button _addNewRowButton;
    private Button _removeRowButton;
    
    /**
     * Receives the overall validity flag after every change to the criteria.
     */
    private final OERBrowserSearchPane _searchPane;

    /**
     * Maps display name to key, sorted by display name. getSortedKeys builds it on the first
     * connected setWidgetData and reuses it after that; it is null before then. modify and
     * newFieldTypeSelected use it to turn combo text back into keys.
     */
    private Map<String, OER.Key> keyMap;
    
    /**
     * Instantiates a new filter instance.
     * 
     * @param searchPane
     *            previously instantiated search pane to which this instance is assigned
     */
    public QueryFilterTablePane( OERBrowserSearchPane searchPane )
    {
        // The pane is required because every validation pass reports to it.
        assert searchPane != null;
        _searchPane = searchPane;
    }

    public void dispose() {
    }
    
    /**
     * Responsible for building the Table viewer.
     * 
     * @param filterCriteriaButtonsComposite
     *            the composite holding the add and remove row buttons
     * 
     * @param filterCriteriaGroup
     *            the parent composite of the table
     * @return the query critera table viewer
     */
    public TableViewer buildTableViewer( Composite filterCriteriaButtonsComposite, Composite filterCriteriaGroup )
    {
        // The "name" data entry lets outside code find this button by the public name constant;
        // the table and the cell editor controls are tagged the same way.
        _addNewRowButton = new Button( filterCriteriaButtonsComposite, SWT.PUSH );
        _addNewRowButton.setData( "name", QueryFilterTablePane.ADD_ROW_WIDGET_NAME );
        GridData gridData = new GridData();
        _addNewRowButton.setLayoutData( gridData );
        _addNewRowButton.setImage( Activator.Images.ALER_ADD_ROW_ICON.getImage() );
        _addNewRowButton.setToolTipText( _resourceLoader.resource("add-row" ) );
        _addNewRowButton.addSelectionListener( new SelectionAdapter()
        {
            @Override
            public void widgetSelected( SelectionEvent e )
            {
                // Pressing Add appends a row and opens its field editor immediately.
                addNewQueryFilter();
            }
        } );
        
        _removeRowButton = new Button( filterCriteriaButtonsComposite, SWT.PUSH );
        _removeRowButton.setData( "name", QueryFilterTablePane.REMOVE_ROW_WIDGET_NAME );
        gridData = new GridData();
        _removeRowButton.setLayoutData( gridData );
        _removeRowButton.setImage( Activator.Images.ALER_REMOVE_ROW_ICON.getImage() );
        _removeRowButton.setToolTipText( _resourceLoader.resource("remove-row") );
        _removeRowButton.addSelectionListener( new SelectionAdapter()
        {
            @Override
            public void widgetSelected( SelectionEvent e )
            {
                deleteNewQueryFilter();
            }
        } );
        // Remove starts disabled because no row exists or is selected yet; setButtonState enables
        // it once a row is selected.
        _removeRowButton.setEnabled( false );
        
        // FULL_SELECTION makes a click anywhere select the whole row. The editors and listeners
        // locate their row through getSelectionIndex.
        _filterCriteriaTableViewer = new TableViewer( filterCriteriaGroup, SWT.FULL_SELECTION | SWT.BORDER | 
                SWT.H_SCROLL | SWT.V_SCROLL );
        _filterCriteriaTableViewer.getTable().setData( "name", QueryFilterTablePane.FILTER_CRITERIA_WIDGET_NAME );
        
        // column for icon
        final TableColumn errorColumn = new TableColumn( _filterCriteriaTableViewer.getTable(), SWT.NONE );
        // Narrow, untitled column that only shows the valid or error icon set on each row.
        errorColumn.setWidth( 24 );
        
        // column for field
        final TableColumn fieldColumn = new TableColumn( _filterCriteriaTableViewer.getTable(), SWT.NONE );
        fieldColumn.setText( FILTER_CRITERIA_FIELD_COLUMN_HEADER );
        fieldColumn.setWidth( 90 );
        
        // column for opreator
        final TableColumn operatorColumn = new TableColumn( _filterCriteriaTableViewer.getTable(), SWT.NONE );
        operatorColumn.setText( FILTER_CRITERIA_OPERATOR_COLUMN_HEADER );
        operatorColumn.setWidth( 90 );
        
        // column for value
        final TableColumn valueColumn = new TableColumn( _filterCriteriaTableViewer.getTable(), SWT.NONE );
        valueColumn.setText( FILTER_CRITERIA_VALUE_COLUMN_HEADER );
        valueColumn.setWidth( 90 );
        
        _filterCriteriaTableViewer.getTable().setHeaderVisible( true );
        _filterCriteriaTableViewer.getTable().setLinesVisible( true );
        
        // Selection changes are the only thing that enables Remove while connected, apart from the
        // explicit calls after a clear or delete.
        _filterCriteriaTableViewer.addSelectionChangedListener( new ISelectionChangedListener()
        {
            public void selectionChanged( SelectionChangedEvent event )
            {
                setButtonState();
            }
        } );
        
        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessVerticalSpace = true;
        gridData.verticalAlignment = GridData.FILL;
        
        _filterCriteriaTableViewer.getTable().setLayoutData( gridData );
        // Must run after the four columns exist, because the property and editor arrays are
        // matched to columns by position.
        configureFilterCriteriaViewer();
        return _filterCriteriaTableViewer;
    }

    /**
     * Enables the controls only for a connected configuration. The field combo is filled only when
     * it has no items, so later calls, even for another connection, keep the first list.
     * Disconnecting disables the table and both buttons. Connecting re-enables only the table and
     * Add, and leaves Remove to the selection listener.
     */
    public void setWidgetData( ConnectionConfiguration connectionConfig )
    {
        assert _filterCriteriaTableViewer != null;
        
        if ( connectionConfig.getConnectionStatus() == Connection.ConnectionStatus.Connected )
        {
            _filterCriteriaTableViewer.getTable().setEnabled( true );
            _addNewRowButton.setEnabled( true );
            final CCombo fieldCombo = (CCombo) _fieldCellEditor.getControl();
            if ( fieldCombo.getItemCount() == 0 )
            {
                // set up all the key names
                Map<String,OER.Key> keys = connectionConfig.getConnection().getOERInterface().getKeyMap();
                for ( String keyName : getSortedKeys( keys ) )
                {
                    fieldCombo.add(keyName);
                }
            }
        }
        else
        {
            _filterCriteriaTableViewer.getTable().setEnabled( false );
            _removeRowButton.setEnabled( false );
            _addNewRowButton.setEnabled( false );
        }
    }

    public void clearAllQueryCriteria()
    {
        // After every row is removed, the validity loop finds nothing invalid, so the search pane
        // is told the criteria are valid.
        Table table = _filterCriteriaTableViewer.getTable();
        table.removeAll();
        table.redraw();
        _removeRowButton.setEnabled( false );
        validateAllCriteria();
    }
        
    /**
     * Builds one SearchTerm per row, in table order. Rows are expected to be valid, so each has a
     * key and a non-empty operator. The value is trimmed, so "  abc " becomes "abc". An empty
     * value still yields a term, because validity ignores the value.
     */
    public List<SearchTerm> getQueryCriteriaTerms()
    {
        List<SearchTerm> searchTerms = new ArrayList<SearchTerm>();

        for ( TableItem tableItem : _filterCriteriaTableViewer.getTable().getItems() ) 
        {
            Object data = tableItem.getData();
            assert data instanceof QueryFilterItem;
            QueryFilterItem filterItem = (QueryFilterItem)data;
            assert filterItem.isValid();
            OER.Key key = filterItem.getField();
            OER.Operator operator = null;
            // The row stores the operator as combo text, so it is matched here against toString of
            // each supported operator for the row's key; the first match wins.
            for ( OER.Operator op : OER.QueryHelper.getSupportedOperators( key ) )
            {
                if ( op.toString().equals( filterItem.getOperator() ) )
                {
                    operator = op;
                    break;
                }
            }
            assert operator != null : "Expected to find the operator " + filterItem.getOperator() 
                + " as a valid operator for field " + key;
            SearchTerm searchTerm = OER.QueryHelper.createSearchTerm( key, operator, filterItem.getValue().trim() );
            searchTerms.add( searchTerm );
        }
        return searchTerms;
    }
    
    
    /**
     * The result is cached in keyMap, so the argument is ignored after the first call. The TreeMap
     * sorts by display name, which sets both the combo order and the default field for new rows.
     * If two keys share a display name, the one met later in iteration replaces the earlier.
     */
    private Set<String> getSortedKeys( Map<String, OER.Key> keys )
    {
        if ( keyMap == null ) 
        {
            keyMap = new TreeMap<String, OER.Key>();
            for (OER.Key key : keys.values())
            {
                if ( key != OER.Key.CATEGORIZATION && key != OER.Key.ACTIVE_STATUS && key != OER.Key.ASSET_TYPE && 
                        key != OER.Key.REGISTRATION_STATUS ) // these keys are not offered as query fields
                {
                    keyMap.put( key.displayName, key );
                }
            }
        }
        return keyMap.keySet();
    }
    
    /**
     * Responsible for setting the buttons to be enabled/diabled depending upon the selection state.
     * 
     */
    private void setButtonState()
    {
        Table table = _filterCriteriaTableViewer.getTable();

        // getSelectionIndex returns -1 when no row is selected, so Remove is enabled only while
        // some row is selected.
        _removeRowButton.setEnabled( table.getSelectionIndex() > -1 );
    }
    
    /**
     * Responsible for configuring the viewer - which is nothing but a tabular structure.
     * 
     */
    private void configureFilterCriteriaViewer()
    {
        // Property order must match the column order and the editor array below. For example,
        // property index 2 is the operator header, which pairs with column 2 and
        // _operatorCellEditor.
        _filterCriteriaTableViewer.setColumnProperties( new String[] { FILTER_CRITERIA_ERROR_PROPERTY, 
                FILTER_CRITERIA_FIELD_COLUMN_HEADER, FILTER_CRITERIA_OPERATOR_COLUMN_HEADER, 
                FILTER_CRITERIA_VALUE_COLUMN_HEADER } );
        
        Table table = _filterCriteriaTableViewer.getTable();
        
        _criterionErrorCellEditor = new TextCellEditor( table );
        
        // Both combos start empty. setWidgetData fills the field list, and the operator list is
        // rebuilt for each row by newFieldTypeSelected and by the operator combo's focus listener.
        _fieldCellEditor = new ComboBoxCellEditor( table, new String[ 0 ], SWT.READ_ONLY );
        _operatorCellEditor = new ComboBoxCellEditor( table, new String[ 0 ], SWT.READ_ONLY );
        _valueCellEditor = new TextCellEditor( table );
        // Revalidates on every keystroke in the value editor. The text is written into the
        // selected row's item right away, before modify runs, so the row icon and the search
        // pane's validity follow the typing.
        _valueCellEditor.addListener( new ICellEditorListener() {
            public void cancelEditor() {
            }
            public void applyEditorValue() {
            }
            public void editorValueChanged( boolean oldValidState, boolean newValidState )
            {
                Table table = _filterCriteriaTableViewer.getTable();
                TableItem tableRow = table.getItem( table.getSelectionIndex() );
                validateCriterionValue( tableRow, _valueCellEditor.getValue() );                
            }
        });
        
        _filterCriteriaTableViewer.setCellEditors( new CellEditor[] { _criterionErrorCellEditor, _fieldCellEditor, 
                _operatorCellEditor, _valueCellEditor } );
        
        // All cell reads and writes go through this modifier, which keeps the QueryFilterItem, the
        // row text and the validity icon in step.
        _filterCriteriaTableViewer.setCellModifier( new DestinationCellModifier() );
        
        final CCombo fieldCombo = (CCombo) _fieldCellEditor.getControl();
        fieldCombo.setData( "name", FILTER_CRITERIA_FIELD_COLUMN_HEADER );
        
        // Choosing a field resets the operator list and the row's operator to the field's first
        // supported operator, then moves editing on to the operator column of the same row.
        fieldCombo.addSelectionListener( new SelectionAdapter()
        {
            @Override
            public void widgetSelected( SelectionEvent event )
            {
                String selectedField = fieldCombo.getItem(fieldCombo.getSelectionIndex());
                newFieldTypeSelected( selectedField );

                Table table = _filterCriteriaTableViewer.getTable();
                Object elem = _filterCriteriaTableViewer.getElementAt( table.getSelectionIndex() );
                _filterCriteriaTableViewer.editElement( elem, FILTER_CRITERIA_OPERATOR_COLUMN );
            }
        } );
        // Each editor control gets a traverse listener that knows its own column, so Tab and
        // Shift+Tab step between cells instead of leaving the table.
        fieldCombo.addTraverseListener( new QueryFilterTableTraverseListener( FILTER_CRITERIA_FIELD_COLUMN ) );

        
        final CCombo operatorCombo = (CCombo) _operatorCellEditor.getControl();
        operatorCombo.setData( "name", FILTER_CRITERIA_OPERATOR_COLUMN_HEADER );
        // Choosing an operator moves editing straight on to the value column of the same row.
        operatorCombo.addSelectionListener( new SelectionAdapter()
        {
            @Override
            public void widgetSelected( SelectionEvent event )
            {
                Table table = _filterCriteriaTableViewer.getTable();
                Object elem = _filterCriteriaTableViewer.getElementAt( table.getSelectionIndex() );
                _filterCriteriaTableViewer.editElement( elem, FILTER_CRITERIA_VALUE_COLUMN );
            }
        } );
        // Each time the shared operator combo gains focus, its items are rebuilt from the selected
        // row's field, because rows can have different fields. The stored operator is selected
        // again by position. For example, with operators A, B, C and stored B, the loop ends with
        // currentSelection 1. An operator that is not in the list falls back to index 0.
        operatorCombo.addFocusListener( new FocusListener()
        {
            public void focusGained( FocusEvent e )
            {
                Table table = _filterCriteriaTableViewer.getTable();
                TableItem tableRow = table.getItem( table.getSelectionIndex() );
                Object queryFilterItem = tableRow.getData();
                assert queryFilterItem instanceof QueryFilterItem;
                String currentOperator = ( ( QueryFilterItem ) queryFilterItem )._operator;
                operatorCombo.removeAll();
                OER.Key key = ((QueryFilterItem)queryFilterItem).key;
                assert key != null : "No field data match found for : " + ((QueryFilterItem) queryFilterItem ).key;
                int currentSelection = 0;
                int currentIndex = 0;
                for ( OER.Operator op : OER.QueryHelper.getSupportedOperators( key ) )
                {
                    String operatorName = op.displayName;
                    operatorCombo.add( operatorName );
                    if ( operatorName.equals( currentOperator ) ) 
                    {
                        currentSelection = currentIndex;
                    }
                    currentIndex ++;
                }

                if ( operatorCombo.getItemCount() > 0 )
                {
                    operatorCombo.select( currentSelection );
                }
            }

            public void focusLost( FocusEvent e )
            {
                // do nothing
            }
        } );
        operatorCombo.addTraverseListener( new QueryFilterTableTraverseListener( FILTER_CRITERIA_OPERATOR_COLUMN ) );
        
        
        // The value editor is a plain Text, so its traversal is hooked the same way as the
        // combos'.
        final Text valueTextCell = ( Text ) _valueCellEditor.getControl();
        valueTextCell.setData( "name", FILTER_CRITERIA_VALUE_COLUMN_HEADER );
        valueTextCell.addTraverseListener( new QueryFilterTableTraverseListener( FILTER_CRITERIA_VALUE_COLUMN ) );
    }

    /**
     * Sets the item's value directly (a null value stays null), then refreshes this row's icon and
     * the overall validity.
     */
    private void validateCriterionValue( TableItem tableRow, Object value )
    {
        Object element = tableRow.getData();
        assert element instanceof QueryFilterItem;
        ((QueryFilterItem)element).setValue( value == null ? null : value.toString() );
        
        validateCurrentCriterion( tableRow );
        validateAllCriteria();       
    }
    
    /**
     * Shows the normal or the error icon in column 0 according to the item's validity, and returns
     * that validity.
     */
    private boolean validateCurrentCriterion( TableItem tableRow )
    {
        Object element = tableRow.getData();
        assert element instanceof QueryFilterItem;
        QueryFilterItem queryFilterItem = (QueryFilterItem)element;
        tableRow.setImage( FILTER_CRITERIA_ERROR_COLUMN, queryFilterItem.isValid() ? 
            Activator.Images.ALER_QUERY_CRITERION_IMAGE.getImage() : 
            Activator.Images.ALER_QUERY_CRITERION_ERRROR_IMAGE.getImage() );
        
        return queryFilterItem.isValid();
    }
    
    /**
     * Tells the search pane true only when no row is invalid, stopping at the first invalid row.
     * An empty table counts as valid.
     */
    private void validateAllCriteria()
    {
        boolean queryCriteriaIsValid = true;
        for ( TableItem tableItem : _filterCriteriaTableViewer.getTable().getItems() ) 
        {
            Object data = tableItem.getData();
            assert data instanceof QueryFilterItem;
            QueryFilterItem filterItem = (QueryFilterItem)data;
            if ( !filterItem.isValid() )
            {
                queryCriteriaIsValid = false;
                break;
            }
        }
        _searchPane.setQueryCriteriaIsValid( queryCriteriaIsValid );
    }
    
    /**
     * Refills the shared operator combo with the supported operators of the named field and
     * selects the first. It then calls the cell modifier with index 0 for the operator property,
     * so the selected row stores that first operator as its text and becomes valid. The combo must
     * be filled before that call, because modify reads the operator text from combo item 0. name
     * must be a key in keyMap.
     */
    private void newFieldTypeSelected( String name )
    {
        assert name != null;
        
        final CCombo operatorCombo = (CCombo) _operatorCellEditor.getControl();
        operatorCombo.removeAll();
        
        OER.Key key = keyMap.get( name );
        assert key != null : "No field data match found for : " + name;
        for ( OER.Operator op : OER.QueryHelper.getSupportedOperators( key ) )
        {
            operatorCombo.add( op.displayName );
        }
        if( operatorCombo.getItemCount() > 0 )
        {
            operatorCombo.select( 0 );
        }
        else
        {
            assert false : "Expected the key " + key.displayName + " to have at least one operator";
        }
        
        Table table = _filterCriteriaTableViewer.getTable();
        TableItem tableRow = table.getItem( table.getSelectionIndex() );
        ICellModifier cellModifier = _filterCriteriaTableViewer.getCellModifier();
        cellModifier.modify( tableRow, FILTER_CRITERIA_OPERATOR_COLUMN_HEADER, new Integer( 0 ) );
    }
        
    /**
     * Adds the given new query filter.
     */
    private void addNewQueryFilter()
    {
        // Appends a row whose field defaults to the first display name in keyMap's sorted order,
        // with an empty operator and value, so the row starts invalid and shows the error icon.
        // keyMap must already hold at least one key from setWidgetData, or next() fails. The field
        // editor is then opened on the new row, and newFieldTypeSelected gives the row the first
        // operator of the field shown in the field combo.
        Table table = _filterCriteriaTableViewer.getTable();
        TableItem tableItem = new TableItem( table, SWT.NONE );
        QueryFilterItem filterItem = new QueryFilterItem();
        // With sorted display names such as "Description" and "Name", a new row starts on the key
        // named "Description".
        filterItem.setField( keyMap.entrySet().iterator().next().getValue() );
        tableItem.setData( filterItem );
        tableItem.setImage( FILTER_CRITERIA_ERROR_COLUMN, 
            Activator.Images.ALER_QUERY_CRITERION_ERRROR_IMAGE.getImage() );
        tableItem.setText( FILTER_CRITERIA_FIELD_COLUMN, filterItem.getField().displayName );
        tableItem.setText( FILTER_CRITERIA_OPERATOR_COLUMN, filterItem.getOperator() );
        tableItem.setText( FILTER_CRITERIA_VALUE_COLUMN, filterItem.getValue() );
        
        table.redraw();
        
        // Edits the new row, wherever the selection was.
        Object elem = _filterCriteriaTableViewer.getElementAt( table.indexOf( tableItem ) );
        _filterCriteriaTableViewer.editElement( elem, FILTER_CRITERIA_FIELD_COLUMN );
        CCombo fieldCombo = ( CCombo ) _fieldCellEditor.getControl();
        newFieldTypeSelected( fieldCombo.getItem( fieldCombo.getSelectionIndex() ) );
        
        // Runs last so that the search pane sees the row after its operator was filled in.
        validateAllCriteria();
    }

    /**
     * Deletes the given query filter.
     */
    private void deleteNewQueryFilter()
    {
        // Removes the selected row, then opens the field editor on the row that took its place, or
        // on the new last row if the removed one was last. With rows 0 to 2, removing row 1 edits
        // the former row 2, now at index 1. Removing row 2 leaves 2 rows and edits row 1. Removing
        // the only row edits nothing.
        Table table = _filterCriteriaTableViewer.getTable();
        int idx = table.getSelectionIndex();
        assert idx != -1;
        table.remove( idx );
         
        table.redraw();
        
        if ( idx < table.getItemCount() )
        {
            Object elem = _filterCriteriaTableViewer.getElementAt( idx );
            _filterCriteriaTableViewer.editElement( elem, FILTER_CRITERIA_FIELD_COLUMN );
        }
        else if ( idx - 1 >= 0 )
        {
            Object elem = _filterCriteriaTableViewer.getElementAt( idx - 1 );
            _filterCriteriaTableViewer.editElement( elem, FILTER_CRITERIA_FIELD_COLUMN );
        }
        
        // Remove's state follows whatever selection is left. Validity is recomputed because the
        // removed row may have been the only invalid one.
        setButtonState();
        validateAllCriteria();
    }
    
    /*
     * This class provides support for editing the cells defined within the viewer - this is nothing but the list of
     * Query Filters configured for the given user
     */
    private class DestinationCellModifier
            implements ICellModifier
    {
        /**
         * Indicates whether the cell column is a modifiable.
         * 
         * @param element
         *            instance whose cell is to be modified
         * @param property
         *            indicates the property underconsideration
         * @return <code>true</code> if the cell column is modifiable else <code>false</code>
         */
        public boolean canModify( Object element, String property )
        {
            // The icon column is never editable and the field column always is. The operator and
            // value columns are editable only once the row has a field.
            if ( element instanceof QueryFilterItem )
            {
                if ( property.equals( FILTER_CRITERIA_ERROR_PROPERTY ) )
                {
                    return false; // icon is not modifiable
                }
                if ( property.equals( FILTER_CRITERIA_FIELD_COLUMN_HEADER ) )
                {
                    return true; // column is always editable
                }
                if ( ( ( QueryFilterItem ) element ).getField() != null )
                {
                    return true; // column is editable if field column is filled in
                }
                return false;
            }
            return false;
        }

        /**
         * Gets the value of the cell for the given element - target instance, in the given column - property.
         * 
         * @param element
         *            instance whose modification details is to be returned
         * @param property
         *            indicates the property underconsideration
         * 
         * @return the value of the cell for the given element and in the given column
         */
        public Object getValue( Object element, String property )
        {
            if ( element instanceof QueryFilterItem )
            {
                QueryFilterItem destinationRow = ( QueryFilterItem ) element;
                if ( property.equals( FILTER_CRITERIA_ERROR_PROPERTY ) )
                {
                    // The icon property returns text only to satisfy the interface, since
                    // canModify never opens an editor for it.
                    return destinationRow.isValid() ? "" : "ER";
                }
                else if ( property.equals( FILTER_CRITERIA_FIELD_COLUMN_HEADER ) )
                {
                    // Combo editors expect an index, so the field's display name is looked up
                    // among the combo items. With items Description and Name and the field Name,
                    // this returns 1. A row with no field gets 0.
                    if ( destinationRow.getField() == null )
                    {
                        return new Integer( 0 );
                    }
                    CCombo fieldCombo = (CCombo) _fieldCellEditor.getControl();
                    String[] entries = fieldCombo.getItems();
                    for ( int i = 0; i < entries.length; i++ )
                    {
                        if ( entries[i].equals( destinationRow.getField().displayName ) )
                        {
                            return new Integer( i );
                        }
                    }
                    assert false : "Expected a match of the selected field: " + destinationRow.getField();
                    return new Integer( 0 );
                }
                else if ( property.equals( FILTER_CRITERIA_OPERATOR_COLUMN_HEADER ) )
                {
                    // Same lookup for the operator, against the items currently in the shared
                    // operator combo. An empty operator maps to 0.
                    if ( StringUtil.isEmpty( destinationRow.getOperator() ) )
                    {
                        return new Integer( 0 );
                    }
                    CCombo operatorCombo = (CCombo) _operatorCellEditor.getControl();
                    String[] entries = operatorCombo.getItems();
                    for ( int i = 0; i < entries.length; i++ )
                    {
                        if ( entries[i].equals( destinationRow.getOperator() ) )
                        {
                            return new Integer( i );
                        }
                    }
                    assert false : "Expected a match of the selected operation: "
                        + destinationRow.getOperator();
                    return new Integer( 0 );
                }
                else if ( property.equals( FILTER_CRITERIA_VALUE_COLUMN_HEADER ) )
                {
                    // The value column uses a text editor, so the stored string is passed through
                    // unchanged.
                    return destinationRow.getValue();
                }
                else
                {
                    assert false;
                    return null;
                }
            }
            else
            {
                assert false;
                return null;
            }
        }

        /**
         * Responsible for modifying the given value to the target element in the target column.
         * 
         * @param element
         *            the instance whose value is to be set
         * @param property
         *            the column for which the value is to be set
         * @param value
         *            the value to be modified to
         */
        public void modify( Object element, String property, Object value )
        {
            // The viewer passes the TableItem here, not the QueryFilterItem that canModify and
            // getValue receive, so the item is read from the row's data. Combo indexes are turned
            // back into text through the combo items, and field text is then mapped to a key
            // through keyMap. Each branch writes the new text into its column, and every call ends
            // by refreshing this row's icon and the overall validity.
            assert element instanceof TableItem;
            TableItem tableRow = ( TableItem ) element;
            Object queryFilterItem = tableRow.getData();
            assert queryFilterItem instanceof QueryFilterItem;
            QueryFilterItem destinationRow = ( QueryFilterItem ) queryFilterItem;
            if ( property.equals( FILTER_CRITERIA_FIELD_COLUMN_HEADER ) )
            {
                assert ( value instanceof Integer );
                int index = ( ( Integer ) value ).intValue();
                
                destinationRow.setField( index == -1 ? null :
                    keyMap.get( ( ( CCombo ) _fieldCellEditor.getControl() ).getItem( index ) ) );
                tableRow.setText( FILTER_CRITERIA_FIELD_COLUMN, destinationRow.getField().displayName );
            }
            else if ( property.equals( FILTER_CRITERIA_OPERATOR_COLUMN_HEADER ) )
            {
                assert ( value instanceof Integer );
                int index = ( ( Integer ) value ).intValue();
                
                // An index of -1 means nothing is chosen in the combo. It is stored as an empty
                // operator, which makes the row invalid.
                destinationRow.setOperator( index == -1 ? "" :
                    ( ( CCombo ) _operatorCellEditor.getControl() ).getItem( index ) );
                tableRow.setText( FILTER_CRITERIA_OPERATOR_COLUMN, destinationRow.getOperator() );
            }
            else if ( property.equals( FILTER_CRITERIA_VALUE_COLUMN_HEADER ) )
            {
                assert ( value instanceof String );
                destinationRow.setValue( ( String ) value );
                tableRow.setText( FILTER_CRITERIA_VALUE_COLUMN, destinationRow.getValue() );
            }
            else
            {
                assert false;
            }
            validateCurrentCriterion( tableRow );
            validateAllCriteria();
        }
    }
    
    /**
     * Row model stored as each TableItem's data. Every setter recomputes _isValid, so the flag
     * always matches the current contents.
     */
    private class QueryFilterItem
    {
        private OER.Key key;     // field
        /**
         * The empty defaults keep a new item invalid until it has both a field and an operator.
         */
        private String _operator = "";
        private String _value = "";
        private boolean _isValid = false;
        
        private OER.Key getField()
        {
            return key;
        }
        
        private String getOperator()
        {
            return _operator;
        }
        
        private String getValue()
        {
            return _value;
        }
        
        private void setField( OER.Key key )
        {
            this.key = key;
            setValidState();
        }
        
        private void setOperator( String operator )
        {
            _operator = operator;
            setValidState();
        }
        
        private void setValue( String value )
        {
            _value = value;
            setValidState();
        }
        
        private void setValidState()
        {
            // The value plays no part: a row with a field and any non-empty operator is valid even
            // when its value is empty.
            _isValid = key != null && !StringUtil.isEmpty( _operator );
        }
        
        private boolean isValid()
        {
            return _isValid;
        }
    }

    /**
     * Turns Tab and Shift+Tab in a cell editor into moves between cells in row order, skipping the
     * icon column. Setting doit to false stops SWT from moving focus out of the table.
     */
    private class QueryFilterTableTraverseListener
        implements TraverseListener
    {
        /**
         * Index of the column whose editor this listener is attached to, from 1 (field) to 3
         * (value).
         */
        private int _columnIndex;
        
        @SuppressWarnings( "unused" )
        private QueryFilterTableTraverseListener()
        {
            // do nothing
        }
        
        public QueryFilterTableTraverseListener( int columnIndex )
        {
            _columnIndex = columnIndex;
        }

        public void keyTraversed( TraverseEvent e )
        {
            Table table = _filterCriteriaTableViewer.getTable();
            int idx = table.getSelectionIndex();
            // With no selected row there is no cell to move from, so the default traversal
            // proceeds.
            if ( idx == -1 )
            {
                return;
            }
            if ( e.detail == SWT.TRAVERSE_TAB_NEXT )
            {
                // Tab from the field (1) or operator (2) column moves right within the row. From
                // the value column it moves to the next row's field, or appends a new row when on
                // the last row.
                if ( _columnIndex < FILTER_CRITERIA_VALUE_COLUMN )
                {
                    _filterCriteriaTableViewer.editElement( 
                            _filterCriteriaTableViewer.getElementAt( idx ), _columnIndex + 1 );
                }
                else if ( idx < table.getItemCount() - 1 )
                {
                    _filterCriteriaTableViewer.editElement( 
                            _filterCriteriaTableViewer.getElementAt( idx + 1 ), FILTER_CRITERIA_FIELD_COLUMN );
                }
                else
                {
                    addNewQueryFilter();
                }
                e.doit = false;
            }
            else if ( e.detail == SWT.TRAVERSE_TAB_PREVIOUS )
            {
                // Shift+Tab moves left as far as the field column, then to the previous row's
                // value column. On the first row's field column it stays in place but still
                // swallows the key.
                if ( _columnIndex > FILTER_CRITERIA_FIELD_COLUMN )
                {
                    _filterCriteriaTableViewer.editElement( 
                            _filterCriteriaTableViewer.getElementAt( idx ), _columnIndex - 1 );
                }
                else if ( idx > 0 )
                {
                    _filterCriteriaTableViewer.editElement( 
                            _filterCriteriaTableViewer.getElementAt( idx - 1 ), FILTER_CRITERIA_VALUE_COLUMN );
                }
                e.doit = false;
            }
        }
    }
}
