package com.renrevik.registry.eclipse.project;

import java.io.File;

import oracle.eclipse.tools.common.util.StringUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Used by the wizard page used to create and build assets from projects that
 * specifies the archive name and location.
 */
public class ArchiveNameComposite {
    private final IArchiveNameCompositeContainer _container;
    private static final String ZIP_EXT  = ".zip"; //$NON-NLS-1$
    private Text                _nameText;
    // archive physical file name
    private String              _fileName;

    /**
     * Constructor.
     * 
     * @param container
     *            the container
     */
    public ArchiveNameComposite( IArchiveNameCompositeContainer container ) {
        // An empty file name leaves the archive name empty, since setArchiveName adds no extension
        // to an empty string.
        this( container, "" ); //$NON-NLS-1$
    }

    /**
     * Constructor.
     * 
     * @param container
     *            the container
     * @param fileName
     *            the file name
     */
    public ArchiveNameComposite( IArchiveNameCompositeContainer container,
            String fileName ) {
        if ( container == null ) {
            throw new IllegalArgumentException(
                    "The archive name's container must not be null" ); //$NON-NLS-1$
        }

        _container = container;
        _fileName = "";
        // fileName must be non-null; spaces become hyphens before the extension is added, e.g. "My
        // Project" gives "My-Project.zip".
        setArchiveName( fileName.replace( ' ', '-' ) );
    }

    /**
     * Creates the dialog control.
     * 
     * @param parent
     *            the parent control
     */
    public void createControl( Composite parent ) {
        Composite nameComposite = new Composite( parent, SWT.NONE );
        GridLayout nameLayout = new GridLayout();
        // Four columns: the label, the text field spanning two, and the browse button.
        nameLayout.numColumns = 4;
        nameComposite.setLayout( nameLayout );

        GridData data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        nameComposite.setLayoutData( data );

        // name label
        Label nameLabel = new Label( nameComposite, SWT.LEFT );
        nameLabel.setText(  Messages.getString("ProjectArchiveNamePage.2" ) ); //$NON-NLS-1$

        // name text widget
        _nameText = new Text( nameComposite, SWT.SINGLE | SWT.BORDER );
        // Set before the modify listener is attached, so this initial text does not trigger
        // validatePage.
        _nameText.setText( _fileName );

        data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        data.horizontalSpan = 2;
        _nameText.setLayoutData( data );
        // browse button to allow editing of name
        Button button = new Button( nameComposite, SWT.PUSH );
        button.setText( "..." ); //$NON-NLS-1$

        _nameText.addModifyListener( new ModifyListener() {
            public void modifyText( ModifyEvent e ) {
                // Each edit re-normalises the name, so getArchiveName already ends in ".zip" while
                // the field still shows the text as typed.
                setArchiveName( _nameText.getText().trim() );
                _container.validatePage();
            }
        } );

        button.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e ) {
                // open the dialog
                FileDialog dialog = new FileDialog( _container.getShell(),
                        SWT.SAVE );
                String[] arcExts = { "*" + ArchiveNameComposite.ZIP_EXT }; //$NON-NLS-1$
                dialog.setFilterExtensions( arcExts );
                dialog.open();

                String filePath = dialog.getFilterPath()
                        + File.separatorChar + dialog.getFileName();
                // A cancelled dialog leaves the file name empty, so the current archive name is
                // kept.
                if ( !dialog.getFileName().equals( "" ) ) { //$NON-NLS-1$
                    // check if the file exists... if so, prompt to ask
                    // if okay to overwrite or not
                    File path = new File( filePath.endsWith( ZIP_EXT ) ? filePath : filePath + ZIP_EXT );
                    if ( path.exists() ) {
                        if ( MessageDialog
                                .openConfirm( _container.getShell(),
                                         Messages.getString("ProjectArchiveNamePage.6"),  //$NON-NLS-1$
                                         Messages.getString("ProjectArchiveNamePage.7") ) ) { //$NON-NLS-1$
                            // setText fires the modify listener, which re-normalises the name and
                            // revalidates the page; declining the overwrite prompt leaves
                            // everything unchanged.
                            setArchiveName( filePath );
                            _nameText.setText( _fileName );
                        }
                    }
                    else {
                        setArchiveName( filePath );
                        _nameText.setText( _fileName );
                    }
                }
            }
        } );
    }

    /**
     * Sets the archive name for the wizard page.
     * 
     * @param fileName
     *            The name of the archive to be set.
     */
    private void setArchiveName( String fileName ) {
        // set working name, makes resetting naming model simple
        _fileName = fileName.trim();

        // ensure the zip extension
        if ( !StringUtil.isEmpty( _fileName ) && !_fileName.endsWith( ZIP_EXT ) ) {
            _fileName = _fileName + ZIP_EXT;
        }
    }

    /**
     * Returns the archive name.
     * 
     * @return The name of the archive.
     */
    public String getArchiveName() {
        return _fileName;
    }

    /**
     * Returns the name text control.
     * 
     * @return The name text control.
     */
    public Text getNameTextControl() {
        // Null until createControl has run.
        return _nameText;
    }
}
