package oracle.eclipse.tools.oer.download;

import com.renrevik.registry.openapi.entity.Asset;
import com.renrevik.registry.openapi.entity.FileInfo;
import com.renrevik.registry.openapi.entity.Project;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.DownloadMetadata;
import oracle.eclipse.tools.oer.ReportItem;
import oracle.eclipse.tools.oer.StatusReport;
import oracle.eclipse.tools.oer.api.OER;
import oracle.eclipse.tools.oer.api.RepositoryException;

/**
 * Downloads the selected artifacts of one asset into a folder, and records the use of the asset
 * against a repository project.
 */
public class ArtifactRetriever
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader(ArtifactRetriever.class);

    /** Makes retrievers. */
    public static class Factory
    {
        public static ArtifactRetriever create(Asset asset, OER oer) throws RepositoryException
        {
            return new ArtifactRetriever(asset, oer);
        }
    }

    private final Asset _asset;

    private final OER _oer;

    private ArtifactCollection _artifacts;

    private String _downloadPath;

    private boolean _overwrite = false;

    private boolean _subscribe = false;

    private Project _project;

    private ArtifactRetriever(Asset asset, OER oer)
    {
        _asset = asset;
        _oer = oer;
    }

    /**
     * @return the asset's artifacts, read from the repository once; the same objects are
     *         returned afterwards, so their selection is kept
     */
    public ArtifactCollection getArtifacts() throws RepositoryException
    {
        if (_artifacts == null)
        {
            ArtifactCollection artifacts = new ArtifactCollection();
            for (FileInfo file : _oer.getArtifacts(_asset))
            {
                artifacts.add(new RepositoryArtifact(file));
            }
            _artifacts = artifacts;
        }
        return _artifacts;
    }

    public ArtifactCollection.Type getCollectionType()
    {
        return ArtifactCollection.Type.ArtifactType;
    }

    /** The file-system folder the artifacts go to. */
    public void setDownloadPath(String downloadPath)
    {
        _downloadPath = downloadPath;
    }

    public void setOverwrite(boolean overwrite)
    {
        _overwrite = overwrite;
    }

    public void setSubscribeToBaseAsset(boolean subscribe)
    {
        _subscribe = subscribe;
    }

    /** The project the use of the asset is recorded against. */
    public void setRepositoryProject(Project project)
    {
        _project = project;
    }

    /**
     * Writes each selected artifact the repository holds into the download folder (an existing
     * file only when overwriting), reports each remote one by its link, records the use of the
     * asset and subscribes to it when asked. Every outcome is an item of the report.
     */
    public StatusReport download()
    {
        StatusReport report = new StatusReport();
        boolean remoteOnly = true;
        try
        {
            for (RepositoryArtifact artifact : getArtifacts())
            {
                if (!artifact.isSelected())
                {
                    continue;
                }
                if (artifact.isRemote())
                {
                    report.addItem(ReportItem.ItemType.REMOTE, _resourceLoader.resource("remote-artifact-msg",
                        artifact.getName(), artifact.getDownloadURI()));
                    continue;
                }
                remoteOnly = false;
                File target = new File(_downloadPath, artifact.getFileName());
                if (target.exists() && !_overwrite)
                {
                    report.addItem(ReportItem.ItemType.WARNING, _resourceLoader.resource("file-kept-msg", target.getPath()));
                    continue;
                }
                try
                {
                    target.getParentFile().mkdirs();
                    Files.write(target.toPath(), _oer.getArtifactContent(_asset, artifact.getFileInfo()));
                    report.addItem(ReportItem.ItemType.DOWNLOAD, _resourceLoader.resource("downloaded-msg",
                        artifact.getName(), target.getPath()));
                }
                catch (IOException e)
                {
                    report.addItem(ReportItem.ItemType.ERROR, _resourceLoader.resource("write-failed-msg",
                        target.getPath(), e.getLocalizedMessage()));
                }
            }
            if (_project != null)
            {
                _oer.recordAssetUse(_project, _asset);
            }
            if (_subscribe)
            {
                _oer.assetSubscribe(_asset);
            }
        }
        catch (RepositoryException e)
        {
            report.addItem(ReportItem.ItemType.ERROR, e.getLocalizedMessage());
        }
        report.setDownloadMetadata(new DownloadMetadata(remoteOnly));
        return report;
    }
}
