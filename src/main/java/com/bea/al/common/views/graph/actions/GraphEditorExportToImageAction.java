/*
 * Lets the user export the graph editor's diagram as a BMP or JPEG file. run() opens the inner
 * SaveAsImageDialog, which asks for a folder, file name and image type and checks them on every
 * edit. On OK, okPressed() builds the full path and run() passes it to exportToFile().
 * exportToFile() paints the viewer's printable layers into an offscreen SWT image the size of the
 * main figure and saves it. The chosen folder is kept in a static field shared by every instance,
 * so the next dialog opens on it while it still exists.
 */
package com.bea.al.common.views.graph.actions;

import java.io.File;

import oracle.eclipse.tools.common.ui.dialogs.DialogService;
import oracle.eclipse.tools.common.ui.dialogs.StatusDialog;
import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.common.util.StringUtil;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.util.FileUtils;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class GraphEditorExportToImageAction extends Action
{
    /**
     * Supplies the localized texts and messages used by both the action and its dialog.
     */
    private static final ResourceLoader _resourceLoader =
        new ResourceLoader( GraphEditorExportToImageAction.class );

    /* Folder last chosen for "Export Image...". */
    private static String _lastSelectedFolderLocation = null;

    private static final String BMP_EXTENSION = ".bmp";
    private static final String JPG_EXTENSION = ".jpg";
    /**
     * The order sets the combo entries, and index 0 (".bmp") is what the dialog preselects.
     * exportToFile also picks the save format by checking which of these suffixes the path ends
     * with.
     */
    private static final String[] IMAGE_TYPES = { BMP_EXTENSION, JPG_EXTENSION };

    private final GraphicalViewer _viewer;
    private final IFigure _mainFigure;
    /**
     * May be null, in which case the dialog's location field falls back to an empty string instead
     * of the project folder.
     */
    private final IProject _project;
    /**
     * May be null or empty. A non-empty value prefills the file name field and stops the "name
     * required" error from showing before the user types.
     */
    private final String _defaultFileName;

    /**
     * Exports the graph shown in the graph editor to an image file.
     */
    public GraphEditorExportToImageAction( final GraphicalViewer viewer,
                                           final IFigure mainFigure,
                                           final IProject project,
                                           final String defaultFileName )
    {
        // Only the viewer and figure are required; project and default file name are allowed to be
        // null.
        if( viewer == null )
        {
            throw new IllegalArgumentException( "viewer cannot be null" ); //$NON-NLS-1$
        }

        if( mainFigure == null )
        {
            throw new IllegalArgumentException( "mainFigure cannot be null" ); //$NON-NLS-1$
        }

        _viewer = viewer;
        _project = project;
        _mainFigure = mainFigure;
        _defaultFileName = defaultFileName;

        setText( _resourceLoader.resource( "text" ) );
        setImageDescriptor( Activator.Images.EXPORT_TO_IMAGE_IMAGE.getImageDescriptor() );
    }

    /**
     * Exports what is shown in the GEF editor to an image file.
     */
    @Override
    public void run()
    {
        final SaveAsImageDialog dialog = new SaveAsImageDialog();
        // create() must come first, because validate() reads the text widgets that create()
        // builds. Validating before open() means the first status shown already reflects the
        // prefilled values.
        dialog.create();
        dialog.validate();

        if( dialog.open() == Window.OK )
        {
            // Updated only on OK, so a cancelled dialog leaves the remembered folder unchanged.
            _lastSelectedFolderLocation = dialog._folderLocation;
            exportToFile( dialog.getFullyQualifiedFileName() );
        }
    }

    private void exportToFile( final String fileName )
    {
        // The image takes its size from the main figure's bounds, e.g. an 800x600 figure gives an
        // 800x600 image.
        final Rectangle r = _mainFigure.getBounds();
        final int width = r.width;
        final int height = r.height;

        final Display d = Display.getDefault();
        final Image image = new Image( d, width, height );

        // The LayerManager is found in the edit part registry under LayerManager.ID. Its
        // PRINTABLE_LAYERS are painted, which in GEF leaves out selection handles and feedback.
        final LayerManager layerManager = (LayerManager)_viewer.getEditPartRegistry().get(LayerManager.ID);
        final GC gc = new GC( image );
        final Graphics graphics = new SWTGraphics( gc );
        layerManager.getLayer( LayerConstants.PRINTABLE_LAYERS ).paint( graphics );

        final ImageLoader loader = new ImageLoader();
        // The pixel data is taken before the graphics, GC and image are disposed, because a
        // disposed image can no longer be read.
        loader.data = new ImageData[] { image.getImageData() };
        graphics.dispose();
        gc.dispose();
        image.dispose();
        // Sets the loader's logical screen size to match the image.
        loader.logicalScreenWidth = width;
        loader.logicalScreenHeight = height;

        try
        {
            // okPressed appends the combo's suffix whenever the name doesn't already end with it.
            // A name "graph" with ".jpg" selected becomes ".../graph.jpg" and is saved as JPEG.
            if( fileName.endsWith( JPG_EXTENSION ) )
            {
                loader.save( fileName, SWT.IMAGE_JPEG );
            }
            else if( fileName.endsWith( BMP_EXTENSION ) )
            {
                loader.save( fileName, SWT.IMAGE_BMP );
            }
            else
            {
                assert false : "Unexpected image format for file: " + fileName;
            }
        }
        catch( final Exception e )
        {
            // Failures are logged and shown in an error dialog. The save dialog is already closed
            // by then, so retrying means running the action again.
            LogUtil.logException( Activator.getDefault(), e );

            DialogService.showErrorDialog( _resourceLoader.resource( "export-failure-msg" ), e );
        }
    }

    /**
     * Inner class, so it reads the outer action's default file name, project and remembered folder
     * directly. The values it gathers are handed back through _folderLocation and
     * getFullyQualifiedFileName() after it closes with OK.
     */
    private class SaveAsImageDialog extends StatusDialog
    {
        private Text _locationText;
        private Button _browseButton;
        private Text _fileNameText;
        private Combo _imageTypeCombo;

        /**
         * Set only in okPressed, so it stays null until the user confirms.
         */
        private String _fileName = null;
        private String _folderLocation = null;
        /**
         * While false, an empty name gives an empty info status instead of the "required" error.
         */
        private boolean _hasFilenameBeenModified;

        private SaveAsImageDialog()
        {
            super( _resourceLoader.resource( "shell-title" ) );

            // don't display -required validation error if there is a default filename
            _hasFilenameBeenModified = ( !StringUtil.isEmpty( _defaultFileName ) );
        }

        @Override
        protected Control createDialogArea( final Composite parent )
        {
            final Composite container = new Composite(parent, SWT.NONE);
            // Three columns: label, field, browse button. The file name and image type rows span
            // the last two columns.
            final GridLayout layout = new GridLayout(3, false);
            layout.marginHeight = convertVerticalDLUsToPixels( IDialogConstants.VERTICAL_MARGIN );
            layout.marginWidth = convertHorizontalDLUsToPixels( IDialogConstants.HORIZONTAL_MARGIN );
            layout.verticalSpacing = convertVerticalDLUsToPixels( IDialogConstants.VERTICAL_SPACING );
            layout.horizontalSpacing = convertHorizontalDLUsToPixels( IDialogConstants.HORIZONTAL_SPACING );
            container.setLayout(layout);
            container.setLayoutData( new GridData(GridData.FILL_BOTH) );
            applyDialogFont(container);

            final Label locationLabel = new Label(container, SWT.NONE);
            locationLabel.setText(_resourceLoader.resource("location-label-text"));

            _locationText = new Text(container, SWT.BORDER);
            _locationText.setData(WIDGET_NAME_KEY, WIDGET_NAME_LOCATION_TEXT);

            // Prefill order: the remembered folder if it still exists on disk, otherwise the
            // project location, otherwise empty. For example, a remembered folder that has since
            // been deleted falls back to the project location.
            boolean doesLastUsedExist = false;

            if( _lastSelectedFolderLocation != null )
            {
                final File folderFile = new File( _lastSelectedFolderLocation );
                doesLastUsedExist = folderFile.exists();
            }

            final String lastUsedLocation;
            if( _lastSelectedFolderLocation != null && doesLastUsedExist )
            {
                lastUsedLocation = _lastSelectedFolderLocation;
            }
            else
            {
                if( _project != null )
                {
                	lastUsedLocation = _project.getLocation().toOSString();
                }
                else
                {
                	lastUsedLocation = "";
                }
            }

            _locationText.setText( lastUsedLocation );
            // The listener is added after setText, so the prefilled value does not fire validate;
            // run() validates once the dialog is created.
            _locationText.addModifyListener
                (
                    new ModifyListener()
                    {
                        public void modifyText( final ModifyEvent e )
                        {
                            validate();
                        }
                    }
                 );

            final GridData locationTextLayoutData = new GridData();
            locationTextLayoutData.grabExcessHorizontalSpace = true;
            locationTextLayoutData.horizontalAlignment = SWT.FILL;
            // Gives the location field a preferred width of 260 pixels.
            locationTextLayoutData.widthHint = 260;
            _locationText.setLayoutData(locationTextLayoutData);

            _browseButton = new Button(container, SWT.PUSH);
            _browseButton.setText(_resourceLoader.resource("browse-button-text"));
            _browseButton.addSelectionListener
                (
                    new SelectionListener()
                    {
                        public void widgetSelected( final SelectionEvent e )
                        {
                            final DirectoryDialog dialog = new DirectoryDialog( getShell() );
                            // The directory chooser starts at whatever is typed now. A chosen
                            // folder is written back with setText, which fires the modify listener
                            // and so revalidates.
                            dialog.setFilterPath( _locationText.getText() );

                            final String selectedLocation = dialog.open();

                            if( selectedLocation != null )
                            {
                                _locationText.setText( selectedLocation );
                            }
                        }

                        public void widgetDefaultSelected( final SelectionEvent e ) {}
                    }
                );

            final Label fileNameLabel = new Label(container, SWT.NONE);
            fileNameLabel.setText(_resourceLoader.resource("file-name-label-text")); //$NON-NLS-1$

            _fileNameText = new Text(container, SWT.BORDER);
            _fileNameText.setData(WIDGET_NAME_KEY, WIDGET_NAME_FILENAME_TEXT);
            // Set before the listener is attached, so the default name doesn't mark the field as
            // modified.
            _fileNameText.setText( _defaultFileName == null ? "" : _defaultFileName );
            _fileNameText.addModifyListener
                (
                    new ModifyListener()
                    {
                        public void modifyText( final ModifyEvent e )
                        {
                            // Any edit sets the flag, even one that clears the field, so an
                            // emptied name then shows the "required" error.
                            _hasFilenameBeenModified = true;
                            validate();
                        }
                    }
                );

            final GridData fileNameTextLayoutData = new GridData();
            fileNameTextLayoutData.grabExcessHorizontalSpace = true;
            fileNameTextLayoutData.horizontalAlignment = SWT.FILL;
            fileNameTextLayoutData.horizontalSpan = 2;
            _fileNameText.setLayoutData(fileNameTextLayoutData);

            final Label imageTypeLabel = new Label(container, SWT.NONE);
            imageTypeLabel.setText(_resourceLoader.resource("image-type-label-text")); //$NON-NLS-1$

            _imageTypeCombo = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
            _imageTypeCombo.setData(WIDGET_NAME_KEY, WIDGET_NAME_IMAGETYPE_COMBO);

            final GridData imageTypeComboLayoutData = new GridData();
            imageTypeComboLayoutData.grabExcessHorizontalSpace = true;
            imageTypeComboLayoutData.horizontalAlignment = SWT.FILL;
            imageTypeComboLayoutData.horizontalSpan = 2;
            _imageTypeCombo.setLayoutData(imageTypeComboLayoutData);

            for( final String imageType : IMAGE_TYPES )
            {
                _imageTypeCombo.add( imageType );
            }

            // Selected before the listener is added, so the initial selection doesn't trigger
            // validation. Being READ_ONLY, the combo only ever holds one of IMAGE_TYPES.
            _imageTypeCombo.select(0);
            _imageTypeCombo.addModifyListener
                (
                    new ModifyListener()
                    {
                        public void modifyText( final ModifyEvent e )
                        {
                            validate();
                        }
                    }
                );

            return container;
        }

        /**
         * Checks run in a fixed order and stop at the first failure: location given, location
         * exists, file name free of invalid characters, file name present. A null status means
         * every check passed. For example, a blank location reports "location required" without
         * looking at the file name.
         */
        protected void validate()
        {
            String fileLocation = _locationText.getText();
            if( fileLocation != null &&
                ( !StringUtil.isEmpty( fileLocation.trim() ) ) )
            {
                final File locationFolder = new File( fileLocation );

                // Only existence is checked here, using File.exists().
                if( !locationFolder.exists() )
                {
                    setStatus( makeErrorStatus( _resourceLoader.resource( "invalid-location-msg" ) ) );
                    return;
                }

                final String fileName = _fileNameText.getText();

                if( ( fileName != null ) &&
                    ( !StringUtil.isEmpty( fileName.trim() ) ) )
                {
                    if (FileUtils.hasInvalidChars(fileName))
                    {
                        setStatus( makeErrorStatus( _resourceLoader.resource( "invalid-file-name-msg" ) ) );
                        return;
                    }
                }
                else
                {
                	if (_hasFilenameBeenModified )
                	{
	                    setStatus( makeErrorStatus( _resourceLoader.resource( "file-name-required-msg" ) ) );
	                    return;
                	}
                	else
                	{
	                    // Reached when the name is empty but untouched. It clears any earlier
	                    // message without flagging an error.
	                    setStatus( makeInfoStatus( "" ) ); //$NON-NLS-1$
	                    return;
                	}
                }
            }
            else
            {
                setStatus( makeErrorStatus( _resourceLoader.resource( "location-required-msg" ) ) );
                return;
            }

            setStatus( null );
        }

        @Override
        protected void okPressed()
        {
            // Also stored for run() to remember as the next default folder.
            this._folderLocation = _locationText.getText();
            final StringBuffer sb = new StringBuffer( _folderLocation );
            // A separator is added only when the folder lacks a trailing slash or backslash. For
            // example, "C:\out" + "graph" + ".bmp" gives "C:\out\graph.bmp", and "/tmp/" + "g.jpg"
            // with ".jpg" gives "/tmp/g.jpg".
            if( !_folderLocation.endsWith("/") && !_folderLocation.endsWith("\\") )
            {
                sb.append(File.separator);
            }
            final String fileName = _fileNameText.getText();
            sb.append(fileName);
            final String imageType = _imageTypeCombo.getText();
            if( !fileName.endsWith( imageType ) )
            {
                sb.append(imageType);
            }
            _fileName = sb.toString();

            final File file = new File(_fileName);
            // An existing file needs confirmation. Declining returns without closing and focuses
            // the name field so the user can pick another name.
            if( file.exists() )
            {
                final boolean okToDelete =
                    DialogService.showConfirmDialog( _resourceLoader.resource( "image-file-exists-title" ),
                                                     _resourceLoader.resource( "image-file-exists-msg" ) );
                if( !okToDelete )
                {
                    _fileNameText.setFocus();
                    return;
                }
            }

            // Closes the dialog with OK, so run() goes on to export.
            super.okPressed();
        }

        public String getFullyQualifiedFileName()
        {
            // Null unless okPressed has built a path.
            return _fileName;
        }
    }

    /**
     * WIDGET_NAME_KEY is the setData key; the constants below are the values stored on the
     * location text, file name text and image type combo.
     */
    private static final String WIDGET_NAME_KEY = "name";
    public static final String WIDGET_NAME_LOCATION_TEXT = "LocationText";
    public static final String WIDGET_NAME_FILENAME_TEXT = "FileNameText";
    public static final String WIDGET_NAME_IMAGETYPE_COMBO = "ImageTypeCombo";

}
