/*
 * Edits the usage-detection settings in the shared preference store and the set of open projects
 * that carry the monitoring nature. createContents builds a master checkbox and a settings group.
 * The group's editors are enabled only while the master value is on; the JRE box also needs the
 * classpath box, and the two pattern fields need the file-pattern box. Property listeners keep
 * these rules in step as boxes change. performOk writes the editors back, saves the project list,
 * resets the project creation listener and refreshes decorations, but only while the connection
 * reports Connected.
 */
package com.renrevik.registry.eclipse.monitoring.preferences;

import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class RenrevikMonitoringPreferencePage extends PreferencePage implements	IWorkbenchPreferencePage {

	
	public RenrevikMonitoringPreferencePage() 
	{
		// Every field editor below is pointed at this same store through doGetPreferenceStore, so
		// values one editor stores are what the others' enable checks read.
		setPreferenceStore(doGetPreferenceStore());
	}

	protected Control createContents(Composite iParent) 
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(iParent, "oracle.eclipse.tools.oer.aler_workspace_usage_detection_preferences_context");
		
		// With Restore Defaults and Apply removed, values reach the store only through performOk,
		// either from OK or from the master box listener's performApply call.
		noDefaultAndApplyButton();
		
		mComposite = new Composite(iParent, SWT.LEFT);
		mComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		mEnableMonitoringField = new BooleanFieldEditor("aler.usage.detection",
												 Messages.getString("RenrevikMonitoringPreferencePage.0"), //$NON-NLS-1$
												 mComposite)
		{
			// Each editor overrides doLoad to register its default just before loading, so the
			// default exists even if no initializer set it. For the master key, the default
			// mirrors the current usage-detection flag in the shared preferences.
			public void doLoad()
			{
				doGetPreferenceStore().setDefault("aler.usage.detection", 
						OERPreferences.get().isUsageDetectionEnabled());
				super.doLoad();
			}
		};
		
		// Editors used outside a FieldEditorPreferencePage must be given their page and store by
		// hand and loaded explicitly; load() runs the doLoad override above.
		mEnableMonitoringField.setPreferencePage(this);
		mEnableMonitoringField.setPreferenceStore(doGetPreferenceStore());
		mEnableMonitoringField.load();
		
		Group lSettingsGroup = new Group(mComposite, SWT.LEFT);
		lSettingsGroup.setText(Messages.getString("RenrevikMonitoringPreferencePage.1")); //$NON-NLS-1$
		lSettingsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout lLayout = new GridLayout();
		lLayout.numColumns = 1;
		lSettingsGroup.setLayout(lLayout);
		mAddByDefaultField = new BooleanFieldEditor("monitorprojectdefault",
													Messages.getString("RenrevikMonitoringPreferencePage.2"), //$NON-NLS-1$
													lSettingsGroup)
		{
			public void doLoad()
			{
				doGetPreferenceStore().setDefault("monitorprojectdefault", true);
				super.doLoad();
			}
		};
		mAddByDefaultField.setPreferencePage(this);
		mAddByDefaultField.setPreferenceStore(doGetPreferenceStore());
		mAddByDefaultField.load();
		// Enable states at build time come from the stored master value, because the editors have
		// not been changed yet.
		mAddByDefaultField.setEnabled(doGetPreferenceStore().getBoolean("aler.usage.detection"), lSettingsGroup);

		mMonitorClasspath = new BooleanFieldEditor("monitorclasspath",
													Messages.getString("RenrevikMonitoringPreferencePage.8"), //$NON-NLS-1$
													lSettingsGroup)
		{
			public void doLoad()
			{
				doGetPreferenceStore().setDefault("monitorclasspath", true);
				super.doLoad();
			}
		};
		mMonitorClasspath.setPreferencePage(this);
		mMonitorClasspath.setPreferenceStore(doGetPreferenceStore());
		mMonitorClasspath.load();
		mMonitorClasspath.setEnabled(doGetPreferenceStore().getBoolean("aler.usage.detection"), lSettingsGroup);

		
		mMonitorJRE = new BooleanFieldEditor("monitorjre",
									Messages.getString("RenrevikMonitoringPreferencePage.3"), //$NON-NLS-1$
									lSettingsGroup)
		{
			public void doLoad()
			{
				doGetPreferenceStore().setDefault("monitorjre", false);
				super.doLoad();
			}
		};
		mMonitorJRE.setPreferencePage(this);
		mMonitorJRE.setPreferenceStore(doGetPreferenceStore());
		mMonitorJRE.load();
		// Needs both stored values true; for example, master true with classpath false leaves the
		// JRE box disabled.
		mMonitorJRE.setEnabled(doGetPreferenceStore().getBoolean("aler.usage.detection") && doGetPreferenceStore().getBoolean("monitorclasspath"), lSettingsGroup);
		// Recomputes the JRE box from the live editor values, not the store, whenever the
		// classpath box is toggled.
		IPropertyChangeListener lJRECheckboxListener = new IPropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent iEvent)
			{
				boolean lEnabled = mEnableMonitoringField.getBooleanValue() && mMonitorClasspath.getBooleanValue();
				mMonitorJRE.setEnabled(lEnabled, lSettingsGroup);
			}
		};
		// setPropertyChangeListener holds a single listener per editor, so setting it again would
		// replace this one.
		mMonitorClasspath.setPropertyChangeListener(lJRECheckboxListener);

		mCacheFingerprints = new BooleanFieldEditor("cachefingerprints",
													Messages.getString("RenrevikMonitoringPreferencePage.4"), //$NON-NLS-1$
													lSettingsGroup)
		{
			public void doLoad()
			{
				doGetPreferenceStore().setDefault("cachefingerprints", true);
				super.doLoad();
			}
		};
		mCacheFingerprints.setPreferencePage(this);
		mCacheFingerprints.setPreferenceStore(doGetPreferenceStore());
		mCacheFingerprints.load();
		mCacheFingerprints.setEnabled(doGetPreferenceStore().getBoolean("aler.usage.detection"), lSettingsGroup);
		
		mMonitorFilePatterns = new BooleanFieldEditor("monitorfilepatterns",
										 Messages.getString("RenrevikMonitoringPreferencePage.5"), //$NON-NLS-1$
										 lSettingsGroup)
		{
			public void doLoad()
			{
				doGetPreferenceStore().setDefault("monitorfilepatterns", false);
				super.doLoad();
			}
		};
		mMonitorFilePatterns.setPreferencePage(this);
		mMonitorFilePatterns.setPreferenceStore(doGetPreferenceStore());
		mMonitorFilePatterns.load();
		mMonitorFilePatterns.setEnabled(doGetPreferenceStore().getBoolean("aler.usage.detection"), lSettingsGroup);

		// The pattern editors get their own composite, and each setEnabled call for them must pass
		// this composite as their parent.
		final Composite lFilePatternComposite = new Composite(lSettingsGroup, SWT.LEFT);
		lFilePatternComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout lSubLayout = new GridLayout();
		lFilePatternComposite.setLayout(lSubLayout);
		IPropertyChangeListener lCheckboxListener = new IPropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent iEvent)
			{
				boolean lEnabled = mEnableMonitoringField.getBooleanValue() && mMonitorFilePatterns.getBooleanValue();
				mIncludePattern.setEnabled(lEnabled, lFilePatternComposite);
				mExcludePattern.setEnabled(lEnabled, lFilePatternComposite);
			}
		};
		// This listener is attached before the pattern editors exist; it reads those fields only
		// when fired, by which time they are set.
		mMonitorFilePatterns.setPropertyChangeListener(lCheckboxListener);
		mIncludePattern = new StringFieldEditor("includefilepattern",
										Messages.getString("RenrevikMonitoringPreferencePage.6"), //$NON-NLS-1$
										lFilePatternComposite)
		{
			public void doLoad()
			{
				// An empty default means no include pattern until the user types one.
				doGetPreferenceStore().setDefault("includefilepattern", ""); //$NON-NLS-1$
				super.doLoad();
			}
		};
		mIncludePattern.setPreferencePage(this);
		mIncludePattern.setPreferenceStore(doGetPreferenceStore());
		mIncludePattern.load();
		mIncludePattern.setEnabled(doGetPreferenceStore().getBoolean("aler.usage.detection") && doGetPreferenceStore().getBoolean("monitorfilepatterns"), lFilePatternComposite);
		mExcludePattern = new StringFieldEditor("excludefilepattern",
										Messages.getString("RenrevikMonitoringPreferencePage.7"), //$NON-NLS-1$
										lFilePatternComposite)
		{
			public void doLoad()
			{
				doGetPreferenceStore().setDefault("excludefilepattern", ""); //$NON-NLS-1$
				super.doLoad();
			}
		};
		mExcludePattern.setPreferencePage(this);
		mExcludePattern.setPreferenceStore(doGetPreferenceStore());
		mExcludePattern.load();
		mExcludePattern.setEnabled(doGetPreferenceStore().getBoolean("aler.usage.detection") && doGetPreferenceStore().getBoolean("monitorfilepatterns"), lFilePatternComposite);
		
		Label lDefaultProjectLabel = new Label(lSettingsGroup, SWT.NONE);
		lDefaultProjectLabel.setText(Messages.getString("RenrevikMonitoringPreferencePage.9")); //$NON-NLS-1$
		lDefaultProjectLabel.setAlignment(SWT.CENTER);
		mEclipseProjectViewer = new RenrevikEclipseProjectSelectViewer(lSettingsGroup);
		mEclipseProjectViewer.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The project list starts enabled or disabled according to the stored master value, like
		// the boxes in the group.
		mEclipseProjectViewer.setEnabled(doGetPreferenceStore().getBoolean("aler.usage.detection"));
		IPropertyChangeListener lListener = new IPropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent iEvent)
			{
				// performApply runs performOk. When connected, that stores every editor and saves
				// the project list's natures, so the getBoolean call next reads the new master
				// value.
				performApply();
				boolean lChecked = doGetPreferenceStore().getBoolean("aler.usage.detection");
				mEclipseProjectViewer.setEnabled(lChecked);
				mAddByDefaultField.setEnabled(lChecked, lSettingsGroup);
				mMonitorJRE.setEnabled(lChecked && mMonitorClasspath.getBooleanValue(), lSettingsGroup);
				mCacheFingerprints.setEnabled(lChecked, lSettingsGroup);
				mMonitorFilePatterns.setEnabled(lChecked, lSettingsGroup);
				mMonitorClasspath.setEnabled(lChecked, lSettingsGroup);
				// The pattern fields are recomputed from live editor values, so both the master
				// box and the file-pattern box must be checked.
				mIncludePattern.setEnabled(mEnableMonitoringField.getBooleanValue() && mMonitorFilePatterns.getBooleanValue(), lFilePatternComposite);
				mExcludePattern.setEnabled(mEnableMonitoringField.getBooleanValue() && mMonitorFilePatterns.getBooleanValue(), lFilePatternComposite);
			}
		};
		mEnableMonitoringField.setPropertyChangeListener(lListener);
		return mComposite;
	}

	protected void performDefaults() 
	{
		// loadDefault only shows each store default in its editor; nothing reaches the store until
		// performOk stores the editors.
		mEnableMonitoringField.loadDefault();
		mAddByDefaultField.loadDefault();
		mMonitorJRE.loadDefault();
		mMonitorFilePatterns.loadDefault();
		mIncludePattern.loadDefault();
		mExcludePattern.loadDefault();
		mMonitorClasspath.loadDefault();
		super.performDefaults();
	}

	public boolean performOk() 
	{
		ConnectionConfiguration lSetup = OERPreferences.get().getConnectionConfiguration();
		// When not Connected, returns true without storing anything, so the page still closes and
		// the edits are dropped.
		if(Connection.ConnectionStatus.Connected != lSetup.getConnectionStatus())
			return true;
		
		mEnableMonitoringField.store();
		mAddByDefaultField.store();
		mMonitorJRE.store();
		mCacheFingerprints.store();
		mMonitorFilePatterns.store();
		mIncludePattern.store();
		mExcludePattern.store();
		mMonitorClasspath.store();
		
		//deregister the project creation listener from the workspace while the viewer saves its model
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(Activator.getProjectCreationListener());
		// Applies checked and unchecked rows alike through the viewer's saveModel, while the
		// creation listener is detached.
		mEclipseProjectViewer.saveModel();

		//restore the listener only if new projects are to be monitored by default
		if(mAddByDefaultField.getBooleanValue())
			ResourcesPlugin.getWorkspace().addResourceChangeListener(Activator.getProjectCreationListener());
		else	
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(Activator.getProjectCreationListener());
		
		OERPreferences.get().save();

		OERPreferences.get().setUsageDetection(mEnableMonitoringField.getBooleanValue());

        // refresh the decorations
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run()
            {
                // The decorator id passed here must match the one the decorator is registered
                // under, or no labels are refreshed.
                Activator.getDefault().getWorkbench().getDecoratorManager().update("com.renrevik.registry.eclipse.monitoring.decorator");

            }
        });

		// This point is only reached when the status was Connected. The assert is skipped unless
		// assertions are enabled, so a null connection would show up as a NullPointerException on
		// the next line.
		Connection lConnection = lSetup.getConnection();
		assert lConnection != null;
		lConnection.resetDetectedConfigurationError();
		
		return super.performOk();
	}

	public void init(IWorkbench workbench) 
	{

		
	}
	
	/**
	 * The constructor and every editor use this one store; createContents also reads enable states
	 * back from it.
	 */
	protected IPreferenceStore doGetPreferenceStore()
	{
		return OERPreferences.get().getPreferenceStore();
		
	}

	@Override
	public void setVisible(boolean iShow) {
		// Runs on every show, not just the first, so the error message and master box track
		// connection changes made on other pages.
		super.setVisible(iShow);
	
		if (!iShow)
			return;

		setErrorMessage(null);
		
		String updatedErrorMsg = null;
		
		// A missing connection takes precedence; only when connected is a default project id of
		// zero or less reported.
		if (OERPreferences.get().getConnectionConfiguration().getConnectionStatus() != Connection.ConnectionStatus.Connected)
		{
			updatedErrorMsg = Messages.getString("no-connection-error-msg");
		}
		else if (OERPreferences.get().getWorkspaceDefaultAlerProject() <=0)
		{
			updatedErrorMsg = Messages.getString("no-default-project-selected");
		}
		
		// mComposite is null until createContents has run. Only the master box is toggled here;
		// the group's editors keep whatever state the listeners last gave them.
		if (mComposite != null)
		{
			mEnableMonitoringField.setEnabled(updatedErrorMsg == null, mComposite);
		}
		

		final String finalErrorMsg = updatedErrorMsg;
		
		// The message is captured in a final local and set later through asyncExec, after the
		// current event finishes.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
					setErrorMessage(finalErrorMsg);
			}
		});
		
	}

	/**
	 * All editors are created in createContents, and performDefaults and performOk dereference
	 * them without null checks.
	 */
	private BooleanFieldEditor mEnableMonitoringField;
	private BooleanFieldEditor mAddByDefaultField;
	private BooleanFieldEditor mMonitorJRE;
	private BooleanFieldEditor mCacheFingerprints;
	private BooleanFieldEditor mMonitorFilePatterns;
	private StringFieldEditor mIncludePattern;
	private StringFieldEditor mExcludePattern;
	private BooleanFieldEditor mMonitorClasspath;
	private RenrevikEclipseProjectSelectViewer mEclipseProjectViewer = null;
	private Composite mComposite;
}
