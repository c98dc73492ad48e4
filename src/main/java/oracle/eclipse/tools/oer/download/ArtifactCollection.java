package oracle.eclipse.tools.oer.download;

import java.util.ArrayList;

/**
 * The artifacts of an asset that can be chosen for download.
 */
public class ArtifactCollection extends ArrayList<RepositoryArtifact>
{
    private static final long serialVersionUID = 1L;

    /** The kind of collection: plain artifacts, or the endpoints of a bundle. */
    public enum Type
    {
        ArtifactType, BundleType
    }
}
