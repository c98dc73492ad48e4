/*
 * Wizard page where the user picks a default project, chooses whether usage detection is on, and
 * selects an SCM. The constructor sets up the project combo pane and overrides two of its
 * callbacks. createControl lays out the combo, a checkbox and the SCM widget in a two-column grid.
 * setConnectionConfiguration passes a connection to the combo and the SCM widget, selects the
 * stored default project and resets the checkbox. It must run after createControl, because the
 * checkbox and the SCM widget are only created there, and the getters then read the user's
 * choices.
 */
package oracle.eclipse.tools.oer.ui.views.wizards;

import com.renrevik.registry.openapi.entity.Project;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.api.ConnectionException;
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
import org.eclipse.ui.PlatformUI;

public class OERUsageTrackingWizardPage extends WizardPage
{
    
    private final static ResourceLoader _resourceLoader = 
            new ResourceLoader(OERUsageTrackingWizardPage.class );
    
    private Button _enableUsageDetectionCheckbox;
    
    /**
     * Starts false and is changed either by the checkbox listener or by updateUsageTrackingWidget;
     * isUsageDetectionEnabled returns it.
     */
    private boolean _enableUsageDetection = false;
    private OERProjectComboPane _projectComboPane;
    private ScmSelectionWidget _scmSelectionWidget;
    


    public OERUsageTrackingWizardPage()
    {
        super( OERUsageTrackingWizardPage.class.getName() ) ;
        setTitle(_resourceLoader.resource( "title" ) );
        String desc = _resourceLoader.resource( "desc" );
        setDescription(desc);
        setMessage(desc);

      _projectComboPane = new OERProjectComboPane( false )
        {
          
          @Override
          protected void projectDefaultHasBeenUpdated( Project project )
          {
              // A null project maps to -1, which fails the id > 0 test in
              // updateUsageTrackingWidget, so the checkbox is cleared and disabled.
              updateUsageTrackingWidget( project != null ? project.getID() : -1 );

          }
          
          @Override
          protected void newConnectionEstablished
            ( final ConnectionConfiguration connConfig )
        {
              // A null configuration is treated as a lost connection: the SCM widget is cleared
              // and a dialog is shown.
              if( connConfig == null )
              {
                  // The SCM widget only exists once createControl has run, so this callback may
                  // fire before it is built.
                  if( _scmSelectionWidget != null )
                  {
                      _scmSelectionWidget.setConnectionConfiguration(null);
                  }
                OERUtil.showConnectionLostDialog();
              }
        }
        
        } ;
        
        
        setImageDescriptor(Activator.Images.SETTING_PREF_WIZARD_ICON.getImageDescriptor());
    }



    @Override
    public void createControl( Composite parent )
    {
        
        PlatformUI.getWorkbench().getHelpSystem().setHelp( 
                parent, "oracle.eclipse.tools.oer.aler_workspace_default_info_page_context");

        Composite rootPane = new Composite(parent, SWT.NONE); 
        GridLayout panelLayout = new GridLayout(2, false);
        panelLayout.verticalSpacing = 12;
        rootPane.setLayout(panelLayout);
        
        try
        {
            _projectComboPane.createControl(rootPane);
        }
        catch( ConnectionException e )
        {
            // createControl cannot declare the checked ConnectionException, so it is rethrown
            // unchecked and page creation fails.
            throw new RuntimeException(e);
        }
        
        _projectComboPane.setEnabled(true);
        
        _enableUsageDetectionCheckbox  = new Button(rootPane, SWT.CHECK);
        _enableUsageDetectionCheckbox.setText
            ( _resourceLoader.resource("usage-detection-prompt"));
        GridData gd = new GridData();

        // Spans both columns of the two-column grid, so the checkbox gets its own row below the
        // combo pane.
        gd.horizontalSpan = 2;
        _enableUsageDetectionCheckbox.setLayoutData( gd );
        
        _enableUsageDetectionCheckbox.addSelectionListener
        ( new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent event )
            {
                // Keeps the stored flag in step with user toggles; updateUsageTrackingWidget
                // overwrites it whenever the default project changes.
                _enableUsageDetection = _enableUsageDetectionCheckbox.getSelection();
            }

        });
        
        
        _scmSelectionWidget = new ScmSelectionWidget();
        Composite scmSelectionPane =_scmSelectionWidget.createComposite(rootPane);

        GridData gd2 = new GridData();
        gd2.horizontalSpan = 2;
        gd2.grabExcessHorizontalSpace = true;
        gd2.horizontalAlignment = SWT.FILL;
        scmSelectionPane.setLayoutData( gd2 );
        
        setControl(rootPane);

    }
    
    private void updateUsageTrackingWidget(long defaultProjectId)
    {
        // Only a positive project id can turn detection on, and then only if the preference allows
        // it. For example, an id of 42 with the preference on checks and enables the box, while an
        // id of 0 or -1 unchecks and disables it.
        _enableUsageDetection = defaultProjectId > 0 && OERPreferences.get().isUsageDetectionEnabled() ;
        _enableUsageDetectionCheckbox.setSelection( _enableUsageDetection );
        _enableUsageDetectionCheckbox.setEnabled( defaultProjectId > 0 );

    }
    
    public void setConnectionConfiguration( ConnectionConfiguration connConfig )
    {

        try
        {
            // A connection failure here is ignored, so the default project, the checkbox and the
            // SCM widget are still updated below.
            _projectComboPane.setConnectionConfiguration(connConfig);
        }
        catch( ConnectionException e )
        {
        }
        
      //Set the preferred project to be selected by default in the combo
        long defaultWorkspaceProjectId = 
                OERPreferences.get().getWorkspaceDefaultAlerProject();
        
        // The same id drives the checkbox below, so the combo selection and the checkbox state
        // start out consistent.
        _projectComboPane.setDefaultProject( defaultWorkspaceProjectId ) ;
        updateUsageTrackingWidget( defaultWorkspaceProjectId );
        
        _scmSelectionWidget.setConnectionConfiguration( connConfig );
        
    }
    
    /**
     * Whether the user wants usage detection enabled for the workspace.
     */
    public boolean isUsageDetectionEnabled()
    {
        // Holds the last checkbox toggle or, if the default project changed after that, the value
        // updateUsageTrackingWidget computed.
        return _enableUsageDetection;
    }
    
 
    public Project getDefaultProject()
    {
        return _projectComboPane.getDefaultProject();
    }
    
    public String getSelectedScm()
    {
        return _scmSelectionWidget.getSelectedScm();
    }


}
