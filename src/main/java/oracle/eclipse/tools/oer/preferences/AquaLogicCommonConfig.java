package oracle.eclipse.tools.oer.preferences;

/**
 * The repository settings of one Eclipse project. A default project ID of -1 and the artifact
 * store "<None>" mean that the project makes no choice of its own.
 */
public class AquaLogicCommonConfig
{
    private boolean _useProjectPreferences = false;

    private long _defaultAlerProjectId = -1L;

    private String _artifactStore = "<None>";

    private String _scmProjectPath = "";

    public boolean useProjectPreferences()
    {
        return _useProjectPreferences;
    }

    public void setUseProjectPreferences(boolean useProjectPreferences)
    {
        _useProjectPreferences = useProjectPreferences;
    }

    public long getDefaultAlerProjectId()
    {
        return _defaultAlerProjectId;
    }

    public void setDefaultAlerProjectId(long defaultAlerProjectId)
    {
        _defaultAlerProjectId = defaultAlerProjectId;
    }

    public String getArtifactStore()
    {
        return _artifactStore;
    }

    public void setArtifactStore(String artifactStore)
    {
        _artifactStore = artifactStore;
    }

    public String getScmProjectPath()
    {
        return _scmProjectPath;
    }

    public void setScmProjectPath(String scmProjectPath)
    {
        _scmProjectPath = scmProjectPath;
    }
}
