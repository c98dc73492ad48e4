package oracle.eclipse.tools.oer.download;

import com.renrevik.registry.openapi.entity.FileInfo;

/**
 * One artifact of an asset. A remote artifact is only a link to a file kept elsewhere, so it
 * can't be downloaded from the repository.
 */
public class RepositoryArtifact
{
    private final FileInfo _file;

    private boolean _selected = false;

    RepositoryArtifact(FileInfo file)
    {
        _file = file;
    }

    FileInfo getFileInfo()
    {
        return _file;
    }

    public String getName()
    {
        return _file.getName();
    }

    public String getFileName()
    {
        return _file.getFileName();
    }

    public String getDownloadURI()
    {
        return _file.getURI();
    }

    public boolean isRemote()
    {
        return _file.isRemote();
    }

    public boolean isDownloadable()
    {
        return !_file.isRemote();
    }

    /** Only selected artifacts are downloaded. */
    public void setSelected(boolean selected)
    {
        _selected = selected;
    }

    boolean isSelected()
    {
        return _selected;
    }
}
