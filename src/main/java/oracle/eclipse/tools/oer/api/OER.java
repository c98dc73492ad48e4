package oracle.eclipse.tools.oer.api;

import com.renrevik.registry.openapi.client.RegistryClient;
import com.renrevik.registry.openapi.client.RegistryFault;
import com.renrevik.registry.openapi.entity.ArtifactStore;
import com.renrevik.registry.openapi.entity.Asset;
import com.renrevik.registry.openapi.entity.AssetType;
import com.renrevik.registry.openapi.entity.FileInfo;
import com.renrevik.registry.openapi.entity.Project;
import com.renrevik.registry.openapi.entity.ProjectAsset;
import com.renrevik.registry.openapi.entity.RegistryUser;
import com.renrevik.registry.openapi.entity.Relationship;
import com.renrevik.registry.openapi.entity.SFIDCandidate;
import com.renrevik.registry.openapi.query.AssetCriteria;
import com.renrevik.registry.openapi.query.SearchTerm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.AssetWrapper;
import oracle.eclipse.tools.oer.RelationshipEntity;
import oracle.eclipse.tools.oer.ReportItem;
import oracle.eclipse.tools.oer.SCMSpec;
import oracle.eclipse.tools.oer.StatusReport;

/**
 * The repository as the plug-in sees it. Every call goes to the repository server through its
 * client; a failure becomes a RepositoryException whose code is 0 when the server could not be
 * reached or no longer knows the session.
 */
public class OER
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader(OER.class);

    /** The fields a query can test, with the name shown to the user. */
    public enum Key
    {
        GENERAL("Keyword", "general"),
        NAME("Name", "name"),
        VERSION("Version", "version"),
        DESCRIPTION("Description", "description"),
        OWNER("Owner", "owner"),
        SUBMITTED_BY("Submitted By", "submittedby"),
        ASSET_TYPE("Asset Type", "assettype"),
        CATEGORIZATION("Categorization", "categorization"),
        REGISTRATION_STATUS("Registration Status", "registrationstatus"),
        ACTIVE_STATUS("Active Status", "activestatus"),
        HARVESTER_SCOPE("Harvester Scope", "harvesterscope");

        public final String displayName;

        /** The key's name in the repository's query language. */
        public final String internalName;

        private Key(String displayName, String internalName)
        {
            this.displayName = displayName;
            this.internalName = internalName;
        }
    }

    /** The comparisons of a query term; toString() gives the name shown to the user. */
    public enum Operator
    {
        EQ("equals"), NEQ("does not equal"), LIKE("is like");

        public final String displayName;

        private Operator(String displayName)
        {
            this.displayName = displayName;
        }

        @Override
        public String toString()
        {
            return displayName;
        }
    }

    /**
     * The registration states a search can ask for. An unregistered asset is one that is not
     * registered, so it is searched for as "not equal" to the registered value, which is
     * therefore the internal value of both.
     */
    public enum RegistrationStatus
    {
        REGISTERED("Registered", "Registered"), UNREGISTERED("Unregistered", "Registered");

        public final String displayName;

        public final String internalValue;

        private RegistrationStatus(String displayName, String internalValue)
        {
            this.displayName = displayName;
            this.internalValue = internalValue;
        }
    }

    /**
     * Builds, checks and prints query terms.
     */
    public static class QueryHelper
    {
        private static final Operator[] TEXT_OPERATORS = { Operator.EQ, Operator.NEQ, Operator.LIKE };

        private static final Operator[] EQUALITY_OPERATORS = { Operator.EQ, Operator.NEQ };

        public static SearchTerm createSearchTerm(Key key, Operator operator, String value)
        {
            return new SearchTerm(key.internalName, operator.name(), value, 0);
        }

        /**
         * A term on the categorizations of one categorization type.
         */
        public static SearchTerm createCategorizationSearchTerm(Key key, long typeId, Operator operator, String name)
        {
            return new SearchTerm(key.internalName, operator.name(), name, typeId);
        }

        public static Operator[] getSupportedOperators(Key key)
        {
            switch (key)
            {
                case GENERAL:
                    return new Operator[] { Operator.LIKE };
                case HARVESTER_SCOPE:
                    return new Operator[] { Operator.EQ };
                case NAME:
                case VERSION:
                case DESCRIPTION:
                case OWNER:
                case SUBMITTED_BY:
                    return TEXT_OPERATORS.clone();
                default:
                    return EQUALITY_OPERATORS.clone();
            }
        }

        public static String printCriteria(AssetCriteria criteria)
        {
            return "Asset criteria: " + Arrays.toString(criteria.getSearchTerms());
        }

        /**
         * Reports an error for each term with an unknown key, an operator its key does not
         * support, or no value.
         */
        public static StatusReport validateCriteria(AssetCriteria criteria)
        {
            StatusReport report = new StatusReport();
            for (SearchTerm term : criteria.getSearchTerms())
            {
                Key key = null;
                for (Key k : Key.values())
                {
                    if (k.internalName.equals(term.getKey()))
                    {
                        key = k;
                    }
                }
                if (key == null)
                {
                    report.addItem(ReportItem.ItemType.ERROR, _resourceLoader.resource("unknown-key-msg", term.getKey()));
                }
                else if (!Arrays.asList(getSupportedOperators(key)).contains(Operator.valueOf(term.getOperator())))
                {
                    report.addItem(ReportItem.ItemType.ERROR, _resourceLoader.resource("unsupported-operator-msg",
                        Operator.valueOf(term.getOperator()).displayName, key.displayName));
                }
                else if (term.getValue() == null || term.getValue().trim().length() == 0)
                {
                    report.addItem(ReportItem.ItemType.ERROR, _resourceLoader.resource("value-required-msg", key.displayName));
                }
            }
            return report;
        }
    }

    private final RegistryClient _client;

    OER(RegistryClient client)
    {
        _client = client;
    }

    void login(String user, String password) throws RepositoryException
    {
        run(() -> _client.login(user, password));
    }

    void logout()
    {
        try
        {
            _client.logout();
        }
        catch (Exception e)
        {
            // The session is dropped on this side whatever the server says.
        }
    }

    /**
     * The name and version must both match.
     */
    public boolean assetExists(String name, String version) throws RepositoryException
    {
        AssetCriteria criteria = new AssetCriteria();
        criteria.setSearchTerms(new SearchTerm[] { QueryHelper.createSearchTerm(Key.NAME, Operator.EQ, name),
                QueryHelper.createSearchTerm(Key.VERSION, Operator.EQ, version) });
        return call(() -> _client.assetQuery(criteria, new AssetCriteria()).length > 0);
    }

    /**
     * @return the assets that match the criteria within the scope the attributes give, each with
     *         its categorizations as display text; empty when nothing matches
     */
    public List<AssetWrapper> assetQueryWrapper(AssetCriteria criteria, AssetCriteria attributes) throws RepositoryException
    {
        List<AssetWrapper> results = new ArrayList<AssetWrapper>();
        for (Asset asset : call(() -> _client.assetQuery(criteria, attributes)))
        {
            results.add(new AssetWrapper(asset, AssetWrapper.toCategorizationString(asset.getCategorizations())));
        }
        return results;
    }

    /**
     * Submits a new asset whose one artifact is a zip archive of the given files.
     *
     * @param files workspace path (the entry name in the archive) to file-system location
     */
    public void assetQuickSubmit(String name, String version, long typeId, String description, String comments,
                                 String archiveName, Map<String, String> files) throws RepositoryException
    {
        run(() -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes))
            {
                for (Map.Entry<String, String> file : new TreeMap<String, String>(files).entrySet())
                {
                    String entryName = file.getKey().replace('\\', '/');
                    zip.putNextEntry(new ZipEntry(entryName.startsWith("/") ? entryName.substring(1) : entryName));
                    zip.write(Files.readAllBytes(Paths.get(file.getValue())));
                    zip.closeEntry();
                }
            }
            _client.submitAsset(name, version, typeId, description, comments, archiveName, bytes.toByteArray());
        });
    }

    public void assetSubscribe(Asset asset) throws RepositoryException
    {
        run(() -> _client.subscribe(asset.getID()));
    }

    public void assetUnSubscribe(Asset asset) throws RepositoryException
    {
        run(() -> _client.unsubscribe(asset.getID()));
    }

    /** The asset's page in the repository's web console. */
    public String createOerURLforAsset(long assetId) throws RepositoryException
    {
        return _client.getURL() + "/asset?id=" + assetId;
    }

    /** The asset's detail page, for the workbench's browser. */
    public String createOerURLforDetailsPane(long assetId) throws RepositoryException
    {
        return _client.getURL() + "/asset-details?id=" + assetId;
    }

    /**
     * @return the asset type shown under the given name, or null
     */
    public AssetType findAssetType(String displayName) throws RepositoryException
    {
        for (AssetType type : getAssetTypes())
        {
            if (type.getDisplayName().equals(displayName))
            {
                return type;
            }
        }
        return null;
    }

    /**
     * @return the categorization type with the given ID, or null
     */
    public CategorizationType findCategorizationType(long typeId) throws RepositoryException
    {
        for (CategorizationType type : getCategorizationTypes())
        {
            if (type.getID() == typeId)
            {
                return type;
            }
        }
        return null;
    }

    public Collection<AssetType> getAssetTypes() throws RepositoryException
    {
        return Arrays.asList(call(() -> _client.getAssetTypes()));
    }

    /**
     * @return the project with the given ID, or null when there is none
     */
    public Project getAssociatedProject(long projectId) throws RepositoryException
    {
        return call(() -> _client.getProject(projectId));
    }

    public List<CategorizationType> getCategorizationTypes() throws RepositoryException
    {
        List<CategorizationType> types = new ArrayList<CategorizationType>();
        for (com.renrevik.registry.openapi.entity.CategorizationType type : call(() -> _client.getCategorizationTypes()))
        {
            types.add(new CategorizationType(type));
        }
        return types;
    }

    public List<SCMSpec> getExternalArtifactStores() throws RepositoryException
    {
        List<SCMSpec> stores = new ArrayList<SCMSpec>();
        for (ArtifactStore store : call(() -> _client.getArtifactStores()))
        {
            stores.add(new SCMSpec(store.getName(), store.getHost(), store.getBasePath(), store.getDownloadURI()));
        }
        return stores;
    }

    /**
     * @return the keys a query can test, by the name shown to the user; the harvester scope is
     *         a query attribute and not among them
     */
    public Map<String, Key> getKeyMap()
    {
        Map<String, Key> keys = new HashMap<String, Key>();
        for (Key key : Key.values())
        {
            if (key != Key.HARVESTER_SCOPE)
            {
                keys.put(key.displayName, key);
            }
        }
        return keys;
    }

    public Asset[] getPrescribedAssets(long projectId) throws RepositoryException
    {
        return call(() -> _client.getPrescribedAssets(projectId));
    }

    public ProjectAsset[] getProjectAssets(long projectId) throws RepositoryException
    {
        return call(() -> _client.getProjectAssets(projectId));
    }

    /** The user logged in. */
    public RegistryUser getRegistryUser() throws RepositoryException
    {
        return call(() -> _client.getCurrentUser());
    }

    public RelationshipEntity[] getRelationships(Asset asset) throws RepositoryException
    {
        Relationship[] relationships = call(() -> _client.getRelationships(asset.getID()));
        RelationshipEntity[] entities = new RelationshipEntity[relationships.length];
        for (int i = 0; i < relationships.length; i++)
        {
            entities[i] = new RelationshipEntity(relationships[i]);
        }
        return entities;
    }

    /** The projects the user is a member of. */
    public Project[] getUserProjects() throws RepositoryException
    {
        return call(() -> _client.getUserProjects());
    }

    /**
     * @return the asset's artifacts as the repository holds them now
     */
    public FileInfo[] getArtifacts(Asset asset) throws RepositoryException
    {
        FileInfo[] files = call(() -> _client.getAsset(asset.getID()).getFiles());
        return (files == null) ? new FileInfo[0] : files;
    }

    public boolean hasDownloadableContent(Asset asset) throws RepositoryException
    {
        return getArtifacts(asset).length > 0;
    }

    /** The contents of an artifact the repository holds. */
    public byte[] getArtifactContent(Asset asset, FileInfo file) throws RepositoryException
    {
        return call(() -> _client.getFileContent(asset.getID(), file.getID()));
    }

    /** Records that the user took the asset for the project. */
    public void recordAssetUse(Project project, Asset asset) throws RepositoryException
    {
        run(() -> _client.recordExtraction(project.getID(), asset.getID()));
    }

    /** The IDs of the assets the user subscribes to. */
    public long[] readUserSubscribedAssets() throws RepositoryException
    {
        return call(() -> _client.getSubscribedAssetIds());
    }

    /**
     * Sends one batch of files found in the workspace; the repository records a use of each
     * asset whose artifact has a candidate's fingerprint.
     */
    public void sfidRegisterExtractionBySFIDCandidatesLite(long projectId, SFIDCandidate[] candidates) throws RepositoryException
    {
        run(() -> _client.registerExtractions(projectId, candidates));
    }

    /** A call to the repository. */
    private interface Call<T>
    {
        T run() throws Exception;
    }

    /** A call to the repository that gives no result. */
    private interface Action
    {
        void run() throws Exception;
    }

    /** Makes the call; its failure becomes a RepositoryException. */
    private <T> T call(Call<T> call) throws RepositoryException
    {
        try
        {
            return call.run();
        }
        catch (Exception e)
        {
            throw fail(e);
        }
    }

    private void run(Action action) throws RepositoryException
    {
        call(() -> {
            action.run();
            return null;
        });
    }

    private RepositoryException fail(Exception e)
    {
        if (e instanceof RegistryFault)
        {
            int code = ((RegistryFault) e).getCode();
            return new RepositoryException(e.getMessage(),
                (code == RegistryFault.NOT_LOGGED_IN) ? RepositoryException.CONNECTION_LOST : code, e);
        }
        if (e instanceof IOException)
        {
            return new RepositoryException(_resourceLoader.resource("unreachable-msg", _client.getURL(), e.toString()),
                RepositoryException.CONNECTION_LOST, e);
        }
        return new RepositoryException(e.toString(), -1, e);
    }
}
