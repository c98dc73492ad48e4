/*
 * Eclipse project property page that chooses between workspace-wide OER settings and per-project
 * settings: default registry project, SCM artifact store and SCM project path. createContents
 * builds the checkbox, a link to the workspace preference page, the project combo pane and the SCM
 * widget, then loads the project's AquaLogicCommonConfig. The widgets are filled only when the
 * workspace connection is Connected. updateWidgetsWithPrefs switches the widgets between
 * project-edit mode and a read-only workspace view. performOk copies the widget values into the
 * loaded config and persists it. The combo pane's connection callback enables or disables the
 * checkbox as the connection is lost or regained.
 */
package oracle.eclipse.tools.oer.ui.views.preferences;

import com.renrevik.registry.openapi.entity.Project;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.common.util.StringUtil;
import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.api.ConnectionException;
import oracle.eclipse.tools.oer.preferences.AlProjectPreferences;
import oracle.eclipse.tools.oer.preferences.AquaLogicCommonConfig;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.OERUtil;
import oracle.eclipse.tools.oer.ui.views.widgets.OERProjectComboPane;
import oracle.eclipse.tools.oer.ui.views.widgets.ScmSelectionWidget;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class ProjectPropertyPage extends PropertyPage
{
    /**
     * Supplies the page's translated strings by key, here "msg", the checkbox text and the link
     * text, each with no arguments.
     */
    private static final ResourceLoader _resourceLoader = new ResourceLoader(ProjectPropertyPage.class);

    /**
     * The color for a disabled hyperlink.
     */
    private static final Color DISABLED_HYPERLINK_COLOR = new Color(null, 0xac, 0xa8, 0x99);

    /**
     * Checked means the project's own settings apply. Its enabled state also records whether the
     * page loaded settings while connected, which performOk relies on.
     */
    private Button _useProjectSettings;
    private Hyperlink _changeWorkspaceSettingsLink;
    /**
     * Lists registry projects and reports connection changes through the two overrides. performOk
     * reads the chosen project back through getDefaultProject.
     */
    private OERProjectComboPane _projectComboPane = new OERProjectComboPane(true)
    {

        @Override
        protected void projectDefaultHasBeenUpdated(Project defaultProject)
        {
            // No action is required. The user needs to apply the page
            // for OERPreferences to be saved.
        }

        // A null config signals a lost connection; a non-null one means a connection is available
        // again.
        @Override
        protected void newConnectionEstablished(ConnectionConfiguration config)
        {
            // The null checks cover calls that arrive before createContents has assigned the
            // checkbox and SCM widget.
            if (config == null)
            {
                if (_useProjectSettings != null)
                {
                    _useProjectSettings.setEnabled(false);
                }
                if (_scmSelectionWidget != null)
                {
                    _scmSelectionWidget.setConnectionConfiguration(null);
                }
                OERUtil.showConnectionLostDialog();
            }
            else
            {
                _useProjectSettings.setEnabled(true);
                _scmSelectionWidget.setConnectionConfiguration(config);
                // After reconnecting, the stored project settings are re-applied so the widgets
                // match what was saved rather than stale values.
                updateWidgetsWithPrefs(_prefsConfig.useProjectPreferences());
            }
        }
    };

    private ScmSelectionWidget _scmSelectionWidget;
    /**
     * The project's stored settings, loaded in createContents, read by updateWidgetsWithPrefs, and
     * changed then saved by performOk.
     */
    private AquaLogicCommonConfig _prefsConfig;
    /**
     * The link colour captured right after createLink, used to restore the link when the checkbox
     * is cleared.
     */
    private Color _enabledHyperlinkColor;

    /**
     * The page element must be an IProject; the assert only fires when assertions are enabled,
     * otherwise a wrong element fails at the cast.
     */
    private IProject getProject()
    {
        IAdaptable lAdaptable = this.getElement();
        assert (lAdaptable instanceof IProject);
        return (IProject) lAdaptable;
    }

    /**
     * Provides the translated message.
     * 
     * @return The property page message.
     * @see org.eclipse.jface.preference.PreferencePage#getMessage()
     */
    public String getMessage()
    {
        return _resourceLoader.resource("msg", new Object[] {});
    }

    protected Control createContents(Composite pParent)
    {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(pParent,
                "oracle.eclipse.tools.oer.al_project_preferences_context");
        // Hides Restore Defaults and Apply, so changes are written only through OK via performOk.
        noDefaultAndApplyButton();

        Composite lComposite = new Composite(pParent, SWT.NONE);
        GridLayout lMainLayout = new GridLayout();
        lMainLayout.marginWidth = 0;
        // Checkbox in the left column, link in the right; the separator and SCM panel span both
        // columns.
        lMainLayout.numColumns = 2;
        lComposite.setLayout(lMainLayout);
        lComposite.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

        // Creates the "Use Project Settings" check box.
        _useProjectSettings = new Button(lComposite, SWT.CHECK);
        _useProjectSettings.setText(_resourceLoader.resource("use-project-props-button-text", new Object[] {}));
        GridData lUseGridData = new GridData();
        lUseGridData.horizontalSpan = 1;
        lUseGridData.horizontalAlignment = GridData.FILL;
        _useProjectSettings.setLayoutData(lUseGridData);
        SelectionListener listener = new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent pEvent)
            {
            }
            public void widgetSelected(SelectionEvent pEvent)
            {
                // Checking the box greys and disables the workspace link and loads the stored
                // project values; unchecking re-enables the link and shows the workspace SCM
                // read-only.
                boolean isChecked = _useProjectSettings.getSelection();
                _changeWorkspaceSettingsLink.setEnabled(!isChecked);
                _changeWorkspaceSettingsLink.setForeground(isChecked ? DISABLED_HYPERLINK_COLOR : _enabledHyperlinkColor);
                updateWidgetsWithPrefs(isChecked);
            }
        };
        _useProjectSettings.addSelectionListener(listener);

        // Create the "Configure Workspace Settings" link.
        _changeWorkspaceSettingsLink = createLink(lComposite);
        _changeWorkspaceSettingsLink.setText(_resourceLoader.resource("config-workspace-setting-link-text",
                new Object[] {}));
        GridData lLaunchGridData = new GridData(SWT.END, SWT.CENTER, false, false);
        _changeWorkspaceSettingsLink.setLayoutData(lLaunchGridData);
        // Must follow createLink, which applies the registry hyperlink colour this value records.
        _enabledHyperlinkColor = _changeWorkspaceSettingsLink.getForeground();

        Label separator = new Label(lComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        // A ConnectionException from the combo pane is ignored, so the rest of the page is still
        // built; the connection check below then decides the checkbox state.
        try
        {
            _projectComboPane.createControl(lComposite);

        }
        catch (ConnectionException lException)
        {
        }

        // Loaded before the connection check, because updateWidgetsWithPrefs reads it.
        _prefsConfig = AlProjectPreferences.getAlProjectPreferences(getProject());

        // Create SCM settings panel
        _scmSelectionWidget = new ScmSelectionWidget(getProject()) {
            @Override
            public String validate()
            {
                // Mirrors the widget's validation onto the page: a null error marks the page valid
                // and clears the message, and any text marks it invalid and shows it.
                String error = super.validate();
                setValid(error == null);
                setErrorMessage(error);
                return error;
            }
            
        };
        Composite lScmPanel = _scmSelectionWidget.createComposite(lComposite);
        GridData lScmLayout = new GridData();
        lScmLayout.grabExcessHorizontalSpace = true;
        lScmLayout.horizontalAlignment = GridData.FILL;
        lScmLayout.horizontalSpan = 2;
        lScmPanel.setLayoutData(lScmLayout);
        
        // When not connected, the widgets stay unfilled and the disabled checkbox tells performOk
        // to keep the stored settings.
        if (OERPreferences.get().getConnectionConfiguration().getConnectionStatus() == Connection.ConnectionStatus.Connected)
        {
            _useProjectSettings.setEnabled(true);
            updateWidgetsWithPrefs(_prefsConfig.useProjectPreferences());
        }
        else
        {
            _useProjectSettings.setEnabled(false);
        }

        return lComposite;
    }

    /**
     * Implementation of superclass method called when the user requests that their changes be
     * saved.
     */
    public boolean performOk()
    {
        assert (_prefsConfig != null);
        // While disconnected the page loaded nothing, so the stored settings are kept.
        if (!_useProjectSettings.getEnabled())
            return true;

        // The checkbox choice is saved first; the other fields are then either taken from the
        // widgets or reset.
        boolean useProjectPrefs = _useProjectSettings.getSelection();
        _prefsConfig.setUseProjectPreferences(useProjectPrefs);
        if (useProjectPrefs)
        {
            Project defaultProject = _projectComboPane.getDefaultProject();
            // No selected project is stored as -1.
            long projectID = defaultProject == null ? -1L : defaultProject.getID();
            _prefsConfig.setDefaultAlerProjectId(projectID);
            _prefsConfig.setArtifactStore(_scmSelectionWidget.getSelectedScm());
            _prefsConfig.setScmProjectPath(_scmSelectionWidget.getProjectPath());            
        }
        else
        {
            // Same reset values that the -1 above and the SCM widget's "<None>" store use for
            // "nothing chosen".
            _prefsConfig.setDefaultAlerProjectId(-1L);
            _prefsConfig.setArtifactStore(ScmSelectionWidget.NO_SCM_INFO);
            _prefsConfig.setScmProjectPath("");
        }

        // The save result is returned; a false return keeps the dialog open under the
        // PreferencePage contract.
        return AlProjectPreferences.setAlProjectPreferences(getProject(), _prefsConfig);
    }

    /**
     * True enables the combo pane and SCM widget and fills them from _prefsConfig. False disables
     * them and shows the workspace SCM spec instead. In both cases an empty stored SCM path falls
     * back to the project name; for example, a stored "" in project Foo displays "Foo".
     */
    private void updateWidgetsWithPrefs(boolean useProjectPreferences)
    {
        if (useProjectPreferences)
        {
            _useProjectSettings.setSelection(true);
            _changeWorkspaceSettingsLink.setEnabled(false);
            _changeWorkspaceSettingsLink.setForeground(DISABLED_HYPERLINK_COLOR);

            _projectComboPane.setEnabled(true);
            _projectComboPane.setDefaultProject(_prefsConfig.getDefaultAlerProjectId());
            _scmSelectionWidget.setEnabled(true);
            _scmSelectionWidget.setArtifactStore(_prefsConfig.getArtifactStore());
            String scmProjectPath = _prefsConfig.getScmProjectPath();
            _scmSelectionWidget.setProjectPath(StringUtil.isEmpty(scmProjectPath) ? getProject().getName()
                                                                                  : scmProjectPath);
        }
        else
        {
            _useProjectSettings.setSelection(false);
            _changeWorkspaceSettingsLink.setEnabled(true);
            _changeWorkspaceSettingsLink.setForeground(_enabledHyperlinkColor);

            _projectComboPane.setEnabled(false);
            // Shows the workspace-wide SCM spec from OERPreferences, not the project's stored
            // store, while project settings are off.
            _scmSelectionWidget.setArtifactStore(OERPreferences.get().getScmSpecName());
            _scmSelectionWidget.setEnabled(false);            
            String scmProjectPath = _prefsConfig.getScmProjectPath();
            _scmSelectionWidget.setProjectPath(StringUtil.isEmpty(scmProjectPath) ? getProject().getName()
                                                                                  : scmProjectPath);
        }
    }

    /**
     * Builds an underlined link in the registry hyperlink colour. Hovering switches it to the
     * active hyperlink colour and leaving switches it back. Activation opens the workspace OER
     * preference page.
     */
    private Hyperlink createLink(Composite parent)
    {
        Hyperlink link = new Hyperlink(parent, SWT.NONE);
        link.setUnderlined(true);
        link.setForeground(JFaceResources.getColorRegistry().get(JFacePreferences.HYPERLINK_COLOR));
        link.addHyperlinkListener(new HyperlinkAdapter()
        {

            /**
             * @see org.eclipse.ui.forms.events.HyperlinkAdapter#linkActivated(org.eclipse.ui.forms.events.HyperlinkEvent)
             */
            @Override
            public void linkActivated(HyperlinkEvent inEvent)
            {
                doLinkActivated((Hyperlink) inEvent.widget);
            }

            /**
             * @see org.eclipse.ui.forms.events.HyperlinkAdapter#linkEntered(org.eclipse.ui.forms.events.HyperlinkEvent)
             */
            @Override
            public void linkEntered(HyperlinkEvent inEvent)
            {
                ((Hyperlink) inEvent.widget).setForeground(JFaceResources.getColorRegistry().get(
                        JFacePreferences.ACTIVE_HYPERLINK_COLOR));
            }

            @Override
            public void linkExited(HyperlinkEvent inEvent)
            {
                (((Hyperlink) inEvent.widget)).setForeground(JFaceResources.getColorRegistry().get(
                        JFacePreferences.HYPERLINK_COLOR));
            }
        });

        return link;
    }

    private final void doLinkActivated(Hyperlink inLink)
    {
        // Opens the preference dialog on OERPreferencePage.PAGE_ID, parented to this page's shell.
        PreferenceDialog lPrefDialog = PreferencesUtil.createPreferenceDialogOn(getShell(),
                OERPreferencePage.PAGE_ID, null, null);
        lPrefDialog.open();
    }
}
