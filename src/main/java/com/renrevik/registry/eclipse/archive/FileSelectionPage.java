/*
 * Collects an archive name, through an ArchiveNameComposite given this page as its container, and
 * a list of files tagged as deliverable, documentation or test results. Each added file appears in
 * the list as its tag plus a separator and file name, and _fileMap maps that same text to the
 * file's full path. The remove and clear buttons edit the list and the map together. validatePage
 * recomputes the error message and completion after each change, and the wizard reads
 * getArchiveName and getFileMap when finishing.
 */
package com.renrevik.registry.eclipse.archive;

import com.renrevik.registry.eclipse.project.ArchiveNameComposite;
import com.renrevik.registry.eclipse.project.IArchiveNameCompositeContainer;

import java.io.File;
import java.util.HashMap;

import oracle.eclipse.tools.common.util.StringUtil;
import oracle.eclipse.tools.common.util.fileio.FileUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.PlatformUI;

public class FileSelectionPage
     extends WizardPage
  implements IArchiveNameCompositeContainer {
  /**
   * Constructor
   *
   * @param pageName page name
   */
  protected FileSelectionPage( String pageName ) {
    super( pageName );
  }

  /**
   * Constructor
   *
   * @param pageName          page name
   * @param title             page title
   * @param titleImage        title image
   */
  protected FileSelectionPage( String           pageName,
                               String           title,
                               ImageDescriptor  titleImage ) {
    super( pageName, title, titleImage );
  }

  @Override
  public IWizardPage getPreviousPage() {
      IWizardPage prevPage = super.getPreviousPage();
      // When the wizard placed the disconnected message page before this one, Back skips it and
      // goes to that page's predecessor instead.
      if (prevPage instanceof BuildArchiveWizard.DisconnectedMsgPage)
          prevPage = prevPage.getPreviousPage();

      return prevPage;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
   */
  @Override
  public void createControl(Composite parent) {
      // Ties the page to its help context so the help key opens the archive-submission topic.
      PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "oracle.eclipse.tools.oer.aler_submit_file_system_archive_page_context");
    Composite topComp = new Composite( parent, SWT.NONE );

    topComp.setLayout( new GridLayout( 1, false ) );

    /* Add description */
    setDescription( Messages.getString( "FileSelectionPage.0" ) );

    /* Add instructional text */
    setMessage( Messages.getString( "FileSelectionPage.1" ) );

    /*
     * Component for archive text field
     */
    _archiveNameComposite.createControl( topComp );

    /*
     * Component for list and buttons
     */
    Composite subComp = new Composite( topComp, SWT.NONE );

    GridLayout layout = new GridLayout();
    layout.numColumns = 2;

    subComp.setLayout( layout );

    GridData groupData = new GridData();
    groupData.grabExcessHorizontalSpace = true;
    groupData.grabExcessVerticalSpace   = true;
    groupData.horizontalAlignment       = GridData.FILL;
    groupData.verticalAlignment         = GridData.FILL;

    subComp.setLayoutData( groupData );

    // The empty label fills column one of the first row. The list then takes column two across
    // seven rows, so the five buttons below fall into column one, rows two to six, beside the
    // list.
    new Label( subComp, SWT.LEFT );

    /* Create list */
    _fileList = new List( subComp, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER );

    GridData listData = new GridData();
    listData.grabExcessHorizontalSpace = true;
    listData.grabExcessVerticalSpace   = true;
    listData.horizontalAlignment       = GridData.FILL;
    listData.verticalAlignment         = GridData.FILL;
    listData.verticalSpan              = 7;

    _fileList.setLayoutData( listData );

    GridData groupData1 = new GridData();
    groupData1.grabExcessHorizontalSpace = true;
    groupData1.horizontalAlignment       = GridData.FILL;

    // This second call replaces groupData, so the composite ends up with horizontal fill and grab
    // only.
    subComp.setLayoutData( groupData1 );

    /* Add buttons */
    Button deliverableButton = new Button(subComp, SWT.PUSH);
    deliverableButton.setText( Messages.getString( "FileSelectionPage.2" ) );

    GridData gdDeliverableButton = new GridData();
    gdDeliverableButton.grabExcessHorizontalSpace = true;
    gdDeliverableButton.horizontalAlignment = SWT.FILL;

    deliverableButton.setLayoutData( gdDeliverableButton );

    deliverableButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // The tag string becomes the prefix of each list entry and map key, e.g.
        // "deliverable/app.jar".
        fileSelected( "deliverable" );
      }
    });

    Button documentationButton = new Button( subComp, SWT.PUSH );
    documentationButton.setText( Messages.getString( "FileSelectionPage.4" ) );

    GridData gdDocumentationButton = new GridData();
    gdDocumentationButton.grabExcessHorizontalSpace = true;
    gdDocumentationButton.horizontalAlignment = SWT.FILL;

    documentationButton.setLayoutData( gdDocumentationButton );

    documentationButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        fileSelected( "documentation" );
      }
    });

    Button testResultsButton = new Button( subComp, SWT.PUSH );
    testResultsButton.setText( Messages.getString( "FileSelectionPage.6" ) );

    GridData gdTestResultsButton = new GridData();
    gdTestResultsButton.grabExcessHorizontalSpace = true;
    gdTestResultsButton.horizontalAlignment = SWT.FILL;

    testResultsButton.setLayoutData( gdTestResultsButton );

    testResultsButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        fileSelected( "testresults" );
      }
    });

    Button removeButton = new Button( subComp, SWT.PUSH );
    removeButton.setText( Messages.getString( "FileSelectionPage.8" ) );

    GridData gdRemoveButton = new GridData();
    gdRemoveButton.grabExcessHorizontalSpace = true;
    gdRemoveButton.horizontalAlignment = SWT.FILL;
    removeButton.setLayoutData( gdRemoveButton );

    removeButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Selected entries leave the map by their text before the list rows are removed by index,
        // because the list text is no longer available once the rows are gone.
        for ( String entry : _fileList.getSelection() )
        {
          _fileMap.remove( entry );
        }
        _fileList.remove( _fileList.getSelectionIndices() );
        validatePage();
      }
    });

    Button clearButton = new Button( subComp, SWT.PUSH );
    clearButton.setText( Messages.getString( "FileSelectionPage.9" ) );

    GridData gdClearButton = new GridData();
    gdClearButton.grabExcessHorizontalSpace = true;
    gdClearButton.horizontalAlignment = SWT.FILL;

    clearButton.setLayoutData( gdClearButton );

    clearButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        _fileList.removeAll();
        _fileMap.clear();
        validatePage();
      }
    });

    // Focus starts in the archive name field, the first input the validation checks.
    _archiveNameComposite.getNameTextControl().setFocus();
    // The page starts incomplete, so Finish stays disabled until validatePage passes.
    setPageComplete( false );
    setControl( topComp );
  }

  /**
   * Get the file list.
   *
   * @return  list of file names and types
   */
  @SuppressWarnings( "nls" )
  public String[] getFiles()
  {
    // Reads the live list items, so it requires createControl to have built _fileList;
    // validatePage relies on its length.
    return _fileList.getItems();
  }

  /**
   * Get the file map.
   *
   * @return  file map
   */
  @SuppressWarnings( "nls" )
  public HashMap<String, String> getFileMap() {
    // Returns the live map itself, keyed by list entry text, which the wizard passes to the
    // submission.
    return _fileMap;
  }

  /**
   *  File selected to add to list and named.
   *
   * @param  fileType  The file type
   */
  @SuppressWarnings( "nls" )
  private void fileSelected(String fileType) {
    // Several files from one directory can be chosen in a single dialog.
    FileDialog dialog = new FileDialog( getShell(), SWT.OPEN | SWT.MULTI );

    // The returned path is not used; the loop works from getFileNames and getFilterPath instead.
    dialog.open();

    String[] files = dialog.getFileNames();
    for ( int i = 0; i < files.length; i++ )
    {
      // Example with '/' as separator: filter path "/tmp/docs", file "a.txt" and tag
      // "documentation" give the path "/tmp/docs/a.txt" and the key "documentation/a.txt".
      String filePath = dialog.getFilterPath() + File.separatorChar + files[i];
      String fileName = File.separatorChar + files[i];
      _fileList.add( fileType + fileName );
      // Adding the same file again under the same tag adds another list row but only overwrites
      // the single map entry.
      _fileMap.put( fileType + fileName, filePath );
    }

    validatePage();
  }

  /**
   * Get the archive name.
   *
   * @return  archive name
   */
  @SuppressWarnings( "nls" )
  public String getArchiveName() {
    return _fileName;
  }

  /**
   * Validates the current page contents.
   *
   * <ul>Validation rules:</ul>
   * <ul><li>- archive file name cannot be empty</li>
   *     <li>- archive file name cannot contain file separator or file system reserved characters</li>
   *     <li>- list of archived files cannot be empty</ul>
   */
  @SuppressWarnings( "nls" )
  public void validatePage() {
    // The checks run in order and the first failure wins. For example, an empty name reports only
    // the required-name error even when no files are listed.
    String errorMessage = null;

    /* Update file name field value */
    _fileName = _archiveNameComposite.getArchiveName();

    /* Check archive name */
    if ( StringUtil.isEmpty( _fileName ) ) {
      errorMessage = Messages.getString( "archive-name-required-error-msg" );
    } else if ( _fileName.contains ( " " ) ) {
        errorMessage = Messages.getString( "archive-name-has-blanks-error-msg" );
      } else if ( !FileUtil.isPathValid( _fileName ) ) {
      errorMessage = Messages.getString( "invalid-archive-name-error-msg" );
    } else if ( getFiles().length == 0 ) {
      errorMessage = Messages.getString( "no-files-selected-error-msg" );
    }

    /* Update error message and page completion status */
    setErrorMessage( errorMessage );
    // The page is complete exactly when every check passed, which is what enables Next or Finish.
    setPageComplete( errorMessage == null );
  }

  /* Archive name input */
  private ArchiveNameComposite _archiveNameComposite = new ArchiveNameComposite(this);

  /* Archive file name */
  private String            _fileName;

  /* File selection list */
  private List              _fileList;

  /**
   * Maps each list entry's text to the absolute path of the file it names.
   */
  private HashMap<String, String> _fileMap = new HashMap<String, String>();
}
