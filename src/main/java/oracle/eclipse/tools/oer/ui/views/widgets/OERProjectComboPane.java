/*
 * Lets a subclass add a project label, a read-only combo and, optionally, a connect button to a
 * caller's composite, so the user can pick a default repository project or none. The constructor
 * reads the stored connection. createControl builds the widgets and fills the combo from the
 * projects the connected repository returns, and the combo is enabled only while connected.
 * Subclasses learn of each project choice through projectDefaultHasBeenUpdated and of connection
 * changes through newConnectionEstablished, which receives null when a failed project fetch closes
 * the connection. createControl must run before setEnabled, setConnectionConfiguration or
 * setDefaultProject, since they all use the combo.
 */
package oracle.eclipse.tools.oer.ui.views.widgets;

import com.renrevik.registry.openapi.entity.Project;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.api.ConnectionException;
import oracle.eclipse.tools.oer.api.RepositoryException;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.ui.views.actions.OERConnectionAction;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Create a pane (label & combo) that allows the user to select a
 * default project or no default project  
 *
 */
public abstract class OERProjectComboPane
{

  public final static ResourceLoader _resourceLoader = 
    new ResourceLoader(OERProjectComboPane.class);
  
  /**
   * Text of the combo's first entry, meaning no default project. The selection handler compares
   * selected names against this text.
   */
  private static final String NO_ALER_DEFAULT_PROJECT =
    _resourceLoader.resource("no-project-text");
  private ConnectionConfiguration _connectionConfiguration = null;
  private CCombo _alerProjectCombo;
  private Project _defaultProject = null;
  /**
   * Projects from the last successful fetch, or null if none has succeeded. The selection handler
   * maps names back to these objects.
   */
  private Project[] _alerProjects=null;
  private Button _newConnectionButton=null;
  private final boolean _requiresConnectButton;
  private boolean _isConnected=false;
  /**
   * Id requested through setDefaultProject, with -1 meaning none. It is reapplied every time the
   * combo is refilled.
   */
  private long _defaultAlerProjectId=-1;


  /**
   * Construct the pane
   * 
   * @param requiresConnectButton true if this pane needs to accommodate 
   *  a "connect to repository" button
   */
  public OERProjectComboPane(boolean requiresConnectButton)
  {
    _connectionConfiguration  = OERPreferences.get().getConnectionConfiguration();
    assert _connectionConfiguration != null;
    
    // The connect button and the combo's enabled state both follow this flag.
    _isConnected = 
      _connectionConfiguration.getConnectionStatus() == Connection.ConnectionStatus.Connected;
    
    _requiresConnectButton = requiresConnectButton;
  }


  /**
   * Adds a label spanning two columns on its own row, then the combo spanning two columns below
   * it. If connect is required, a two-column button follows. The combo is then filled.
   */
  public void createControl(Composite parent) throws ConnectionException
  {
    Label projectLabel = new Label(parent, SWT.NONE);
    projectLabel.setLayoutData(new GridData());
    String text = _resourceLoader.resource("rep-project-label");
    projectLabel.setText(text);
    projectLabel.setToolTipText(_resourceLoader.resource("rep-project-tooltip"));
    
    // This layout data belongs to the combo, while the label gets its own two-column data below.
    GridData projGridData = new GridData();
    projGridData.grabExcessHorizontalSpace = true;
    projGridData.horizontalAlignment = GridData.FILL;
    projGridData.widthHint = FIELD_WIDTH;
    projGridData.horizontalSpan = 2;
    projGridData.heightHint=15;

    projectLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    
    _alerProjectCombo = new CCombo(parent, SWT.FLAT | SWT.BORDER| SWT.READ_ONLY | SWT.SINGLE);
    _alerProjectCombo.setToolTipText(_resourceLoader.resource("rep-project-tooltip"));
    _alerProjectCombo.setLayoutData(projGridData);
    _alerProjectCombo.addSelectionListener(new SelectionAdapter(){

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        _defaultProject = null;
        // The combo is read-only, so the selected text is always one of its items.
        String selectedProjectName = _alerProjectCombo.getItem(_alerProjectCombo.getSelectionIndex());
        if (!selectedProjectName.equals(NO_ALER_DEFAULT_PROJECT))
        {
          // find the matching Project object
          assert _alerProjects != null;
          // Names are matched by equality and the first match wins, so two projects with the same
          // name both resolve to the earlier one.
          for (Project project: _alerProjects)
          {
            if (project.getName().equals(selectedProjectName))
            {
              _defaultProject = project;
              break;
            }
          }
          assert _defaultProject != null
            : "Expected to find an aler project named: " + selectedProjectName;
        }
        
        // notify the client that the default project has changed
        projectDefaultHasBeenUpdated(_defaultProject);
      }
      
    });
    
    if (_requiresConnectButton)
    {
      _newConnectionButton = new Button(parent, SWT.PUSH);
      _newConnectionButton.setText(_resourceLoader.resource("connect-to-repository-text"));
      GridData buttonGridData = new GridData();
      buttonGridData.horizontalSpan = 2;
      
      _newConnectionButton.setLayoutData(buttonGridData);
      
      _newConnectionButton.addSelectionListener(new SelectionAdapter() 
      {
        public void widgetSelected(SelectionEvent event) 
        {        
          // Runs the connection action and then applies whatever configuration it produced.
          // setConnectionConfiguration ignores a null result.
          OERConnectionAction ca = new OERConnectionAction();
          ca.run();
          try
          {
            setConnectionConfiguration(ca.getNewConnectionConfiguration());
          }
          catch (ConnectionException e)
          {
            LogUtil.logException(Activator.getDefault(), e);
          }
        }
      });
    }
    
    // now that everything is created, update the project list
    updateAlerProjectCombo();

    // disable the combo box if we are not connected
    setEnabled(_isConnected);
    // The connect button is offered only while there is no connection.
    if (_requiresConnectButton)
      _newConnectionButton.setEnabled(!_isConnected);
  }
  
  public void setEnabled(boolean isEnabled)
  {
    _alerProjectCombo.setEnabled(isEnabled);
  }
  
  /**
   * Rebuilds the combo with the placeholder at index 0 followed by the user's projects when
   * connected. It leaves _defaultProject null unless a pending id is reapplied.
   */
  private void updateAlerProjectCombo() throws ConnectionException
  {
    _defaultProject = null;
    _alerProjectCombo.removeAll();

    _alerProjectCombo.add(NO_ALER_DEFAULT_PROJECT);
    if (_connectionConfiguration != null &&
           _connectionConfiguration.getConnectionStatus() == 
             Connection.ConnectionStatus.Connected)
    {
      try
      {
        // Project names are added in the order the repository returns them, so index i+1 in the
        // combo holds _alerProjects[i].
        _alerProjects = _connectionConfiguration.getConnection().getOERInterface().getUserProjects();
        for (Project project : _alerProjects)
        {
          _alerProjectCombo.add(project.getName());
        }
        
        // A pending id is reapplied by setDefaultProject, which makes its own selection, so the
        // return skips the placeholder selection below.
        if (_defaultAlerProjectId != -1)
        {
          setDefaultProject(_defaultAlerProjectId);
          return;
        }
        
      }
      catch (RepositoryException e)
      {
        // On a fetch failure, the connection is closed, the stored configuration is reloaded, the
        // pane is marked disconnected, the subclass is notified with null, and the error is logged
        // and rethrown as a ConnectionException with the original cause.
        OERPreferences.get().closeOERConnection();
        _connectionConfiguration = OERPreferences.get().getConnectionConfiguration();

        _isConnected = false;

        newConnectionEstablished(null);
        LogUtil.logException(Activator.getDefault(), e);
        ConnectionException ce = new ConnectionException();
        ce.initCause(e);
        throw ce;
      }
    }
    _alerProjectCombo.select(0);
  }
  
  public void setConnectionConfiguration(
    ConnectionConfiguration connectionConfiguration) 
  throws ConnectionException
  {
    // A null configuration leaves the current connection and combo unchanged.
    if (connectionConfiguration == null)
      return;
      
    this._connectionConfiguration  = connectionConfiguration;
    _isConnected = _connectionConfiguration.getConnectionStatus() == Connection.ConnectionStatus.Connected;
    // The subclass hears of the connection before the combo is refilled from it.
    if (_isConnected)
      newConnectionEstablished(_connectionConfiguration);
    updateAlerProjectCombo();
    if (_newConnectionButton != null)
      _newConnectionButton.setEnabled(!_isConnected);
  }
 
  /**
   * Return the current default project
   * @return the default project for this UI
   */
  public Project getDefaultProject()
  {
    return _defaultProject;
  }

  /**
   * Programmatically set the default project
   * @param defaultProjId the id of the default project
   */
  public void setDefaultProject(long defaultProjId)
  {
    // The id is stored before the lookup, so a later refill can still apply it if no projects are
    // loaded yet.
    this._defaultAlerProjectId = defaultProjId;
    if (_alerProjects != null)
    {
      for (Project proj: _alerProjects)
      {
        // The project is matched by id, but its combo row is found by name. With duplicate names
        // this selects the first row carrying that name.
        if (proj.getID() == _defaultAlerProjectId)
        {
          int index = _alerProjectCombo.indexOf(proj.getName());
          assert index != -1;
          _alerProjectCombo.select(index);
          _defaultProject = proj;
          return;
        }
      }
    }
    
    // When no loaded project has the id, the placeholder is selected and there is no default
    // project.
    _alerProjectCombo.select(0);
    _defaultProject=null;
  }
  
  /**
   * Override to be notified when the user selects a different default project.
   */
  protected abstract void projectDefaultHasBeenUpdated(Project project);
  
  /**
   * Override to be notified that a new connection has been established
   * 
   * @param connectionConfiguration - a null means the connection has just 
   *        been reset
   */
  protected abstract void newConnectionEstablished(
    ConnectionConfiguration connectionConfiguration);
  
  /**
   * This is the width hint of the project combo.
   */
  public static final int FIELD_WIDTH = 110;

}
