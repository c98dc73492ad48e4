/*
 * Lets the user choose a workspace folder, a repository project, overwrite and subscribe options
 * and a set of artifacts, then hands those choices to an ArtifactRetriever and runs its download.
 * The constructor seeds the folder, subscribe flag and desired types from preferences, and
 * createDialogArea then builds the destination group, the project group and a checkbox table fed
 * by the retriever. Every widget listener writes into shared fields (_downloadFolder,
 * _overwriteExistingFiles, _repositoryProject, isChecked, neverChecked) and calls validate, which
 * sets the dialog status and, only when every check passes, computes _downloadFullPath. download()
 * must come after a passing validate, because it pushes that path and the other options into the
 * retriever before delegating to it.
 */
package oracle.eclipse.tools.oer.ui.dialog;

import com.renrevik.registry.openapi.entity.Project;

import java.util.List;

import oracle.eclipse.tools.common.ui.dialogs.DialogService;
import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.common.util.StringUtil;
import oracle.eclipse.tools.oer.StatusReport;
import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.api.RepositoryException;
import oracle.eclipse.tools.oer.download.ArtifactCollection;
import oracle.eclipse.tools.oer.download.ArtifactRetriever;
import oracle.eclipse.tools.oer.download.RepositoryArtifact;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.ui.OERUtil;
import oracle.eclipse.tools.oer.ui.views.widgets.OERProjectComboPane;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

/**
 * This class represents a dialog used to assist in downloading artifacts from the OER repository.
 * 
 */
@SuppressWarnings("nls")
public class DownloadArtifactsDialog extends StatusDialog {

    /**
     * Every label, message and title in the dialog comes from this loader by key.
     */
    private static final ResourceLoader _resourceLoader = new ResourceLoader(DownloadArtifactsDialog.class);

    /**
     * Text of the placeholder entry at combo index 0; the project selection listener treats an
     * item equal to this text as "no project chosen".
     */
    private static final String NO_ALER_DEFAULT_PROJECT = _resourceLoader.resource("no-rep-project-item");

    /**
     * Width hint for the repository project combo.
     */
    public static final int FIELD_WIDTH = 210;

    /**
     * File-system location of the chosen container. It is assigned only in the final,
     * all-checks-passed branch of validate and is read by download(), so it stays null until
     * validation first succeeds.
     */
    private String _downloadFullPath;

    /**
     * Workspace-relative folder text, seeded from preferences and then replaced by the field's
     * text on every modification.
     */
    private String _downloadFolder;

    /**
     * Read from preferences and only exposed through getDesiredTypes; nothing in this dialog
     * changes it.
     */
    private String[] _desiredTypes;

    /**
     * Becomes true on the first modify event of the folder field; validate uses it to show an
     * empty folder silently at first and as an error after an edit.
     */
    private boolean _hasBeenEdited = false;

    /**
     * Starts false on every dialog instance, since it is not read from preferences, and then
     * follows the overwrite checkbox.
     */
    private boolean _overwriteExistingFiles = false;

    /**
     * Seeded from preferences and then follows the subscribe checkbox; validity does not depend on
     * it.
     */
    private boolean _subscribeToAssets = false;

    private Text _containerNameField;

    private Button _containerBrowseButton;

    /**
     * Holds the placeholder at index 0 followed by project names in _alerProjects order, so
     * project i sits at index i + 1; setDefaultProject relies on this offset.
     */
    private CCombo _alerProjectCombo;

    /**
     * Null whenever the placeholder is selected; validate refuses to pass while it is null.
     */
    private Project _repositoryProject = null;

    /**
     * Null until createRepositoryProjectGroup fetches the user's projects from the repository
     * connection.
     */
    private Project[] _alerProjects = null;

    /**
     * Each of these three constants is stored as the "name" data value on its matching control.
     */
    public static final String OVERWRITE_WIDGET_NAME = "Overwrite"; //$NON-NLS-1$

    public static final String SUBSCRIBE_WIDGET_NAME = "Subscribe"; //$NON-NLS-1$

    public static final String CONTAINER_WIDGET_NAME = "Container"; //$NON-NLS-1$

    private CheckboxTableViewer _tableViewer;

    /**
     * Stays true until the first check event on a repository artifact row; validate requires it to
     * be false.
     */
    private boolean neverChecked = true;

    /**
     * For the artifact table this means at least one row is checked; for the endpoint table it
     * means the row just clicked ended up checked.
     */
    private boolean isChecked = false;

    /**
     * Supplies the table rows and receives the dialog's choices in download().
     */
    private ArtifactRetriever artifactRetriever;

    /**
     * Constructor
     * 
     * @param artifactRetriever
     *            the retriever providing the artifacts to download.
     */
    public DownloadArtifactsDialog(ArtifactRetriever artifactRetriever) {
        // The title comes from the resource loader before any field is set.
        super(_resourceLoader.resource("title"));
        this.artifactRetriever = artifactRetriever;

        assert (this.artifactRetriever != null);
        OERPreferences.OERDownloadMetadata downloadMetadata =
                                         OERPreferences.get().getDownloadMetadata();
        assert (downloadMetadata != null);
        // The retriever starts with the raw preference folder; download() later overwrites this
        // with the resolved file-system location.
        _downloadFolder = downloadMetadata.getDownloadFolder();
        this.artifactRetriever.setDownloadPath(_downloadFolder);

        _subscribeToAssets = downloadMetadata.isSubscribeToAssets();
        _desiredTypes = downloadMetadata.getDesiredTypes();
    }

    /**
     * Returns the workspace-relative folder text, not the full location passed to the retriever.
     */
    public String getDownloadFolder() {
        return _downloadFolder;
    }

    public boolean shouldOverwriteExistingFiles() {
        return _overwriteExistingFiles;
    }

    public boolean shouldSubscribeToAssets() {
        return _subscribeToAssets;
    }
    
    public String[] getDesiredTypes() {
        return _desiredTypes;
    }

    /**
     * Pushes the full path, overwrite flag, subscribe flag and project into the retriever, in that
     * order, then returns its report. If validate never reached its success branch,
     * _downloadFullPath is still null here.
     */
    public StatusReport download() {
        artifactRetriever.setDownloadPath(_downloadFullPath);
        artifactRetriever.setOverwrite(_overwriteExistingFiles);
        artifactRetriever.setSubscribeToBaseAsset(_subscribeToAssets);
        artifactRetriever.setRepositoryProject(_repositoryProject);
        return artifactRetriever.download();
}

    @Override
    protected Control createDialogArea(Composite composite) {
        // Attaches a help context so the help key opens this dialog's page.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
                "oracle.eclipse.tools.oer.aler_download_assets_dialog_context"); //$NON-NLS-1$

        // The dialog expects an already connected repository configuration; the project list
        // fetched later depends on that connection.
        ConnectionConfiguration connectionConfiguration =
                                         OERPreferences.get().getConnectionConfiguration();
        assert (connectionConfiguration.getConnectionStatus() == Connection.ConnectionStatus.Connected);

        // create composite
        Composite contentComposite = new Composite(composite, SWT.NONE);
        // A single column stacks the children in creation order: destination group, project group,
        // table label, then the table.
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 15;
        layout.marginWidth = 15;
        layout.verticalSpacing = 12;
        contentComposite.setLayout(layout);

        // Fills and grabs both directions so the table at the bottom can stretch with the dialog.
        GridData compositeData = new GridData();
        compositeData.grabExcessHorizontalSpace = true;
        compositeData.minimumWidth = 250;
        compositeData.horizontalAlignment = GridData.FILL;
        compositeData.grabExcessVerticalSpace = true;
        compositeData.verticalAlignment = GridData.FILL;
        contentComposite.setLayoutData(compositeData);

        // The destination and project groups must exist before the table, because the table's
        // check listeners call validate, which reads the folder field and the selected project.
        createDestinationGroup(contentComposite);
        createRepositoryProjectGroup(contentComposite);

        // The label is created empty; the table builder sets its text according to the collection
        // type.
        Label label = new Label(contentComposite, SWT.NONE);
        GridData labelData = new GridData();
        labelData.horizontalSpan = 3;
        label.setLayoutData(labelData);

        // The retriever is passed in here, and the builder sets its input from the same object.
        _tableViewer = createListTable(contentComposite, artifactRetriever, label);
        
        return contentComposite;
    }

    /* (non-Javadoc)
     * @see oracle.eclipse.tools.oer.ui.dialog.StatusDialog#validate()
     */
    @Override
    protected boolean validate() {
        // The checks run in a fixed order and the first failure sets the status. For example, a
        // valid folder with the placeholder project selected yields the project-required error,
        // even if no artifact is checked yet.
        if (StringUtil.isEmpty(_downloadFolder)) {
            // Before any edit, an empty folder gets a CANCEL status with an empty message rather
            // than an error.
            if (!_hasBeenEdited) {
                // don't show error, but keep OK disabled: CANCEL shows no image and blocks
                setStatus(makeStatus(IStatus.CANCEL, ""));
            } else {
                setStatus(makeErrorStatus(_resourceLoader.resource("download-required-error-msg")));
            }
        } else if (getSpecifiedContainer() == null) {
            setStatus(makeErrorStatus(_resourceLoader.resource("download-folder-invalid-error-msg")));
        } else if (_repositoryProject == null) {
            setStatus(makeErrorStatus(_resourceLoader.resource("rep-project-required-error-msg")));
        } else if (neverChecked || !isChecked) {
            setStatus(makeErrorStatus(_resourceLoader.resource("select-one-asset-error-msg")));
        } else {
            // The full path is computed only here, where getSpecifiedContainer is known to be
            // non-null.
            _downloadFullPath = getFullDownloadPath();
            // Overwriting yields a warning and not overwriting yields info, so both still let the
            // method return true.
            if (_overwriteExistingFiles) {
                setStatus(makeWarningStatus(_resourceLoader.resource("overwrite-artifacts-true")));
            } else {
                setStatus(makeInfoStatus(_resourceLoader.resource("overwrite-artifacts-false")));
            }
        }

        /* ERROR:4, WARNING:2, INFO:1, OK:0, CANCEL:8 */
        if (getStatus().getSeverity() <= IStatus.WARNING) {
            // OK, INFO and WARNING pass, while ERROR and the initial CANCEL both return false.
            return true;
        }
        return false;
    }

    /**
     * The message is empty in the untouched-empty-folder case, because that status is built with
     * an empty string.
     */
    public String getValidationMessage() {
        return getStatus().getMessage();
    }
    
    /**
     * Uses a three-column grid holding the label, the read-only path field and the browse button,
     * with the overwrite checkbox spanning all three columns underneath.
     */
    private final void createDestinationGroup(Composite composite) {

        Group group = new Group(composite, SWT.NONE);
        GridLayout layout = new GridLayout(3, false);
        group.setLayout(layout);
        group.setText(_resourceLoader.resource("download-location-group-text"));
        GridData groupData = new GridData();
        groupData.grabExcessHorizontalSpace = true;
        groupData.horizontalAlignment = GridData.FILL;
        group.setLayoutData(groupData);

        {
            Label label = new Label(group, SWT.NONE);
            label.setText(_resourceLoader.resource("download-folder-text"));
            label.setFont(composite.getFont());
        }
        {
            _containerNameField = new Text(group, SWT.SINGLE | SWT.BORDER);
            // The text is set before the modify listener is added, so the preference value does
            // not count as an edit.
            _containerNameField.setText(_downloadFolder);
            _containerNameField.setData("name", CONTAINER_WIDGET_NAME); //$NON-NLS-1$
            _containerNameField.addModifyListener(new ModifyListener() {

                @Override
                public void modifyText(ModifyEvent event) {
                    // This fires for typing and for the programmatic setText from the browse
                    // button, so picking a folder also marks the field edited and revalidates.
                    _hasBeenEdited = true;
                    _downloadFolder = _containerNameField.getText();
                    validate();
                }
            });
            GridData data = new GridData(GridData.FILL_HORIZONTAL);
            data.widthHint = 250;
            _containerNameField.setLayoutData(data);
            _containerNameField.setFont(composite.getFont());
            // The field is read-only, so the browse dialog is the only way the user changes the
            // folder.
            _containerNameField.setEditable(false);
        }
        {
            _containerBrowseButton = new Button(group, SWT.PUSH);
            _containerBrowseButton.setText(IDEWorkbenchMessages.WizardImportPage_browse2);
            _containerBrowseButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
            _containerBrowseButton.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent event) {
                    // The chooser opens on the current container, or on nothing when the field
                    // does not resolve to one.
                    IPath path =
                                 queryForContainer(getSpecifiedContainer(),
                                                   IDEWorkbenchMessages.WizardImportPage_selectFolderLabel,
                                                   IDEWorkbenchMessages.WizardImportPage_selectFolderTitle);
                    if (path != null) {
                        // The stored text is relative: "/proj/lib" becomes "proj/lib", and
                        // getProjectFolder makes it absolute again when resolving.
                        _containerNameField.setText(path.makeRelative().toString());
                    }
                }
            });
            _containerBrowseButton.setFont(composite.getFont());
            setButtonLayoutData(_containerBrowseButton);
        }

        // Allow override of existing files

        final Button overwriteExisting = new Button(group, SWT.CHECK);
        overwriteExisting.setText(_resourceLoader.resource("overwrite-existing-files-text"));
        overwriteExisting.setData("name", OVERWRITE_WIDGET_NAME); //$NON-NLS-1$
        overwriteExisting.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                // Revalidating switches the status message between the overwrite warning and the
                // no-overwrite info.
                _overwriteExistingFiles = overwriteExisting.getSelection();
                validate();
            }
        });

        GridData data = new GridData();
        data.horizontalSpan = 3;
        overwriteExisting.setLayoutData(data);
    }

    /**
     * Uses a two-column grid holding the project label and combo, with the subscribe checkbox
     * spanning both columns. The label and tooltip text come from OERProjectComboPane's resource
     * loader.
     */
    private void createRepositoryProjectGroup(Composite composite) {

        Group group = new Group(composite, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        group.setLayout(layout);
        group.setText(_resourceLoader.resource("rep-governance-group-text"));
        GridData data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        group.setLayoutData(data);

        final Label projectLabel = new Label(group, SWT.NONE);
        projectLabel.setText(OERProjectComboPane._resourceLoader.resource("rep-project-label"));
        projectLabel.setToolTipText(OERProjectComboPane._resourceLoader.resource("rep-project-tooltip")); //$NON-NLS-1$

        _alerProjectCombo = new CCombo(group, SWT.BORDER | SWT.READ_ONLY | SWT.FLAT | SWT.DROP_DOWN);
        _alerProjectCombo.setToolTipText(OERProjectComboPane._resourceLoader.resource("rep-project-tooltip")); //$NON-NLS-1$
        data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        data.widthHint = FIELD_WIDTH;
        _alerProjectCombo.setLayoutData(data);

        // put default/dummy entry first in list
        _alerProjectCombo.add(NO_ALER_DEFAULT_PROJECT);

        ConnectionConfiguration connectionConfiguration =
                                         OERPreferences.get().getConnectionConfiguration();
        assert (connectionConfiguration != null);

        try {
            // Project names are appended in the order the connection returns them. A
            // RepositoryException is logged, passed to the connection-lost check and rethrown
            // unchecked, so building the dialog area stops there.
            _alerProjects =
                            connectionConfiguration.getConnection().getOERInterface().getUserProjects();
            for (Project project : _alerProjects)
                _alerProjectCombo.add(project.getName());
        } catch (RepositoryException e) {
            LogUtil.logException(Activator.getDefault(), e);
            OERUtil.checkForConnectionLostDialog(e);
            throw new RuntimeException(e);
        }
        // select the default project if it is set, otherwise select the dummy entry
        setDefaultProject(OERPreferences.get().getWorkspaceDefaultAlerProject());

        _alerProjectCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                // The field is reset first so the placeholder leaves it null. Otherwise the name
                // is mapped back to a project, and with duplicate names the first match in
                // _alerProjects wins.
                _repositoryProject = null;
                String projectName =
                                     _alerProjectCombo.getItem(_alerProjectCombo.getSelectionIndex());
                if (!projectName.equals(NO_ALER_DEFAULT_PROJECT)) {
                    assert (_alerProjects != null);
                    for (Project project : _alerProjects) {
                        if (project.getName().equals(projectName)) {
                            _repositoryProject = project;
                            break;
                        }
                    }
                    assert (_repositoryProject != null) : "Expected to find an aler project named: "
                                                          + projectName;
                }
                // re-validate contents
                validate();
            }
        });

        final Button subscribeButton = new Button(group, SWT.CHECK);
        subscribeButton.setText(_resourceLoader.resource("subscribe-to-assets-text"));
        subscribeButton.setData("name", SUBSCRIBE_WIDGET_NAME); //$NON-NLS-1$
        // Starts from the preference value read in the constructor.
        subscribeButton.setSelection(_subscribeToAssets);
        subscribeButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                // No validate call follows, because the subscribe choice does not affect any
                // check.
                _subscribeToAssets = subscribeButton.getSelection();
            }
        });

        data = new GridData();
        data.horizontalSpan = 2;
        subscribeButton.setLayoutData(data);

    }

    /**
     * Builds the shared table (check style, tooltip, layout) and then lets the collection type
     * choose the columns and check behaviour. The viewer input is the artifactRetriever field,
     * which is the same object createDialogArea passes in as retriever.
     */
    private CheckboxTableViewer createListTable(Composite composite,
                                                ArtifactRetriever retriever, Label label) {
        CheckboxTableViewer tableViewer = null;
        final Table table = new Table(composite, SWT.BORDER | SWT.CHECK | SWT.MULTI | SWT.FULL_SELECTION 
                                      | SWT.H_SCROLL | SWT.V_SCROLL);
        
        table.addMouseMoveListener(new MouseMoveListener() {
            
            @Override
            public void mouseMove(MouseEvent event) {
                // The tooltip appears only while the pointer is inside column 0 of a row whose
                // data is a RepositoryArtifact. Outside any row, or in another column, it is
                // cleared; over a row with other data it is left as it was.
                final Point point = new Point(event.x, event.y);
                TableItem item = table.getItem(point);
                if (item == null)
                    table.setToolTipText(null);
                else if (item.getBounds(0).contains(point)) {
                    Object data = item.getData();
                    if (data instanceof RepositoryArtifact) {
                        RepositoryArtifact artifact = (RepositoryArtifact) data;
                        StringBuilder builder = new StringBuilder();
                        // The tooltip is the name-formatted prefix, a space, then the downloadable
                        // or not-downloadable text.
                        builder.append(_resourceLoader.resource("artifact-downloadable-tool-tip-prefix", artifact.getName()));
                        builder.append(" ");
                        builder.append(_resourceLoader.resource(artifact.isDownloadable() ? "artifact-downloadable-text" : "artifact-not-downloadable-text"));
                        table.setToolTipText(builder.toString());
                    }
                }
                else
                    table.setToolTipText(null);
            }
        });
        
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        GridData data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessVerticalSpace = true;
        data.verticalAlignment = GridData.FILL;
        data.widthHint = 350;
        data.minimumWidth = 800;
        data.horizontalSpan = 3;
        table.setLayoutData(data);
        
        // BundleType gets the one-column, single-check endpoint table; any other type gets the
        // three-column, multi-check artifact table.
        if (retriever.getCollectionType().equals(ArtifactCollection.Type.BundleType)) { 
            tableViewer = createEndpointListTable(table, retriever, label);
        } else {
            tableViewer = createArtifactListTable(table, retriever, label);
        }

        tableViewer.setInput(artifactRetriever);
        return tableViewer;
    }

    /**
     * Creates the content table for the Download Endpoint Bundle dialog.
     * 
     * @param table
     * @param retriever
     */
    private CheckboxTableViewer createEndpointListTable(Table table,
                                   ArtifactRetriever retriever, Label label) {

        // Only the endpoint name column is created, at 400 pixels.
        label.setText(_resourceLoader.resource("download-endpoint-bundle-table-label"));
        // Create the columns
        TableColumn column;
        
        int nameColumnWidth = 400;

        column = new TableColumn(table, SWT.NONE);
        column.setText(_resourceLoader.resource("endpoint-name-column-text"));
        column.setWidth(nameColumnWidth);     
        
        final CheckboxTableViewer tableViewer = new CheckboxTableViewer(table);
        tableViewer.setLabelProvider(new DownloadEndpointBundleLabelProvider());
        tableViewer.setContentProvider(new DownloadContentProvider());
        // This listener enforces a single checked endpoint, both in the viewer and in each
        // artifact's selected flag.
        tableViewer.addCheckStateListener(new ICheckStateListener() {

            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                Object element = event.getElement();
                boolean checked = event.getChecked();
                if (element instanceof RepositoryArtifact) {
                    RepositoryArtifact endpointArtifact = (RepositoryArtifact) element;
                    // The endpoint checked before is deselected along with its check mark.
                    for (Object other : tableViewer.getCheckedElements()) {
                        ((RepositoryArtifact) other).setSelected(false);
                    }
                    endpointArtifact.setSelected(checked);
                    CheckboxTableViewer source = (CheckboxTableViewer) event.getSource();

                    // All rows are unchecked, then only the clicked one is rechecked with its new
                    // state, so the previous endpoint loses its check mark.
                    tableViewer.setAllChecked(false);
                    source.setChecked(endpointArtifact, checked);
                    // Unchecking the only checked endpoint sets isChecked to false, and validate
                    // then reports the select-one error.
                    isChecked = checked;
                    neverChecked = false;

                } else {
                    // An element that is not an artifact never enables OK.
                    checked = false;
                }
                // OK requires both a passing validate and a checked row from this event.
                getButton(IDialogConstants.OK_ID).setEnabled(validate() && checked);
            }

        });

        return tableViewer;

    }

    /**
     * Creates the content table for normal (non-bundle) artifacts dialog
     * 
     * @param table
     * @param retriever
     */
    private CheckboxTableViewer createArtifactListTable(final Table table,
                                   ArtifactRetriever retriever, Label label) {
        // Three columns are created: name (300), file name with a downloadable icon (80) and
        // download URL (500).
        label.setText(_resourceLoader.resource("download-artifacts-table-label"));
        // Create the columns
        TableColumn column;

        int nameColumnWidth = 300;
        int fileNameColumnWidth = 80;
        int urlColumnWidth = 500;

        column = new TableColumn(table, SWT.NONE);
        column.setText(_resourceLoader.resource("artifact-name-column-text"));
        column.setWidth(nameColumnWidth);

        column = new TableColumn(table, SWT.NONE);
        column.setText(_resourceLoader.resource("artifact-file-name-column-text"));
        column.setWidth(fileNameColumnWidth);

        column = new TableColumn(table, SWT.NONE);
        column.setText(_resourceLoader.resource("artifact-url-column-text"));
        column.setWidth(urlColumnWidth);

        final CheckboxTableViewer tableViewer = new CheckboxTableViewer(table);
        tableViewer.setLabelProvider(new DownloadArtifactsLabelProvider());
        tableViewer.setContentProvider(new DownloadContentProvider());
        tableViewer.addCheckStateListener(new ICheckStateListener() {

            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                Object element = event.getElement();
                boolean checked = false;
                if (element instanceof RepositoryArtifact) {
                    ((RepositoryArtifact) element).setSelected(event.getChecked());
                    // Any checked row counts. For example, with two rows checked, unchecking one
                    // gives 1 > 0, so it stays valid; unchecking the last gives false.
                    checked = tableViewer.getCheckedElements().length > 0;
                    isChecked = checked;
                    neverChecked = false;
                }
                getButton(IDialogConstants.OK_ID).setEnabled(validate() && checked);
            }

        });

        return tableViewer;
    }

    /**
     * Display a modal container selection dialog
     * @param container the initially selected container
     * @param message the message to be displayed in the dialog
     * @param title the dialog title or null if none
     * @return
     *            the selected workspace resource, or <code>null</code>
     *             if none
     */
    private IPath queryForContainer(IContainer container, String message, String title) {
        // The third argument lets the user type a new container name in the chooser.
        ContainerSelectionDialog dialog =
                                          new ContainerSelectionDialog(getShell(), container, true,
                                                                       message);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.showClosedProjects(false);
        // open() blocks until the chooser closes; a cancel leaves the result null.
        dialog.open();
        Object[] results = dialog.getResult();
        // Anything other than exactly one selected path is treated as no choice, and the field
        // stays unchanged.
        if (results == null || results.length != 1) {
            return null;
        }
        return (IPath) results[0];
    }

    /**
     * The caller must already know that getSpecifiedContainer is non-null; validate calls this
     * only after that check.
     */
    private String getFullDownloadPath() {
        // The chosen folder's own file-system location, so a project outside the workspace folder
        // gets the files too.
        return getSpecifiedContainer().getLocation().toPortableString();
    }

    /**
     * 
     * @return the specified folder
     */
    private IContainer getSpecifiedContainer() {
        // Resolves the field text to a workspace path, requires it to exist, and rejects files, so
        // only the root, projects and folders are returned.
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IPath path = getContainerFullPath(workspace);
        if (workspace.getRoot().exists(path)) {
            IResource res = workspace.getRoot().findMember(path);
            if (res.getType() == IResource.FILE) {
                return null;
            }
            return (IContainer) res;
        }
        return null;
    }

    private IPath getContainerFullPath(IWorkspace workspace) {
        // The workspace root path "/" is accepted as is. Any other path must validate as a folder,
        // project or root path, otherwise the result is null.
        IPath folderPath = getProjectFolder();
        if (folderPath.equals(workspace.getRoot().getFullPath())) {
            // return workspace root path
            return folderPath;
        } else if (workspace.validatePath(folderPath.toString(),
                IResource.FOLDER | IResource.PROJECT | IResource.ROOT).isOK()) {
            return folderPath;
        }
        return null;
    }

    private IPath getProjectFolder() {
        String folderName = _containerNameField.getText();
        // Empty text gives an empty path, which never equals the root path. Otherwise "proj/lib"
        // becomes "/proj/lib".
        return StringUtil.isEmpty(folderName) ? new Path("") : new Path(folderName).makeAbsolute();
    }

    /**
     * Optional method to allow a client to override the default repository project.
     * 
     * @param defaultProjectId
     *            the project ID of the desired default project
     */
    public void setDefaultProject(long defaultProjectId) {
        // Requires the combo to exist, because every branch selects in it. It sets
        // _repositoryProject directly and does not call validate.
        if (_alerProjects != null) {
            for (Project project : _alerProjects) {
                // The first project with a matching ID is selected through its name's combo index.
                // For example, with projects [A id 5, B id 9] and ID 9, indexOf("B") gives 2.
                if (project.getID() == defaultProjectId) {
                    int index = _alerProjectCombo.indexOf(project.getName());
                    assert (index != -1);
                    _alerProjectCombo.select(index);
                    _repositoryProject = project;
                    return;
                }
            }
            // If no ID matches and there is exactly one project, index 1 (the first entry after
            // the placeholder) is that project.
            if (_alerProjects.length == 1) {
                // if only 1 project, select that one
                _alerProjectCombo.select(1);
                _repositoryProject = _alerProjects[0];
                return;
            }
        }
        // select the dummy entry
        _alerProjectCombo.select(0);
        _repositoryProject = null;
    }

    /**
     * 
     * @return the repository project selected by the user
     */
    public Project getRepositoryProject() {
        // Null while the placeholder is selected.
        return _repositoryProject;
    }

    /**
     * Used to provide the text for the artifact type columns.
     */
    private class DownloadArtifactsLabelProvider extends LabelProvider implements
                    ITableLabelProvider {

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            // Only column 1 gets an icon, chosen by whether the artifact is downloadable.
            if (columnIndex == 1 && element instanceof RepositoryArtifact) {
                return ((RepositoryArtifact) element).isDownloadable() ? Activator.Images.DOWNLOADABLE_ARTIFACT_ICON.getImage()
                                : Activator.Images.NON_DOWNLOADABLE_ARTIFACT_ICON.getImage();
            }
            return null;
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            if (element == null) {
                return "null element";
            }
            if (element instanceof RepositoryArtifact) {
                RepositoryArtifact artifact = (RepositoryArtifact) element;
                switch (columnIndex) {
                    case 0:
                        return artifact.getName();
                    case 1:
                        // Remote artifacts show a fixed remote text instead of a file name.
                        return artifact.isRemote() ? _resourceLoader.resource("artifact.is.remote")
                                        : artifact.getFileName();
                    case 2:
                        // Column 2 shows the artifact's download URI.
                        return artifact.getDownloadURI();
                    default:
                        return "";
                }
            }
            return element.toString();
        }
    }

    /**
     * Used to provide the contents of the table based on the input artifact retriever.
     */
    private class DownloadContentProvider implements IStructuredContentProvider {

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        @Override
        @SuppressWarnings("rawtypes")
        public Object[] getElements(Object input) {
            // A List input is shown as is. A retriever input is expanded through getArtifacts, and
            // any other input gives an empty table.
            if (input instanceof java.util.List) {
                return ((List) input).toArray();
            } else if (input instanceof ArtifactRetriever) {
                ArtifactRetriever retriever = (ArtifactRetriever) input;
                ArtifactCollection artifactCollection = null;
                try {
                    artifactCollection = retriever.getArtifacts();
                } catch (RepositoryException e) {
                    DialogService.showInfoDialog(_resourceLoader.resource("download-status-dlg-title"),
                                                                        e.getLocalizedMessage());
                    LogUtil.logException(Activator.getDefault(), e);
                }
                // A null or empty collection both give an empty array.
                if (artifactCollection != null && artifactCollection.size() > 0) {
                    return artifactCollection.toArray();
                } else {
                    return new Object[0];
                }
            }
            return new Object[0];
        }

    }

    /**
     * Used to provide the text for the Endpoint Bundle artifact type columns.
     */
    private class DownloadEndpointBundleLabelProvider extends LabelProvider implements
                    ITableLabelProvider {

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            // The endpoint table shows no icons.
            return null;
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            if (element == null) {
                return "null element";
            }
            if (element instanceof RepositoryArtifact) {
                RepositoryArtifact artifact = (RepositoryArtifact) element;
                // there is only one column for endpoint bundle dialog.
                switch (columnIndex) {
                    case 0:
                        return artifact.getName();
                    default:
                        return "";
                }
            }
            return element.toString();
        }
    }
}
