package oracle.eclipse.tools.oer;

/**
 * Facts about a finished download that its report carries.
 */
public class DownloadMetadata
{
    private final boolean _remote;

    /**
     * @param remote true when the download wrote no file because every artifact is remote.
     */
    public DownloadMetadata(boolean remote)
    {
        _remote = remote;
    }

    public boolean isRemote()
    {
        return _remote;
    }
}
