/*
 * Copies one project's four repository settings between the project-scope preference node of the
 * plug-in and an AquaLogicCommonConfig. No state is held; each call fetches the node anew through
 * getNode. Reading starts from a fresh config, so any key the project has never stored keeps that
 * config's default. Writing puts all four keys and then flushes, reporting through its result
 * whether the store accepted them.
 */
package oracle.eclipse.tools.oer.preferences;

import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Reads and writes a project's repository settings, which are kept with the project (in its
 * .settings folder).
 */
public class AlProjectPreferences
{
    private static final String USE_PROJECT_PREFERENCES = "use.project.preferences";

    private static final String DEFAULT_PROJECT_ID = "default.project.id";

    private static final String ARTIFACT_STORE = "artifact.store";

    private static final String SCM_PROJECT_PATH = "scm.project.path";

    private AlProjectPreferences()
    {
    }

    private static IEclipsePreferences getNode(IProject project)
    {
        return new ProjectScope(project).getNode(Activator.PLUGIN_ID);
    }

    /**
     * @return the project's settings; never null
     */
    public static AquaLogicCommonConfig getAlProjectPreferences(IProject project)
    {
        IEclipsePreferences node = getNode(project);
        AquaLogicCommonConfig config = new AquaLogicCommonConfig();
        // Each lookup falls back to the fresh config's own value, so a project with no stored
        // settings gets false, an ID of -1, the store "<None>" and an empty path.
        config.setUseProjectPreferences(node.getBoolean(USE_PROJECT_PREFERENCES, config.useProjectPreferences()));
        config.setDefaultAlerProjectId(node.getLong(DEFAULT_PROJECT_ID, config.getDefaultAlerProjectId()));
        config.setArtifactStore(node.get(ARTIFACT_STORE, config.getArtifactStore()));
        config.setScmProjectPath(node.get(SCM_PROJECT_PATH, config.getScmProjectPath()));
        return config;
    }

    /**
     * @return whether the settings were stored
     */
    public static boolean setAlProjectPreferences(IProject project, AquaLogicCommonConfig config)
    {
        IEclipsePreferences node = getNode(project);
        node.putBoolean(USE_PROJECT_PREFERENCES, config.useProjectPreferences());
        node.putLong(DEFAULT_PROJECT_ID, config.getDefaultAlerProjectId());
        node.put(ARTIFACT_STORE, config.getArtifactStore());
        node.put(SCM_PROJECT_PATH, config.getScmProjectPath());
        try
        {
            // Flushing writes the node to its backing store; without it the puts above stay in
            // memory and would not survive a restart.
            node.flush();
            return true;
        }
        catch (BackingStoreException e)
        {
            // A failed flush is logged with the plug-in and reported as false rather than thrown,
            // so callers must check the result.
            LogUtil.logException(Activator.getDefault(), e);
            return false;
        }
    }
}
