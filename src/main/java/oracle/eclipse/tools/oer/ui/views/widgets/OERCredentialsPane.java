/*
 * Builds an SWT form for editing repository connection settings and testing them. The form works
 * on its own ConnectionConfiguration, copied field by field from the stored preferences. The
 * constructor makes that copy, and getComposite then creates the widgets. Each field's listener
 * writes its text into the copy and calls validate, which reports the first error to the solicitor
 * and enables the test button only when no error is found. Pressing the test button hands the copy
 * to the preferences inside the solicitor's runnable context and reports success back to the
 * solicitor. getComposite must run before validate or resetToCurrent, because both use widgets it
 * creates.
 */
package oracle.eclipse.tools.oer.ui.views.widgets;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;

import oracle.eclipse.tools.common.ui.dialogs.DialogService;
import oracle.eclipse.tools.common.ui.dialogs.StatusDialog;
import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.common.util.StringUtil;
import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.api.RepositoryException;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The OERCredentialsPane edits OER registry credentials
 *
 */
public class OERCredentialsPane
{

  /**
   * Looks up every label, tooltip and error message shown by this pane by key, relative to this
   * class.
   */
  private static final ResourceLoader _resourceLoader =
    new ResourceLoader(OERCredentialsPane.class);
  /**
   * Created in getComposite. validate and the test handler enable and disable it, so validate
   * dereferences it and needs it to exist.
   */
  private Button _testConnectionButton;

  /**
   * Width hint in pixels shared by every text field and by the example URL label.
   */
  private static final int FIELD_WIDTH = 260;
  /**
   * Null when the last validate call found no error, otherwise the error status of the first check
   * that failed.
   */
  private IStatus _currentStatus;
  /**
   * Working copy edited by the widgets. getConnectionConfiguration returns it, and the test button
   * passes it to the preferences.
   */
  private ConnectionConfiguration _newConnection;
  /**
   * Supplies the runnable context for the connection test and is told of status changes, test
   * success and runnable completion.
   */
  private final IOERCredentialSolicitor _credentialSolicitor;
  /**
   * The host, user and password fields are kept as fields so resetToCurrent can rewrite their
   * text.
   */
  private Text host;
  private Text user;
  private Text password;
 

  /**
   * Construct the OERCredentialsPane
   * @param credentialSolicitor
   */
  public OERCredentialsPane(IOERCredentialSolicitor credentialSolicitor)
  {
    super();
    // The solicitor is used without a null check in validate and in the test handler, so it is
    // required here.
    if (credentialSolicitor == null)
      throw new IllegalArgumentException("The solicitor cannot be null");
    
    this._credentialSolicitor= credentialSolicitor;
    
    ConnectionConfiguration currentConfiguration =
      OERPreferences.get().getConnectionConfiguration();
    
    // A fresh object is filled from the stored settings, so edits made through this pane change
    // the copy and not the object the preferences returned.
    this._newConnection = new ConnectionConfiguration();

    this._newConnection.setUrl(currentConfiguration.getUrl());
    this._newConnection.setPassword(currentConfiguration.getPassword());
    this._newConnection.setUser(currentConfiguration.getUser());

    this._newConnection.setCMAEnabled(currentConfiguration.isCMAEnabled());
    this._newConnection.setSSOUsernameHeader(currentConfiguration.getSSOUsernameHeader());
  }
  
  /**
   * Returns the working copy itself, not a snapshot, so the caller sees every later edit made in
   * the widgets.
   */
  public ConnectionConfiguration getConnectionConfiguration()
  {
    return _newConnection;
  }
  
  /**
   * Lays out a one-column pane: a two-column credentials group with labels on the left and fields
   * on the right, then a test prompt and test button stacked below it.
   */
  public Composite getComposite(Composite parent)
  {
    Composite pane = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    layout.verticalSpacing = 12;
    pane.setLayout(layout);
    
    Group credentialsGroup = new Group(pane, SWT.NONE);
    credentialsGroup.setText(_resourceLoader.resource("credentials-group-label"));
    GridLayout gridLayout = new GridLayout(2, false);
    gridLayout.verticalSpacing = 12;
    credentialsGroup.setLayout(gridLayout);

    {
      Label label1 = new Label(credentialsGroup, SWT.NONE);
      label1.setText(_resourceLoader.resource("sever-prompt"));
      label1.setLayoutData(new GridData());
      host = new Text(credentialsGroup, SWT.BORDER);
      host.setToolTipText(_resourceLoader.resource("oer-host-tooltip"));
      GridData textGridData = new GridData();
      textGridData.grabExcessHorizontalSpace = true;
      textGridData.horizontalAlignment = GridData.FILL;
      textGridData.widthHint = FIELD_WIDTH;
      host.setLayoutData(textGridData);
      // SWT's Text.setText rejects null, so a missing value is shown as an empty field.
      String url = _newConnection.getUrl();
      if (url == null)
        url = "";
      host.setText(url);
      // The listener is attached only after the initial setText, so filling the field does not run
      // validate, which needs _testConnectionButton that is created further down.
      host.addModifyListener(new ModifyListener(){
        @Override
        public void modifyText(ModifyEvent e)
        {
          _newConnection.setUrl(host.getText());
          validate();
        }});
      
      // An empty label fills the left column so that the example URL appears under the host field.
      new Label(credentialsGroup, SWT.NONE);
      Label exampleLabel = new Label(credentialsGroup, SWT.NONE);
      exampleLabel.setText(_resourceLoader.resource("example-repository-url"));
      GridData textGridData2 = new GridData();
      textGridData2.grabExcessHorizontalSpace = true;
      textGridData2.horizontalAlignment = GridData.FILL;
      textGridData2.widthHint = FIELD_WIDTH;
      exampleLabel.setLayoutData(textGridData2);
      
      Label label2 = new Label(credentialsGroup, SWT.NONE);
      label2.setText(_resourceLoader.resource("user-prompt"));
      label2.setLayoutData(new GridData());
      user = new Text(credentialsGroup, SWT.BORDER);
      user.setToolTipText(_resourceLoader.resource("oer-user-tooltip"));
      GridData textGridData3 = new GridData();
      textGridData3.grabExcessHorizontalSpace = true;
      textGridData3.horizontalAlignment = GridData.FILL;
      textGridData3.widthHint = FIELD_WIDTH;
      user.setLayoutData(textGridData3);
      String userName = _newConnection.getUser();
      if (userName == null)
        userName = "";
      user.setText(userName);
      user.addModifyListener(new ModifyListener(){
        @Override
        public void modifyText(ModifyEvent e)
        {
          _newConnection.setUser(user.getText());
          validate();
        }});
      
      Label label3 = new Label(credentialsGroup, SWT.NONE);
      label3.setText(_resourceLoader.resource("password-prompt"));
      label3.setLayoutData(new GridData());
      password = new Text(credentialsGroup, SWT.BORDER | SWT.PASSWORD);
      password.setToolTipText(_resourceLoader.resource("oer-password-tooltip"));
      GridData textGridData4 = new GridData();
      textGridData4.grabExcessHorizontalSpace = true;
      textGridData4.horizontalAlignment = GridData.FILL;
      textGridData4.widthHint = FIELD_WIDTH;
      password.setLayoutData(textGridData4);
      String pw = _newConnection.getPassword();
      if (pw == null)
        pw = "";
      password.setText(pw);
      password.addModifyListener(new ModifyListener(){
        @Override
        public void modifyText(ModifyEvent e)
        {
          _newConnection.setPassword(password.getText());
          validate();
        }});
      
      // The check box spans both columns and starts with the working copy's container-managed
      // authentication flag.
      final Button useSSOButton = new Button(credentialsGroup, SWT.CHECK);
      GridData gridData = new GridData();

      gridData.horizontalSpan = 2;
      useSSOButton.setLayoutData(gridData);
      
      useSSOButton.setText(_resourceLoader.resource("use-container-managed-auth"));
      useSSOButton.setSelection(_newConnection.isCMAEnabled());
      
      // The header prompt, header field and second prompt start enabled only when
      // container-managed authentication is on.
      final Label sSOHeaderLabel = new Label (credentialsGroup, SWT.NONE);
      sSOHeaderLabel.setLayoutData(new GridData());
      sSOHeaderLabel.setText(_resourceLoader.resource("server-settings-container-auth-username-prompt"));
      sSOHeaderLabel.setToolTipText(_resourceLoader.resource("server-settings-container-auth-username-tooltip"));
      sSOHeaderLabel.setEnabled(_newConnection.isCMAEnabled());

      final Text sSOHeaderValue = new Text(credentialsGroup, SWT.BORDER);
      sSOHeaderValue.setToolTipText(_resourceLoader.resource("server-settings-container-auth-username-tooltip"));
      GridData textGridData5 = new GridData();
      textGridData5.grabExcessHorizontalSpace = true;
      textGridData5.horizontalAlignment = GridData.FILL;
      textGridData5.widthHint = FIELD_WIDTH;
      sSOHeaderValue.setLayoutData(textGridData5);
      
      // This label starts a new row and sits alone in the left column under the header prompt.
      final Label sSOHeaderLabel2 = new Label (credentialsGroup, SWT.NONE);
      sSOHeaderLabel2.setLayoutData(new GridData());
      sSOHeaderLabel2.setText(_resourceLoader.resource("server-settings-container-auth-username-prompt_add"));
      sSOHeaderLabel2.setToolTipText(_resourceLoader.resource("server-settings-container-auth-username-tooltip"));
      sSOHeaderLabel2.setEnabled(_newConnection.isCMAEnabled());

      String ssoUsernameHeader = _newConnection.getSSOUsernameHeader();
      if (ssoUsernameHeader == null)
        ssoUsernameHeader = "";
      sSOHeaderValue.setText(ssoUsernameHeader);
      sSOHeaderValue.setEnabled(_newConnection.isCMAEnabled());

      // Toggling the box stores the flag, enables or disables the three header widgets together,
      // and revalidates.
      useSSOButton.addSelectionListener(new SelectionListener(){

        @Override
        public void widgetSelected(SelectionEvent event)
        {
          boolean selection = useSSOButton.getSelection();
          _newConnection.setCMAEnabled(selection);
          sSOHeaderValue.setEnabled(selection);
          sSOHeaderLabel.setEnabled(selection);
          sSOHeaderLabel2.setEnabled(selection);
          
          validate();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent event)
        { 
        }});
      
      sSOHeaderValue.addModifyListener(new ModifyListener()
      {
        
        @Override
        public void modifyText(ModifyEvent event)
        {
          // The empty-string guard keeps the stored header non-null.
          String sso = sSOHeaderValue.getText();
          if (sso == null)
            sso = "";
          _newConnection.setSSOUsernameHeader(sso);
          validate();
        }
      });
    }
    

    // The prompt and button go into the outer pane, below the credentials group.
    Label testLabel = new Label (pane, SWT.NONE);
    testLabel.setText(_resourceLoader.resource("test-connection-prompt"));
    _testConnectionButton = new Button(pane, SWT.PUSH);
    _testConnectionButton.setText(_resourceLoader.resource("test-connection-button-label"));
    
    GridData buttonGridData = new GridData();

    _testConnectionButton.setLayoutData(buttonGridData);
    
    _testConnectionButton.addSelectionListener(new SelectionAdapter() 
    {
      public void widgetSelected(SelectionEvent event) 
      {        
        // A one-element array is used because the anonymous runnable cannot assign a local
        // variable. It records whether the update in the runnable succeeded.
        final boolean[] isTested =new boolean[1];
        isTested[0]=false;

        IRunnableContext irc = 
          _credentialSolicitor.getRunnableContext();
        
        // The assert is only checked when assertions are enabled. Otherwise a null context fails
        // at irc.run.
        assert irc != null;
        
        IRunnableWithProgress irwp = new IRunnableWithProgress()
        {
          @Override
          public void run(IProgressMonitor monitor) 
            throws InvocationTargetException, InterruptedException
          {  
            // UNKNOWN total work makes the progress indicator indeterminate.
            monitor.beginTask(_resourceLoader.resource("testing-connection-msg"),
              IProgressMonitor.UNKNOWN);
            
            try
            {
              // Handing the working copy to the preferences is the test. A RepositoryException
              // means it failed: the error dialog is shown, and isTested stays false, so the
              // solicitor is not told of success.
              OERPreferences.get().updateConnectionConfiguration(_newConnection);
              isTested[0]=true;
              _credentialSolicitor.connectionTested(true);
            }
            catch (RepositoryException ex)
            {
              DialogService.showErrorDialog(ex.getLocalizedMessage());              
            }
            
            monitor.done();
          }
        };
        
        try
        {
          // With fork false, the runnable runs in the calling UI thread, so the error dialog and
          // the solicitor callback inside it also run there. The second argument makes the
          // operation cancelable.
          irc.run(false, true, irwp);
        }
        catch (InvocationTargetException e1)
        {
          // Exceptions from the context are only logged; no dialog is shown for them.
          LogUtil.logException(Activator.getDefault(), e1);
        }
        catch (InterruptedException e2)
        {
          LogUtil.logException(Activator.getDefault(), e2);
        }
        
        // Called after every test run, whether it succeeded, failed or threw.
        _credentialSolicitor.runnableComplete();
        
        // After a successful test the button is disabled, and the next field edit re-enables it
        // through validate if the input is valid. After a failure it stays enabled so the user can
        // retry.
        _testConnectionButton.setEnabled(! isTested[0]);
      }
    });
    
    // The initial state uses isValid, which checks only that URL, user and password are non-empty,
    // and stays disabled when the working copy is already connected.
    _testConnectionButton.setEnabled
      (isValid() && _newConnection.getConnectionStatus() != 
        Connection.ConnectionStatus.Connected);

    return pane;
  }
  
  /**
   * Checks run in a fixed order and stop at the first failure: empty URL, trailing slash,
   * unparsable URL, empty user, empty password. For example, a URL ending in "/" with an empty
   * password reports only the trailing-slash error.
   */
  private void validate()
  {
    this._currentStatus = null;

    String url = _newConnection.getUrl();
    if (StringUtil.isEmpty(url))
    {
      _currentStatus = StatusDialog.makeErrorStatus(
        _resourceLoader.resource("server-required-error-msg"));
    }
    else if (url.endsWith("/"))
    {
      _currentStatus = StatusDialog.makeErrorStatus(
        _resourceLoader.resource("server-no-trailing-slash-error-msg"));
    }
    else
    {
      try
      {
        // The URL is built only to see whether it parses, and the object is discarded. A value
        // with no protocol, such as a bare host name, makes the constructor throw.
        new URL(url);
      }
      catch (MalformedURLException e)
      {
        this._currentStatus = StatusDialog.makeErrorStatus(
          _resourceLoader.resource("invalid-server-error-msg"));
      }

      // User and password are checked only once the URL has passed every check.
      if (this._currentStatus == null)
      {
        if (StringUtil.isEmpty(_newConnection.getUser()))
        {
          this._currentStatus = StatusDialog.makeErrorStatus(
            _resourceLoader.resource("user-required-error-msg"));
        }
        else if (StringUtil.isEmpty(_newConnection.getPassword()))
        {
          this._currentStatus = StatusDialog.makeErrorStatus(
            _resourceLoader.resource("password-required-error-msg"));
        }
      }
    }

    // The button is enabled exactly when no error was found. The solicitor receives the status,
    // which is null when the input is valid.
    this._testConnectionButton.setEnabled(this._currentStatus == null);
    _credentialSolicitor.statusUpdated(_currentStatus);
  }
  
  /**
   * Returns true when URL, user and password are all non-empty. Unlike validate, it does not check
   * URL format or a trailing slash.
   */
  public boolean isValid()
  {
      if (StringUtil.isEmpty(_newConnection.getUrl()))
    {
      return false;
    }
    else if (StringUtil.isEmpty(_newConnection.getUser()))
    {
      return false;
    }
    else if (StringUtil.isEmpty(_newConnection.getPassword()))
    {
      return false;
    }
    return true;
  }

  /**
   * Replaces the working copy with a new one that carries the stored authentication flag and
   * header. Setting the three fields fires their modify listeners, which copy the stored URL,
   * password and user into the new copy and rerun validate.
   */
  public void resetToCurrent()
  {
    ConnectionConfiguration currentConfiguration =
        OERPreferences.get().getConnectionConfiguration();
    
    this._newConnection = new ConnectionConfiguration();
    this._newConnection.setCMAEnabled(currentConfiguration.isCMAEnabled());
    this._newConnection.setSSOUsernameHeader(currentConfiguration.getSSOUsernameHeader());

    host.setText(currentConfiguration.getUrl());
    password.setText(currentConfiguration.getPassword());
    user.setText(currentConfiguration.getUser());    
  }
}
