package oracle.eclipse.tools.oer;

/**
 * An external artifact store (a source control system) known to the repository.
 */
public class SCMSpec
{
    private final String _name;
    private final String _host;
    private final String _basePath;
    private final String _downloadURI;

    public SCMSpec(String name, String host, String basePath, String downloadURI)
    {
        _name = name;
        _host = host;
        _basePath = basePath;
        _downloadURI = downloadURI;
    }

    public String getName()
    {
        return _name;
    }

    public String getHost()
    {
        return _host;
    }

    public String getBasePath()
    {
        return _basePath;
    }

    /** May be null. */
    public String getDownloadURI()
    {
        return _downloadURI;
    }
}
