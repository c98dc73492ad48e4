/*
 * Wizard page that lets the user keep the workspace defaults or choose a per-project default
 * repository project, artifact store and project path, then packs the choice into an
 * AquaLogicCommonConfig. The constructor creates a project combo pane whose
 * newConnectionEstablished callback pushes each new connection into the ScmSelectionWidget and
 * refreshes enablement through updateWidgets, which also runs whenever the page becomes visible.
 * createControl builds the pane and a project-mode SCM widget whose validate override drives page
 * completion and the error message. _useWorkspaceDefaultValue, set by the checkbox, decides what
 * getAquaLogicProjectPreferences returns.
 */
package oracle.eclipse.tools.oer.ui.views.wizards;

import com.renrevik.registry.openapi.entity.Project;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.api.ConnectionException;
import oracle.eclipse.tools.oer.preferences.AquaLogicCommonConfig;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.ui.OERUtil;
import oracle.eclipse.tools.oer.ui.views.widgets.OERProjectComboPane;
import oracle.eclipse.tools.oer.ui.views.widgets.ScmSelectionWidget;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.PlatformUI;

public class AquaLogicWizardPage extends WizardPage
{
    private final static ResourceLoader _resourceLoader = new ResourceLoader( AquaLogicWizardPage.class );
    /**
     * Re-read from preferences on each show and each new connection; it controls only the checkbox
     * and the info message.
     */
    private boolean _isConnected = false;
    private static final String NO_CONNECTIVITY_MESSAGE = _resourceLoader.resource( "no-connectivity-error-msg" );
    private Button _useWorkspaceDefault;
    /**
     * Starts true to match the initially checked box and changes only on a user click.
     */
    private boolean _useWorkspaceDefaultValue = true;
    private OERProjectComboPane _projectComboPane;
    private ScmSelectionWidget _scmSelectionWidget;

    public AquaLogicWizardPage()
    {
        super( AquaLogicWizardPage.class.getName() );
        setTitle( _resourceLoader.resource( "title" ) );
        setDescription( _resourceLoader.resource( "desc" ) );
        setImageDescriptor( Activator.Images.ALER_REPO_WIZARD_ICON.getImageDescriptor() );

        // The pane is created here, but its controls and the SCM widget are created only in
        // createControl, so the disconnected branch checks fields for null.
        _projectComboPane = new OERProjectComboPane( true )
        {
            // Default project changes need no reaction because getAquaLogicProjectPreferences
            // reads the project from the pane on demand.
            @Override
            protected void projectDefaultHasBeenUpdated( Project defaultProject )
            {
            };

            @Override
            protected void newConnectionEstablished( ConnectionConfiguration connectionConfiguration )
            {
                // We were provided no connectivity. Disable UI
                if( connectionConfiguration == null )
                {
                    // Disconnected: the checkbox is disabled, the SCM widget is emptied and
                    // disabled, and the connection lost dialog is shown.
                    _isConnected = false;
                    if( _useWorkspaceDefault != null )
                    {
                        _useWorkspaceDefault.setEnabled( _isConnected );
                    }
                    if( _scmSelectionWidget != null )
                    {
                        _scmSelectionWidget.setConnectionConfiguration( null );
                        _scmSelectionWidget.setEnabled( false );
                    }
                    OERUtil.showConnectionLostDialog();
                }
                // Available. Re-enable Ui
                else
                {
                    // This branch uses the SCM widget and, through updateWidgets, the checkbox
                    // without null checks, so it assumes createControl has already run;
                    // connectivity comes from preferences, not from the argument.
                    _isConnected = OERPreferences.get().getConnectionConfiguration().getConnectionStatus() == Connection.ConnectionStatus.Connected;
                    _scmSelectionWidget.setConnectionConfiguration( connectionConfiguration );
                    updateWidgets();
                }
            };
        };
    }

    @Override
    public void setVisible( boolean visible )
    {
        if( visible )
        {
            // Refreshing on show picks up connection changes made while the page was hidden.
            _isConnected = OERPreferences.get().getConnectionConfiguration().getConnectionStatus() == Connection.ConnectionStatus.Connected;
            updateWidgets();
        }
        super.setVisible( visible );
    }

    @Override
    public void createControl( Composite composite )
    {
        PlatformUI.getWorkbench().getHelpSystem().setHelp( composite,
                "oracle.eclipse.tools.oer.al_project_properties_page_context" );

        Group group = new Group( composite, SWT.NONE );
        group.setText( " " + _resourceLoader.resource( "aler-group-label" ) + " " );
        group.setLayout( new GridLayout( 2, false ) );

        _useWorkspaceDefault = new Button( group, SWT.CHECK );
        _useWorkspaceDefault.setText( _resourceLoader.resource( "workspace-default-prompt" ) );
        // Checked by default to match _useWorkspaceDefaultValue being true.
        _useWorkspaceDefault.setSelection( true );
        _useWorkspaceDefault.setEnabled( _isConnected );
        _useWorkspaceDefault.addSelectionListener( new SelectionAdapter()
        {
            @Override
            public void widgetSelected( SelectionEvent e )
            {
                _useWorkspaceDefaultValue = _useWorkspaceDefault.getSelection();
                // disable default pane if user wants workspace levels
                _projectComboPane.setEnabled( !_useWorkspaceDefaultValue );
                _scmSelectionWidget.setEnabled( !_useWorkspaceDefaultValue );
            }
        } );
        GridData g = new GridData();
        g.horizontalSpan = 2;
        _useWorkspaceDefault.setLayoutData( g );

        try
        {
            // A connection failure while building the pane is ignored so the rest of the page
            // still builds.
            _projectComboPane.createControl( group );
        }
        catch( ConnectionException e )
        {
            // ignored
        }

        // An empty name selects project mode, which builds the path field; the override makes
        // every validate call from the widget's listeners update completion and the error message.
        _scmSelectionWidget = new ScmSelectionWidget( "" )
        {
            @Override
            public String validate()
            {
                String err = super.validate();
                setPageComplete( err == null );
                setErrorMessage( err );
                return err;
            }
        };
        Composite scmComposite = _scmSelectionWidget.createComposite( group );
        GridData g3 = new GridData();
        g3.grabExcessHorizontalSpace = true;
        g3.horizontalAlignment = GridData.FILL;
        g3.horizontalSpan = 2;
        scmComposite.setLayoutData( g3 );

        setControl( group );
    }

    /**
     * The pane and SCM combo follow the checkbox, not connectivity; for example, disconnected and
     * unchecked leaves both enabled with the no-connectivity message shown.
     */
    private void updateWidgets()
    {
        _useWorkspaceDefault.setEnabled( _isConnected );
        _projectComboPane.setEnabled( !_useWorkspaceDefault.getSelection() );
        setMessage( _isConnected ? null : NO_CONNECTIVITY_MESSAGE );
        _scmSelectionWidget.setEnabled( !_useWorkspaceDefault.getSelection() );
    }

    /**
     * In workspace mode it writes fixed values: project id -1, NO_SCM_INFO and an empty path.
     * Otherwise -1 stands for no default project, the store name may be NO_SCM_INFO or null, and
     * the path is "" when no store resolves.
     */
    public AquaLogicCommonConfig getAquaLogicProjectPreferences()
    {
        AquaLogicCommonConfig config = new AquaLogicCommonConfig();
        config.setUseProjectPreferences( !_useWorkspaceDefaultValue );

        if( _useWorkspaceDefaultValue )
        {
            config.setDefaultAlerProjectId( -1L );
            config.setArtifactStore( ScmSelectionWidget.NO_SCM_INFO );
            config.setScmProjectPath( "" );
        }
        else
        {
            Project alerProject = _projectComboPane.getDefaultProject();
            config.setDefaultAlerProjectId( alerProject == null ? -1L : alerProject.getID() );

            config.setArtifactStore( _scmSelectionWidget.getSelectedScm() );
            config.setScmProjectPath( _scmSelectionWidget.getProjectPath() );
        }

        return config;
    }

    /**
     * Requires createControl first; the text change reaches the widget's modify listener, which
     * revalidates the page.
     */
    public void projectNameSpecified( String projectName )
    {
        _scmSelectionWidget.setProjectPath( projectName );
    }
}
