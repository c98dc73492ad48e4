/*
 * Supplies the defaults for the plug-in's workspace preference keys in the store held by
 * OERPreferences, which apply wherever no value has been set. It also reads and writes the shown
 * result columns as one comma-separated string under SHOWN_COLUMNS. A single shared instance comes
 * from getInstance; OERResultsColumns reads the labels through it when built and writes them back
 * in saveChanges.
 */
package oracle.eclipse.tools.oer.preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Gives every preference of the plug-in its default, and keeps the list of result columns shown.
 */
public class OERPreferenceInitializer extends AbstractPreferenceInitializer
{
    /** The labels of the shown result columns, in order, separated by commas. */
    static final String SHOWN_COLUMNS = "oer.results.shown.columns";

    /**
     * This evaluates to "Name,Version,Status", so a fresh workspace shows those three columns in
     * that order.
     */
    private static final String DEFAULT_SHOWN_COLUMNS = OERResultsColumns.ASSET_NAME_COLUMN + ","
            + OERResultsColumns.ASSET_VERSION_COLUMN + "," + OERResultsColumns.STATUS_COLUMN;

    private static OERPreferenceInitializer _instance;

    /**
     * Synchronized so that two first calls on different threads cannot each create an instance.
     */
    public static synchronized OERPreferenceInitializer getInstance()
    {
        if (_instance == null)
        {
            _instance = new OERPreferenceInitializer();
        }
        return _instance;
    }

    @Override
    public void initializeDefaultPreferences()
    {
        IPreferenceStore store = OERPreferences.get().getPreferenceStore();
        store.setDefault(OERPreferences.USAGE_DETECTION, false);
        store.setDefault("monitorprojectdefault", true);
        store.setDefault("monitorclasspath", true);
        store.setDefault("monitorjre", false);
        store.setDefault("cachefingerprints", true);
        store.setDefault("monitorfilepatterns", false);
        store.setDefault("includefilepattern", "");
        store.setDefault("excludefilepattern", "");
        store.setDefault(OERPreferences.URL, "");
        store.setDefault(OERPreferences.USER, "");
        store.setDefault(OERPreferences.PASSWORD, "");
        store.setDefault(OERPreferences.CMA_ENABLED, false);
        store.setDefault(OERPreferences.SSO_HEADER, "");
        // The -1 default matches what setWorkspaceDefaultAlerProject stores for a null project, so
        // both read as no project.
        store.setDefault(OERPreferences.DEFAULT_PROJECT, -1L);
        store.setDefault(OERPreferences.SCM_NAME, "");
        store.setDefault(OERPreferences.DOWNLOAD_FOLDER, "");
        store.setDefault(OERPreferences.DOWNLOAD_SUBSCRIBE, false);
        store.setDefault(OERPreferences.DOWNLOAD_TYPES, "");
        store.setDefault(SHOWN_COLUMNS, DEFAULT_SHOWN_COLUMNS);
    }

    /**
     * @return the labels of the shown result columns, read from the preferences on every call
     */
    public List<String> getShownColumnLabels()
    {
        String labels = OERPreferences.get().getPreferenceStore().getString(SHOWN_COLUMNS);
        // The split result is copied into an ArrayList because Arrays.asList returns a fixed-size
        // list. For example "Name,Type" gives two labels, while an empty string gives one empty
        // label rather than none.
        return new ArrayList<String>(Arrays.asList(labels.split(",")));
    }

    void setShownColumnLabels(List<String> labels)
    {
        // The labels are joined back with commas, so ["Name", "Type"] is stored as "Name,Type".
        // Saving straight after means the change lasts even if the workbench ends.
        OERPreferences.get().getPreferenceStore().setValue(SHOWN_COLUMNS, String.join(",", labels));
        OERPreferences.get().save();
    }
}
