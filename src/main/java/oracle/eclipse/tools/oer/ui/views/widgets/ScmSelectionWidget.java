/*
 * Builds an SWT group that lets the user pick one of the artifact stores reported by the
 * repository connection, shows that store's host, root path and download URI, and, when bound to a
 * project, also asks for a project path. createComposite must run first: it reads the connection
 * configuration from preferences, builds the widgets and calls loadScmInfo, which fills the combo
 * with a leading NO_SCM_INFO entry followed by the store names. A combo selection flows through
 * _selectedScm into getScmSpecForName, setDetailsInfo and validate, while a modify listener caches
 * the typed path in _projectPath. setConnectionConfiguration reloads the combo for a new
 * connection, and subclasses can override validate because both listeners call it.
 */
package oracle.eclipse.tools.oer.ui.views.widgets;

import java.util.List;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.common.util.StringUtil;
import oracle.eclipse.tools.oer.SCMSpec;
import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.api.RepositoryException;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.ui.OERUtil;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Pane that displays SCM information and allows the user to set Artifact Store
 * details
 * 
 */

public class ScmSelectionWidget
{
    private final static ResourceLoader _resourceLoader = new ResourceLoader( ScmSelectionWidget.class );
    /**
     * Shown as the first combo entry and treated as "no store chosen": getScmSpecForName returns
     * null for it and validate skips the path check.
     */
    public static final String NO_SCM_INFO = "<None>";

    // UI
    private CCombo _artifactStores;
    private Text _artifactStoreDetails;
    /**
     * Stores from the last successful load; stays null until a connected load succeeds, and until
     * then every lookup returns null.
     */
    private List<SCMSpec> _scmSpecs;
    private ConnectionConfiguration _config = null;
    /**
     * Name of the chosen store as the combo shows it; it may be NO_SCM_INFO, a name not in
     * _scmSpecs, or null before anything is chosen.
     */
    private String _selectedScm = null;
    /**
     * Changes only through the modify listener, so it stays null until the path field is first
     * edited.
     */
    private String _projectPath = null;
    private IProject _project;
    private String _projectName;
    /**
     * True when neither constructor argument was given; then the preference's store is
     * preselected, no path field is built and validate always passes.
     */
    private boolean _isWorkspaceScm = true;
    /**
     * Stays null in workspace mode, so every use of it is guarded or asserted.
     */
    private Text _projectPathText = null;

    public ScmSelectionWidget()
    {
    }

    /**
     * Only null is rejected, so an empty name still puts the widget in project mode.
     */
    public ScmSelectionWidget( String projectName )
    {
        if( projectName == null )
        {
            throw new IllegalArgumentException( "Project name cannot be null" );
        }

        _projectName = projectName;
    }

    /**
     * The project itself is only tested for null in createComposite, which puts the widget in
     * project mode.
     */
    public ScmSelectionWidget( IProject project )
    {
        if( project == null )
        {
            throw new IllegalArgumentException( "Project cannot be null" );
        }

        _project = project;
    }

    /**
     * Mode and connection configuration are read here rather than in the constructors, and the
     * group is returned so the caller can set its layout data.
     */
    public Composite createComposite( Composite parent )
    {
        _isWorkspaceScm = ( _project == null && _projectName == null );
        _config = OERPreferences.get().getConnectionConfiguration();

        Group group = new Group( parent, SWT.NONE );
        group.setText( _resourceLoader.resource( "artifact-store-group-label" ) );
        group.setLayout( new GridLayout( 2, false ) );

        Label descLabel = new Label( group, SWT.WRAP );
        descLabel.setText( _resourceLoader.resource( "scm-desc" ) );
        descLabel.setToolTipText( _resourceLoader.resource( "scm-tooltip" ) );
        GridData data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = 2;
        descLabel.setLayoutData( data );

        Label scmNameLabel = new Label( group, SWT.NONE );
        scmNameLabel.setText( _resourceLoader.resource( "artifact-name-label" ) );
        // Read-only, so the user can pick only entries the combo holds and _selectedScm always
        // names one of them after a user selection.
        _artifactStores = new CCombo( group, SWT.FLAT | SWT.READ_ONLY | SWT.BORDER | SWT.DROP_DOWN );
        GridData g = new GridData();
        g.grabExcessHorizontalSpace = true;
        g.horizontalAlignment = GridData.FILL;
        _artifactStores.setLayoutData( g );

        Label scmDetailsLabel = new Label( group, SWT.NONE );
        scmDetailsLabel.setText( _resourceLoader.resource( "artifact-details-label" ) );
        _artifactStoreDetails = new Text( group, SWT.BORDER | SWT.WRAP | SWT.MULTI );
        // Disabled because its text is derived from the chosen store and is only for display.
        _artifactStoreDetails.setEnabled( false );
        GridData g1 = new GridData();
        g1.grabExcessHorizontalSpace = true;
        g1.grabExcessVerticalSpace = true;
        g1.heightHint = 70;
        g1.horizontalAlignment = GridData.FILL;
        g1.verticalAlignment = GridData.FILL;
        _artifactStoreDetails.setLayoutData( g1 );

        // The path row exists only in project mode; later methods rely on _projectPathText being
        // null otherwise.
        if( !_isWorkspaceScm )
        {
            Label projectPathLabel = new Label( group, SWT.NONE );
            projectPathLabel.setText( _resourceLoader.resource( "project-path-prompt" ) );

            _projectPathText = new Text( group, SWT.BORDER );
            _projectPathText.addModifyListener( new ModifyListener()
            {
                public void modifyText( ModifyEvent e )
                {
                    // The path is cached on every edit, so validate and getProjectPath never read
                    // the widget.
                    _projectPath = _projectPathText.getText();
                    validate();
                }
            } );
            GridData gl = new GridData();
            gl.grabExcessHorizontalSpace = true;
            gl.horizontalAlignment = GridData.FILL;
            _projectPathText.setLayoutData( gl );
        }

        // Programmatic selection in SWT does not notify selection listeners, which is why
        // selectScmInCombo updates the details itself.
        loadScmInfo();

        _artifactStores.addSelectionListener( new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent e )
            {
                // on selection set the values in the text widget
                _selectedScm = _artifactStores.getItem( _artifactStores.getSelectionIndex() );
                setDetailsInfo( getScmSpecForName( _selectedScm ) );
                validate();
            }
        } );

        return group;
    }

    /**
     * Writes one line each for host, root path and download URI, or clears the text for a null
     * spec; the path field is enabled only while a real store is shown.
     */
    private void setDetailsInfo( SCMSpec spec )
    {
        if( spec == null )
        {
            _artifactStoreDetails.setText( "" );
            if( _projectPathText != null )
            {
                _projectPathText.setEnabled( false );
            }
        }
        else
        {
            StringBuilder details = new StringBuilder();
            details.append( _resourceLoader.resource( "host-details-label" ) ).append( " " ).append( spec.getHost() ).append( "\n" );
            details.append( _resourceLoader.resource( "root-path-details-label" ) ).append( " " ).append( spec.getBasePath() ).append(
                    "\n" );
            String downloadPath = spec.getDownloadURI();
            if( downloadPath == null )
            {
                // A missing download URI is shown as blank instead of the text "null".
                downloadPath = "";
            }
            details.append( _resourceLoader.resource( "download-path-uri-label" ) ).append( " " ).append( downloadPath ).append( "\n" );
            _artifactStoreDetails.setText( details.toString() );
            if( _projectPathText != null )
            {
                _projectPathText.setEnabled( true );
            }
        }
    }

    /**
     * Clears the combo first so repeated calls from setConnectionConfiguration don't duplicate
     * entries; without a connected configuration only NO_SCM_INFO remains selected and both the
     * combo and path field are disabled.
     */
    private void loadScmInfo()
    {
        _artifactStores.removeAll();
        _artifactStores.add( NO_SCM_INFO );
        _artifactStores.select( 0 );

        if( _config == null || _config.getConnectionStatus() != Connection.ConnectionStatus.Connected )
        {
            setAllEnabled( false );
            return;
        }

        // first initialize combo with scm
        try
        {
            // Index 0 stays NO_SCM_INFO, so the store at position i in _scmSpecs sits at combo
            // index i + 1.
            _scmSpecs = _config.getConnection().getOERInterface().getExternalArtifactStores();
            for( SCMSpec scmSpec : _scmSpecs )
            {
                _artifactStores.add( scmSpec.getName() );
            }
            // Only workspace mode preselects from preferences; project mode waits for
            // setArtifactStore.
            if( _isWorkspaceScm )
            {
                _selectedScm = OERPreferences.get().getScmSpecName();
                selectScmInCombo( _selectedScm );
            }
        }
        catch( RepositoryException e )
        {
            // Entries added before the failure stay in the combo, and the combo is still enabled
            // below.
            LogUtil.logError( Activator.getDefault(), e.getLocalizedMessage() );
            OERUtil.checkForConnectionLostDialog( e );
        }

        // Only the combo is enabled here; the path field follows setDetailsInfo.
        setEnabled( true );
    }

    /**
     * Selects the first item equal to scmName and shows its details; a name not in the combo
     * leaves the previous selection and details unchanged.
     */
    private void selectScmInCombo( String scmName )
    {
        if( StringUtil.isEmpty( scmName ) )
        {
            // since no scm to set
            return;
        }

        String[] items = _artifactStores.getItems();
        for( int i = 0; i < items.length; i++ )
        {
            if( items[i].equals( scmName ) )
            {
                _artifactStores.select( i );
                setDetailsInfo( getScmSpecForName( scmName ) );
                break;
            }
        }
    }

    /**
     * Call only after createComposite, because loadScmInfo works on the combo; a null
     * configuration leaves just NO_SCM_INFO and a disabled widget.
     */
    public void setConnectionConfiguration( ConnectionConfiguration config )
    {
        _config = config;
        loadScmInfo();
    }

    /**
     * Linear search by exact name; an unknown name trips the assertion when assertions are enabled
     * and otherwise returns null.
     */
    private SCMSpec getScmSpecForName( String specName )
    {
        if( StringUtil.isEmpty( specName ) || _scmSpecs == null || specName.equals( NO_SCM_INFO ) )
        {
            // no scm set
            return null;
        }

        for( SCMSpec spec : _scmSpecs )
        {
            if( specName.equals( spec.getName() ) )
            {
                return spec;
            }
        }

        assert false : "Unable to locate scm spec with name " + specName;
        return null;
    }

    /**
     * Returns the raw name, which can be NO_SCM_INFO or null, whereas getScmSpec resolves it to a
     * spec.
     */
    public String getSelectedScm()
    {
        return _selectedScm;
    }

    /**
     * Validates content of SCM Selection Widget, returning an error string in case of error.
     * 
     * @return the error message, or null if the content is valid
     */
    public String validate()
    {
        if( _isWorkspaceScm )
        {
            return null;
        }

        // Example: with store "s1" chosen and an empty path field, the required-path message is
        // returned; with NO_SCM_INFO or null chosen, any path passes.
        if( ( _selectedScm != null && !_selectedScm.equals( NO_SCM_INFO ) ) && StringUtil.isEmpty( _projectPath ) )
        {
            return _resourceLoader.resource( "project-path-required-msg" );
        }

        return null;
    }

    /**
     * Returns "" when the chosen name does not resolve to a store, so a path is never reported
     * without a store; otherwise returns the cached text, which is null if the field was never
     * edited.
     */
    public String getProjectPath()
    {
        if( getScmSpec() == null )
        {
            return "";
        }

        return _projectPath;
    }

    /**
     * Only the combo changes here, while setAllEnabled also covers the path field.
     */
    public void setEnabled( boolean enabled )
    {
        _artifactStores.setEnabled( enabled );
    }

    public void setAllEnabled( boolean enabled )
    {
        if( _projectPathText != null )
        {
            _projectPathText.setEnabled( enabled );
        }
        _artifactStores.setEnabled( enabled );
    }

    /**
     * Requires project mode after createComposite; SWT fires a modify event on setText, so the
     * listener updates _projectPath and runs validate as well.
     */
    public void setProjectPath( String projectPath )
    {
        assert _projectPathText != null;
        assert projectPath != null;
        _projectPathText.setText( projectPath );
        _projectPathText.setEnabled( getScmSpec() != null );
    }

    /**
     * The name is stored even if the combo lacks it; getScmSpec then yields null and the path
     * field is disabled.
     */
    public void setArtifactStore( String scmName )
    {
        assert scmName != null;
        _selectedScm = scmName;
        selectScmInCombo( _selectedScm );

        if( getScmSpec() == null && _projectPathText != null )
        {
            _projectPathText.setEnabled( false );
        }
    }

    public SCMSpec getScmSpec()
    {
        return getScmSpecForName( _selectedScm );
    }
}
