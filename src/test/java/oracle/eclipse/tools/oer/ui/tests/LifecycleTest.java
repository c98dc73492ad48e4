/*
 * Checks that the plug-in bundle starts with its default-scope preference values and that
 * connecting writes the connection URL and user into the workspace preference file. It also checks
 * that download metadata, default project, SCM name, usage detection and result columns set
 * through the preference API read back from the API and, for some keys, from the file on disk.
 * saved reloads the plug-in's .prefs file on every call, so each assertion sees what has been
 * written by then, and column picks one column from a list by name. The second test records the
 * default project first and restores the download metadata, default project, SCM name and shown
 * columns in its finally block.
 */
package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.eclipse.tools.oer.preferences.OERPreferenceInitializer;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.preferences.OERResultsColumns;
import oracle.eclipse.tools.oer.preferences.OERResultsColumns.OERResultColumn;
import oracle.eclipse.tools.oer.ui.Activator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.junit.Test;
import org.osgi.framework.Bundle;

/** Job 21 (plug-in lifecycle and preference defaults) and the preferences read back after saving. */
public class LifecycleTest
{
    /** The workspace preferences of the plug-in as saved on disk. */
    static Properties saved() throws Exception
    {
        // Instance-scope preferences are stored under the state location of the core runtime
        // bundle, in a .settings file named after the plug-in id. A missing file throws and fails
        // the test.
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(Platform.getStateLocation(Platform.getBundle("org.eclipse.core.runtime"))
            .append(".settings/" + Activator.PLUGIN_ID + ".prefs").toFile()))
        {
            // Keys never written come back null from getProperty, so an unsaved value fails the
            // equality checks below.
            p.load(in);
        }
        return p;
    }

    static OERResultColumn column(List<OERResultColumn> columns, String name)
    {
        // findFirst().get() throws when no column has the name, so a missing column fails the test
        // here instead of passing null on to add, move or remove.
        return columns.stream().filter(c -> c.getName().equals(name)).findFirst().get();
    }

    @Test
    public void pluginStartsWithItsDefaultsAndPersistsTheConnection() throws Exception
    {
        Bundle bundle = Platform.getBundle(Activator.PLUGIN_ID);
        // The bundle must already be ACTIVE, and Activator.getDefault must be the activator of
        // that same bundle.
        assertEquals(Bundle.ACTIVE, bundle.getState());
        assertSame(bundle, Activator.getDefault().getBundle());
        IEclipsePreferences defaults = DefaultScope.INSTANCE.getNode(Activator.PLUGIN_ID);
        Map<String, String> expected = Map.of("monitorprojectdefault", "true", "monitorclasspath", "true", "monitorjre", "false",
            "cachefingerprints", "true", "monitorfilepatterns", "false", "includefilepattern", "", "excludefilepattern", "");
        // get with a null fallback returns null for a key that has no registered default, and the
        // key is the assertion message, so a missing initializer entry names itself.
        expected.forEach((key, value) -> assertEquals(key, value, defaults.get(key, null)));
        Bot.connect("alice");
        Properties saved = saved();
        assertEquals(Bot.URL, saved.getProperty("oer.connection.url"));
        assertEquals("alice", saved.getProperty("oer.connection.user"));
        Bot.connect("admin");
        // saved is read again instead of reusing the earlier Properties, which is what shows that
        // the second connect overwrote the stored user.
        assertEquals("admin", saved().getProperty("oer.connection.user"));
    }

    @Test
    public void preferencesAreSavedAndReadBack() throws Exception
    {
        OERPreferences prefs = OERPreferences.get();
        // Kept so the finally block can put back the default project this test changes.
        long project = prefs.getWorkspaceDefaultAlerProject();
        try
        {
            OERPreferences.OERDownloadMetadata metadata = prefs.getDownloadMetadata();
            metadata.setDownloadFolder("/tmp/oer-downloads");
            metadata.setSubscribeToAssets(true);
            prefs.setDownloadMetadata(metadata);
            // The metadata is fetched again after setting it, so the assertions check what the
            // preferences return and not only the edited object.
            metadata = prefs.getDownloadMetadata();
            assertEquals("/tmp/oer-downloads", metadata.getDownloadFolder());
            assertTrue(metadata.isSubscribeToAssets());
            assertEquals(0, metadata.getDesiredTypes().length);

            prefs.setWorkspaceDefaultAlerProject(12L);
            assertEquals(12L, prefs.getWorkspaceDefaultAlerProject());
            // The cast picks the overload that takes a project, and a null project must leave a
            // non-positive id.
            prefs.setWorkspaceDefaultAlerProject((com.renrevik.registry.openapi.entity.Project) null);
            assertTrue(prefs.getWorkspaceDefaultAlerProject() <= 0);
            prefs.setScmSpecName("Source Store");
            assertEquals("Source Store", prefs.getScmSpecName());
            assertEquals("Source Store", saved().getProperty("oer.scm.name"));

            // the usage detection page makes the current state this key's default while it is open
            prefs.getPreferenceStore().setDefault("aler.usage.detection", true);
            // true now equals the key's default, yet the file must still hold "true", so
            // setUsageDetection has to write the value even when it matches the default.
            prefs.setUsageDetection(true);
            assertEquals("true", saved().getProperty("aler.usage.detection"));
            prefs.setUsageDetection(false);
            assertFalse(prefs.isUsageDetectionEnabled());
            // The default goes back to false so the temporary default does not outlast this check.
            prefs.getPreferenceStore().setDefault("aler.usage.detection", false);

            OERResultsColumns columns = new OERResultsColumns();
            List<OERResultColumn> shown = columns.getShownColumns();
            columns.addColumn(column(columns.getAvailableColumns(), OERResultsColumns.TYPE_COLUMN));
            // column searches shown for the Type column just after addColumn, so the list returned
            // by getShownColumns must reflect later add, remove and move calls.
            columns.moveUpColumn(column(shown, OERResultsColumns.TYPE_COLUMN));
            columns.removeColumn(column(shown, OERResultsColumns.ASSET_VERSION_COLUMN));
            columns.removeColumn(column(shown, OERResultsColumns.ASSET_NAME_COLUMN));
            columns.moveUpColumn(column(shown, OERResultsColumns.TYPE_COLUMN));
            columns.moveDownColumn(column(shown, OERResultsColumns.STATUS_COLUMN));
            columns.saveChanges();
            assertEquals(List.of("Name", "Type", "Status"), OERPreferenceInitializer.getInstance().getShownColumnLabels());
            // A fresh OERResultsColumns loads from the saved preferences, and a column that is now
            // shown must no longer be offered as available.
            assertFalse(new OERResultsColumns().getAvailableColumns().stream().anyMatch(c -> c.getName().equals("Type")));
        }
        finally
        {
            prefs.setDownloadMetadata(new OERPreferences.OERDownloadMetadata());
            prefs.setWorkspaceDefaultAlerProject(project);
            prefs.setScmSpecName(null);
            // Resetting the shown-columns key to its default undoes saveChanges for later tests.
            prefs.getPreferenceStore().setToDefault("oer.results.shown.columns");
        }
    }
}
