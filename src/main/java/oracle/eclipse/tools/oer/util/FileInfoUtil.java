package oracle.eclipse.tools.oer.util;

import com.renrevik.registry.openapi.entity.FileInfo;

import oracle.eclipse.tools.oer.api.RepositoryException;

/**
 * Names of asset artifacts as shown to the user.
 */
public final class FileInfoUtil
{
    private FileInfoUtil()
    {
    }

    /**
     * The artifact's name followed by the file it is stored under, e.g. "Client library
     * (client.jar)"; a remote artifact, which has no file, shows its name alone.
     */
    public static String fileNamingStrategy(FileInfo fileInfo) throws RepositoryException
    {
        if (fileInfo.isRemote() || fileInfo.getFileName() == null)
        {
            return fileInfo.getName();
        }
        return fileInfo.getName() + " (" + fileInfo.getFileName() + ")";
    }
}
