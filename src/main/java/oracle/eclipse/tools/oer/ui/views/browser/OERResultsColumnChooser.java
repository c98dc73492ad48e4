/*
 * A dialog that lets the user choose which result columns are shown and in what order. It uses two
 * list viewers, one for available columns and one for shown columns, and both draw from a single
 * OERResultsColumns model. Each button handler edits the model, then calls reloadFromModel to
 * refill both viewers and puts the prior selection back. Every selection change runs enableFields,
 * which recomputes which buttons are enabled. Edits stay in memory until okPressed calls
 * saveChanges; no other method here persists them.
 */
package oracle.eclipse.tools.oer.ui.views.browser;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.preferences.OERResultsColumns;
import oracle.eclipse.tools.oer.preferences.OERResultsColumns.OERResultColumn;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A Oracle Enterprise Repository dialog to choose result columns.
 * 
 */

public class OERResultsColumnChooser extends Dialog
{
  
  /**
   * Resolves this dialog's localized strings, such as the title, the labels and the button texts,
   * by key relative to this class.
   */
  private static final ResourceLoader _resourceLoader =
      new ResourceLoader(OERResultsColumnChooser.class);
  // Widget names
  public static final String AVAILABLE_COLUMN_LIST_WIDGET_NAME = "AvailableList"; //$NON-NLS-1$
  /**
   * Each widget stores one of these values under the "name" data key, so other code can find a
   * specific list or button by that value.
   */
  public static final String SHOWN_COLUMN_LIST_WIDGET_NAME = "ShownList"; //$NON-NLS-1$
  public static final String ADD_COLUMN_WIDGET_NAME = "AddColumn"; //$NON-NLS-1$
  public static final String REMOVE_COLUMN_WIDGET_NAME = "RemoveColumn"; //$NON-NLS-1$
  public static final String MOVE_UP_COLUMN_WIDGET_NAME = "MoveUpColumn"; //$NON-NLS-1$
  public static final String MOVE_DOWN_COLUMN_WIDGET_NAME = "MoveDownColumn"; //$NON-NLS-1$
  private ListViewer _availableList;
  private ListViewer _shownList;

  /**
   * A per-dialog model; both viewers read their input from it, and every add, remove and move goes
   * through it.
   */
  private OERResultsColumns _resultColumns = new OERResultsColumns();

  private Button _addBtn;
  private Button _removeBtn;
  private Button _moveUpBtn;
  private Button _moveDownBtn;

  
  /**
   * Constructor.
   * @param parentShell the parent shell
   * @wbp.parser.constructor
   */
  public OERResultsColumnChooser(Shell parentShell)
  {
    // Widgets are not built here; Dialog creates them later through configureShell and
    // createDialogArea when the dialog opens.
    super(parentShell);
  }


  
  /**
   * Configures the shell for this dialog. Overrides default implementation to set the shell
   * text.
   * 
   * @param shell The shell.
   */
  @Override
  protected void configureShell(Shell shell)
  {
    // Configure the dialog
    shell.setText(_resourceLoader.resource("dlg_title")); //$NON-NLS-1$

    super.configureShell(shell);
  }


  /*
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createDialogArea(Composite parent)
  {

    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.horizontalSpacing = 4;
    layout.verticalSpacing = 4;
    // Three grid columns: the available list, the add/remove button pane, and the shown list. The
    // first row holds the headings and the third row places the move buttons under the shown list.
    layout.numColumns = 3;
    composite.setLayout(layout);
    composite.setFont(parent.getFont());

    // create the components of the dialog and apply data to them
    // available columns
    Label availableListLabel = new Label(composite, SWT.NONE);
    availableListLabel.setText(_resourceLoader.resource("available_fields")); //$NON-NLS-1$
    // An empty spacer in the middle cell of the heading row, so the shown-fields label lands above
    // the third column.
    new Label(composite, SWT.NONE).setText(""); //$NON-NLS-1$
    Label shownListLabel = new Label(composite, SWT.NONE);
    shownListLabel.setText(_resourceLoader.resource("shown_fields")); //$NON-NLS-1$

    _availableList = new ListViewer(composite);
    _availableList.getList().setData("name", AVAILABLE_COLUMN_LIST_WIDGET_NAME); //$NON-NLS-1$
    GridData data = new GridData(GridData.FILL_BOTH);
    data.heightHint = 200;
    data.widthHint = 150;
    _availableList.getList().setLayoutData(data);
    _availableList.setLabelProvider(new ResultColumnLabelProvider());
    _availableList.setContentProvider(new ArrayContentProvider());
    // ArrayContentProvider accepts either an array or a collection, so the model's
    // available-column result can be passed directly as input.
    _availableList.setInput(_resultColumns.getAvailableColumns());
    // listener to check for selection changed
    _availableList.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event)
      {
        // Any change of selection in either list can change which buttons make sense, so
        // enablement is recomputed each time.
        enableFields();
      }
    });

    // central button pane

    Composite buttonPane = new Composite(composite, SWT.NONE);
    data = new GridData(GridData.FILL_BOTH);
    data.widthHint = 120;
    buttonPane.setLayoutData(data);
    GridLayout buttonLayout = new GridLayout();
    buttonLayout.marginWidth = 5;
    buttonLayout.marginHeight = 25;
    buttonLayout.verticalSpacing = 20;
    buttonPane.setLayout(buttonLayout);

    _addBtn = new Button(buttonPane, SWT.PUSH);
    _addBtn.setData("name", ADD_COLUMN_WIDGET_NAME); //$NON-NLS-1$
    _addBtn.setText(_resourceLoader.resource("add_button_txt")); //$NON-NLS-1$
    _addBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    _addBtn.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e)
      {
        addColumns();
      }
    });

    _removeBtn = new Button(buttonPane, SWT.PUSH);
    _removeBtn.setData("name", REMOVE_COLUMN_WIDGET_NAME); //$NON-NLS-1$
    _removeBtn.setText(_resourceLoader.resource("remove_button_txt")); //$NON-NLS-1$
    _removeBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    _removeBtn.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e)
      {
        removeColumns();
      }
    });

    // shown columns
    _shownList = new ListViewer(composite);
    _shownList.getList().setData("name", SHOWN_COLUMN_LIST_WIDGET_NAME); //$NON-NLS-1$
    data = new GridData(GridData.FILL_BOTH);
    data.widthHint = 150;
    _shownList.getList().setLayoutData(data);
    _shownList.setLabelProvider(new ResultColumnLabelProvider());
    _shownList.setContentProvider(new ArrayContentProvider());
    _shownList.setInput(_resultColumns.getShownColumns());
    // listener to check for selection changed
    _shownList.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event)
      {
        enableFields();
      }
    });

    // buttons to move selected shown column up or down.
    new Label(composite, SWT.NONE).setText(""); //$NON-NLS-1$
    // These two spacers fill the first two cells of the third row, so the move-button pane falls
    // into the third column under the shown list.
    new Label(composite, SWT.NONE).setText(""); //$NON-NLS-1$

    final Composite moveButtonPane = new Composite(composite, SWT.NONE);
    moveButtonPane.setLayoutData(new GridData(GridData.FILL_BOTH));

    GridLayout buttonCompLayout = new GridLayout();
    buttonCompLayout.marginWidth = 12;
    buttonCompLayout.marginHeight = 2;
    buttonCompLayout.horizontalSpacing = 8;
    buttonCompLayout.numColumns = 2;
    buttonCompLayout.makeColumnsEqualWidth = true;
    moveButtonPane.setLayout(buttonCompLayout);

    _moveUpBtn = new Button(moveButtonPane, SWT.PUSH);
    _moveUpBtn.setData("name", MOVE_UP_COLUMN_WIDGET_NAME); //$NON-NLS-1$
    _moveUpBtn.setText(_resourceLoader.resource("moveup_button_txt")); //$NON-NLS-1$
    _moveUpBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    _moveUpBtn.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e)
      {
        moveSelectedColumnsUp();
      }
    });

    _moveDownBtn = new Button(moveButtonPane, SWT.PUSH);
    _moveDownBtn.setData("name", MOVE_DOWN_COLUMN_WIDGET_NAME); //$NON-NLS-1$
    _moveDownBtn.setText(_resourceLoader.resource("movedown_button_txt")); //$NON-NLS-1$
    _moveDownBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    _moveDownBtn.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e)
      {
        moveSelectedColumnsDown();
      }
    });

    // Applies the dialog font to every child created above. The enableFields call that follows
    // starts with nothing selected, so all four buttons begin disabled.
    Dialog.applyDialogFont(composite);

    // setup the enablement of the buttons
    enableFields();

    return composite;
  }


  /*
   * @see org.eclipse.jface.dialogs.Dialog#okPressed()
   */
  @Override
  protected void okPressed()
  {
    // Writes the in-memory column changes back through the model before the dialog closes.
    _resultColumns.saveChanges();
    close();
  }


  /**
   * Checks the selection and determines which of the buttons should be enabled and disabled.
   * 
   */
  private void enableFields()
  {
    // Add is enabled only while at least one available column is selected.
    if (_availableList.getSelection().isEmpty()) {
      _addBtn.setEnabled(false);
    } else {
      _addBtn.setEnabled(true);
    }

    int[] indices = _shownList.getList().getSelectionIndices();
    // Remove stays disabled when nothing is selected, or when the only selection is index 0, so
    // the first shown column cannot be removed by itself. Example: selecting only item 0 disables
    // it, while selecting items 0 and 2 enables it.
    if (indices.length == 0 || (indices.length == 1 && indices[0] == 0)) {
      _removeBtn.setEnabled(false);
    } else {
      _removeBtn.setEnabled(true);
    }

    // Move down is disabled for a single selection at index 0 or at the last index. Example: with
    // 5 shown items, index 0 or 4 disables it and index 2 enables it. Any multi-selection enables
    // it.
    if (indices.length == 0 || (indices.length == 1 && (indices[0] == 0 ||
        indices[0] == (_shownList.getList().getItemCount() - 1)))) {
      _moveDownBtn.setEnabled(false);
    } else {
      _moveDownBtn.setEnabled(true);
    }

    // Move up is disabled for a single selection at index 0 or 1, so nothing is moved into
    // position 0. Example: index 1 disables it and index 2 enables it.
    if (indices.length == 0 || (indices.length == 1 && (indices[0] == 1 ||
        indices[0] == 0))) {
      _moveUpBtn.setEnabled(false);
    } else {
      _moveUpBtn.setEnabled(true);
    }
  }


  /**
   * Moves the selected item from the availble to the shown listbox.
   * 
   */
  private void addColumns()
  {
    ISelection selection = _availableList.getSelection();
    // A non-structured selection has no elements to read, so the handler returns without touching
    // the model or the viewers.
    if (!(selection instanceof StructuredSelection)) {
      return;
    }

    // add all the column that were selected
    Object[] columns = ((StructuredSelection) selection).toArray();
    for (Object object : columns) {

      assert object instanceof OERResultColumn;
      // Each selected column is handed to the model, which decides how the available and shown
      // collections change.
      _resultColumns.addColumn((OERResultColumn) object);
    }

    reloadFromModel();
    // The same selection object is reapplied to the shown list after the reload, so the columns
    // just added stay highlighted there.
    _shownList.setSelection(selection);
  }


  /**
   * Moves the selected item from the shown to the available listbox.
   * 
   */
  private void removeColumns()
  {
    ISelection selection = _shownList.getSelection();
    if (!(selection instanceof StructuredSelection)) {
      return;
    }

    // remove all the column that were selected
    Object[] columns = ((StructuredSelection) selection).toArray();
    for (Object object : columns) {

      assert object instanceof OERResultColumn;
      _resultColumns.removeColumn((OERResultColumn) object);
    }

    reloadFromModel();
    // The removed columns are selected again in the available list, the list they now appear in
    // after the reload.
    _availableList.setSelection(selection);
  }


  /**
   * Moves the selected item in the shown result columns up
   * 
   */
  private void moveSelectedColumnsUp()
  {
    ISelection selection = _shownList.getSelection();
    if (selection instanceof StructuredSelection) {
      Object[] columns = ((StructuredSelection) selection).toArray();
      // Walks the selection first to last. With the selection in list order, this moves upper
      // items before lower ones, so adjacent selected items do not swap. Example: items at 3 and 4
      // move to 2 and 3.
      for (int i = 0; i < columns.length; i++) {

        assert columns[i] instanceof OERResultColumn;
        _resultColumns.moveUpColumn((OERResultColumn) columns[i]);
      }
    }

    // Reload runs even when the selection was not structured. In that case it only refreshes the
    // viewers from the unchanged model.
    reloadFromModel();
    _shownList.setSelection(selection);
  }


  /**
   * Moves the selected item in the shown result columns down
   * 
   */
  private void moveSelectedColumnsDown()
  {
    ISelection selection = _shownList.getSelection();
    if (selection instanceof StructuredSelection) {
      Object[] columns = ((StructuredSelection) selection).toArray();
      // Walks the selection last to first, the mirror of move up. Example: items at 1 and 2 become
      // 2 and 3 because 2 moves before 1.
      for (int i = columns.length - 1; i >= 0; i--) {
        assert columns[i] instanceof OERResultColumn;
        _resultColumns.moveDownColumn((OERResultColumn) columns[i]);
      }
    }

    reloadFromModel();
    _shownList.setSelection(selection);
  }


  /**
   * Resets the data in the UI from the model in memory
   * 
   */

  private void reloadFromModel()
  {
    // Clears the SWT list items, then feeds each viewer fresh input, so both lists reflect the
    // model's current collections.
    _availableList.getList().removeAll();
    _shownList.getList().removeAll();
    _availableList.setInput(_resultColumns.getAvailableColumns());
    _shownList.setInput(_resultColumns.getShownColumns());
  }

  /**
   * A label provider for result columns.
   * 
   */

  private class ResultColumnLabelProvider extends LabelProvider
  {
    /*
     * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
     */
    @Override
    public String getText(Object element)
    {
      // Both viewers show each column by its name. Elements are expected to be OERResultColumn
      // instances from the model's collections.
      assert element instanceof OERResultColumn;
      OERResultColumn column = (OERResultColumn) element;
      return column.getName();
    }
  }
}
