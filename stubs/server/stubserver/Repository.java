/*
 * Stand-in for the asset repository server, which cannot be had: the repository itself. It reads
 * the seed data (stubs/data/*.txt and the artifact files in stubs/data/files), answers the calls
 * RegistryClient sends, evaluates asset queries from the criteria sent, and keeps what users do
 * while it runs (subscriptions, extractions, submitted assets) in memory only.
 */
package stubserver;

import com.oracle.artifact.ArtifactAlgorithm;
import com.renrevik.registry.openapi.client.RegistryFault;
import com.renrevik.registry.openapi.entity.ArtifactStore;
import com.renrevik.registry.openapi.entity.Asset;
import com.renrevik.registry.openapi.entity.AssetType;
import com.renrevik.registry.openapi.entity.Categorization;
import com.renrevik.registry.openapi.entity.CategorizationType;
import com.renrevik.registry.openapi.entity.Extraction;
import com.renrevik.registry.openapi.entity.FileInfo;
import com.renrevik.registry.openapi.entity.Project;
import com.renrevik.registry.openapi.entity.ProjectAsset;
import com.renrevik.registry.openapi.entity.RegistryUser;
import com.renrevik.registry.openapi.entity.Relationship;
import com.renrevik.registry.openapi.entity.SFIDCandidate;
import com.renrevik.registry.openapi.query.AssetCriteria;
import com.renrevik.registry.openapi.query.SearchTerm;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Repository
{
    /** Status of a new extraction, and of an asset a project starts to use. */
    private static final String IN_PROCESS = "IN PROCESS";

    /** Keys of an asset block that are not searchable fields. */
    private static final Set<String> ASSET_KEYS = Set.of("name", "version", "type", "description", "registration",
        "active", "categorizations", "created", "updated", "uuid", "file", "link");

    /** A project with its members, prescribed assets and its status for each asset it uses. */
    private static class ProjectData
    {
        final Project _project;
        final Set<Long> _members = new HashSet<Long>();
        final List<Long> _prescribed = new ArrayList<Long>();
        final Map<Long, String> _statuses = new LinkedHashMap<Long, String>();

        ProjectData(Project project)
        {
            _project = project;
        }
    }

    /** One "[kind id]" block of the seed data with its "key = value" lines. */
    private static class Block
    {
        final long _id;
        final List<String[]> _entries = new ArrayList<String[]>();

        Block(long id)
        {
            _id = id;
        }

        String get(String key)
        {
            List<String> values = all(key);
            return values.isEmpty() ? null : values.get(0);
        }

        List<String> all(String key)
        {
            return _entries.stream().filter(e -> e[0].equals(key)).map(e -> e[1]).collect(Collectors.toList());
        }
    }

    private final File _dataDir;
    private final String _baseURL;
    private final Map<String, RegistryUser> _users = new LinkedHashMap<String, RegistryUser>();
    private final Map<String, String> _passwords = new HashMap<String, String>();
    private final Map<String, RegistryUser> _sessions = new HashMap<String, RegistryUser>();
    private final Map<Long, AssetType> _types = new TreeMap<Long, AssetType>();
    private final Map<Long, CategorizationType> _categorizationTypes = new TreeMap<Long, CategorizationType>();
    private final Map<Long, Categorization> _categorizations = new TreeMap<Long, Categorization>();
    private final Map<Long, Long> _parents = new HashMap<Long, Long>();
    private final List<ArtifactStore> _stores = new ArrayList<ArtifactStore>();
    private final Map<Long, Asset> _assets = new TreeMap<Long, Asset>();
    private final Map<Long, byte[]> _contents = new HashMap<Long, byte[]>();
    private final Map<String, Long> _fingerprints = new HashMap<String, Long>();
    private final List<Relationship> _relationships = new ArrayList<Relationship>();
    private final Map<Long, ProjectData> _projects = new TreeMap<Long, ProjectData>();
    private final List<Extraction> _extractions = new ArrayList<Extraction>();
    private final Map<Long, Set<Long>> _subscriptions = new HashMap<Long, Set<Long>>();
    private final List<SFIDCandidate> _registered = new ArrayList<SFIDCandidate>();
    private long _nextAssetId;
    private long _nextFileId;

    /**
     * Reads every *.txt file of the data folder.
     * @param baseURL the repository URL clients use, for example http://localhost:7101/oer
     */
    public Repository(File dataDir, String baseURL) throws Exception
    {
        _dataDir = dataDir;
        _baseURL = baseURL;
        Map<String, List<Block>> blocks = read(dataDir);
        for (Block b : blocks(blocks, "user"))
        {
            _users.put(b.get("name"), new RegistryUser(b._id, b.get("name")));
            _passwords.put(b.get("name"), b.get("password"));
        }
        for (Block b : blocks(blocks, "type"))
        {
            _types.put(b._id, new AssetType(b._id, b.get("name"), display(b), b.get("icon")));
        }
        for (Block b : blocks(blocks, "categorizationtype"))
        {
            _categorizationTypes.put(b._id, new CategorizationType(b._id, b.get("name"), display(b), b.get("plural")));
        }
        for (Block b : blocks(blocks, "categorization"))
        {
            _categorizations.put(b._id, new Categorization(b._id, Long.parseLong(b.get("type")), b.get("name"), display(b)));
            if (b.get("parent") != null)
            {
                _parents.put(b._id, Long.parseLong(b.get("parent")));
            }
        }
        for (Categorization c : _categorizations.values())
        {
            Long parent = _parents.get(c.getID());
            if (parent == null)
            {
                CategorizationType type = _categorizationTypes.get(c.getTypeID());
                type.setCategorizations(append(type.getCategorizations(), c));
            }
            else
            {
                _categorizations.get(parent).setChildren(append(_categorizations.get(parent).getChildren(), c));
            }
        }
        for (Block b : blocks(blocks, "store"))
        {
            _stores.add(new ArtifactStore(b.get("name"), b.get("host"), b.get("basepath"), b.get("download")));
        }
        for (Block b : blocks(blocks, "asset"))
        {
            readAsset(b);
        }
        for (Block b : blocks(blocks, "relationship"))
        {
            _relationships.add(new Relationship(b._id, b.get("name"), b.get("direction"),
                _assets.get(Long.parseLong(b.get("source"))), b.get("sourcerole"),
                _assets.get(Long.parseLong(b.get("target"))), b.get("targetrole")));
        }
        for (Block b : blocks(blocks, "project"))
        {
            ProjectData project = new ProjectData(new Project(b._id, b.get("name")));
            for (String member : list(b.get("members")))
            {
                project._members.add(_users.get(member).getID());
            }
            for (String id : list(b.get("prescribed")))
            {
                project._prescribed.add(Long.parseLong(id));
            }
            for (String use : b.all("uses"))
            {
                // asset ID | project status | users who extracted it
                String[] part = use.split("\\s*\\|\\s*");
                long assetId = Long.parseLong(part[0]);
                project._statuses.put(assetId, part[1]);
                for (String user : list(part.length > 2 ? part[2] : null))
                {
                    _extractions.add(new Extraction(_users.get(user).getID(), b._id, assetId, part[1]));
                }
            }
            _projects.put(b._id, project);
        }
    }

    private void readAsset(Block b) throws Exception
    {
        Asset asset = new Asset();
        asset.setID(b._id);
        _nextAssetId = Math.max(_nextAssetId, b._id + 1);
        asset.setName(b.get("name"));
        asset.setVersion(b.get("version"));
        asset.setDescription(b.get("description"));
        setType(asset, _types.get(Long.parseLong(b.get("type"))));
        asset.setRegistrationStatusBaseName(b.get("registration"));
        asset.setActiveStatusBaseName(b.get("active"));
        asset.setUUID(b.get("uuid") != null ? b.get("uuid") : UUID.nameUUIDFromBytes(("asset " + b._id).getBytes()).toString());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        asset.setCreatedDate(b.get("created") == null ? null : format.parse(b.get("created")));
        asset.setUpdatedDate(b.get("updated") == null ? null : format.parse(b.get("updated")));
        List<Categorization> categorizations = new ArrayList<Categorization>();
        for (String id : list(b.get("categorizations")))
        {
            categorizations.add(_categorizations.get(Long.parseLong(id)));
        }
        asset.setCategorizations(categorizations.toArray(new Categorization[0]));
        List<FileInfo> files = new ArrayList<FileInfo>();
        for (String line : b.all("file"))
        {
            // file ID | name | file name in files/
            String[] part = line.split("\\s*\\|\\s*");
            long fileId = Long.parseLong(part[0]);
            _nextFileId = Math.max(_nextFileId, fileId + 1);
            File file = new File(new File(_dataDir, "files"), part[2]);
            files.add(new FileInfo(fileId, part[1], part[2], fileURL(b._id, fileId), false));
            _contents.put(fileId, Files.readAllBytes(file.toPath()));
            _fingerprints.put(ArtifactAlgorithm.DEFAULT.newFingerprinter().getFingerprint(file), b._id);
        }
        for (String line : b.all("link"))
        {
            // file ID | name | remote URL
            String[] part = line.split("\\s*\\|\\s*");
            files.add(new FileInfo(Long.parseLong(part[0]), part[1], null, part[2], true));
            _nextFileId = Math.max(_nextFileId, Long.parseLong(part[0]) + 1);
        }
        asset.setFiles(files.isEmpty() ? null : files.toArray(new FileInfo[0]));
        for (String[] entry : b._entries)
        {
            if (!ASSET_KEYS.contains(entry[0]))
            {
                asset.getFields().put(entry[0], entry[1]);
            }
        }
        _assets.put(b._id, asset);
    }

    /** Answers one call of RegistryClient; every call but login needs a known session. */
    public synchronized Object call(String session, String name, Object[] args) throws RegistryFault
    {
        if (name.equals("login"))
        {
            String user = (String) args[0];
            if (!_users.containsKey(user) || !_passwords.get(user).equals(args[1]))
            {
                throw new RegistryFault(RegistryFault.BAD_CREDENTIALS, "Wrong user name or password");
            }
            String token = UUID.randomUUID().toString();
            _sessions.put(token, _users.get(user));
            return token;
        }
        RegistryUser user = _sessions.get(session);
        if (user == null)
        {
            throw new RegistryFault(RegistryFault.NOT_LOGGED_IN, "Not logged in");
        }
        switch (name)
        {
            case "logout":
                _sessions.remove(session);
                return null;
            case "getCurrentUser":
                return user;
            case "getAssetTypes":
                return _types.values().toArray(new AssetType[0]);
            case "getCategorizationTypes":
                return _categorizationTypes.values().toArray(new CategorizationType[0]);
            case "assetQuery":
                return _assets.values().stream()
                    .filter(a -> matches(a, (AssetCriteria) args[0]) && matches(a, (AssetCriteria) args[1]))
                    .toArray(Asset[]::new);
            case "getAsset":
                return asset((Long) args[0]);
            case "getUserProjects":
                return _projects.values().stream().filter(p -> p._members.contains(user.getID()))
                    .map(p -> p._project).toArray(Project[]::new);
            case "getProject":
                return _projects.containsKey(args[0]) ? _projects.get(args[0])._project : null;
            case "getProjectAssets":
                return projectAssets(project((Long) args[0]));
            case "getPrescribedAssets":
                // as project assets with the PRESCRIBED status, as the plug-in reads them
                return project((Long) args[0])._prescribed.stream()
                    .map(id -> new ProjectAsset(_assets.get(id), "PRESCRIBED", null)).toArray(Asset[]::new);
            case "getRelationships":
                return relationships((Long) args[0]).toArray(new Relationship[0]);
            case "submitAsset":
                return submitAsset(user, args);
            case "subscribe":
                subscriptions(user).add(asset((Long) args[0]).getID());
                return null;
            case "unsubscribe":
                subscriptions(user).remove(args[0]);
                return null;
            case "getSubscribedAssetIds":
                return subscriptions(user).stream().mapToLong(Long::longValue).toArray();
            case "getFileContent":
                FileInfo file = heldFile(asset((Long) args[0]).getID(), (Long) args[1]);
                if (file == null)
                {
                    throw new RegistryFault(RegistryFault.NOT_FOUND, "No file " + args[1] + " held for asset " + args[0]);
                }
                return _contents.get(file.getID());
            case "recordExtraction":
                recordExtraction(project((Long) args[0]), asset((Long) args[1]), user);
                return null;
            case "registerExtractions":
                return registerExtractions(project((Long) args[0]), (SFIDCandidate[]) args[1], user);
            case "getArtifactStores":
                return _stores.toArray(new ArtifactStore[0]);
            default:
                throw new RegistryFault(RegistryFault.INVALID, "Unknown call " + name);
        }
    }

    /** The asset with the given ID, or null. */
    public synchronized Asset findAsset(long id)
    {
        return _assets.get(id);
    }

    /** The relationships in which the asset is the source or the target. */
    public synchronized List<Relationship> relationships(long assetId)
    {
        return _relationships.stream()
            .filter(r -> r.getSource().getID() == assetId || r.getTarget().getID() == assetId)
            .collect(Collectors.toList());
    }

    /** The asset's file that the repository holds (not a remote link), or null. */
    public synchronized FileInfo heldFile(long assetId, long fileId)
    {
        Asset asset = _assets.get(assetId);
        for (FileInfo file : asset == null || asset.getFiles() == null ? new FileInfo[0] : asset.getFiles())
        {
            if (file.getID() == fileId && !file.isRemote())
            {
                return file;
            }
        }
        return null;
    }

    public synchronized byte[] content(FileInfo file)
    {
        return _contents.get(file.getID());
    }

    /** The categorization with its type and parents, for example "Technology: Web Services / REST". */
    public String categorizationText(Categorization categorization)
    {
        String text = categorization.getDisplayName();
        for (Long parent = _parents.get(categorization.getID()); parent != null; parent = _parents.get(parent))
        {
            text = _categorizations.get(parent).getDisplayName() + " / " + text;
        }
        return _categorizationTypes.get(categorization.getTypeID()).getDisplayName() + ": " + text;
    }

    private Asset asset(long id) throws RegistryFault
    {
        if (!_assets.containsKey(id))
        {
            throw new RegistryFault(RegistryFault.NOT_FOUND, "No asset " + id);
        }
        return _assets.get(id);
    }

    private ProjectData project(long id) throws RegistryFault
    {
        if (!_projects.containsKey(id))
        {
            throw new RegistryFault(RegistryFault.NOT_FOUND, "No project " + id);
        }
        return _projects.get(id);
    }

    private Set<Long> subscriptions(RegistryUser user)
    {
        return _subscriptions.computeIfAbsent(user.getID(), k -> new LinkedHashSet<Long>());
    }

    private ProjectAsset[] projectAssets(ProjectData project)
    {
        List<ProjectAsset> assets = new ArrayList<ProjectAsset>();
        for (Map.Entry<Long, String> use : project._statuses.entrySet())
        {
            Extraction[] extractions = _extractions.stream()
                .filter(e -> e.getProjectID() == project._project.getID() && e.getAssetID() == use.getKey())
                .toArray(Extraction[]::new);
            assets.add(new ProjectAsset(_assets.get(use.getKey()), use.getValue(), extractions));
        }
        return assets.toArray(new ProjectAsset[0]);
    }

    private void recordExtraction(ProjectData project, Asset asset, RegistryUser user)
    {
        _extractions.add(new Extraction(user.getID(), project._project.getID(), asset.getID(), IN_PROCESS));
        project._statuses.putIfAbsent(asset.getID(), IN_PROCESS);
    }

    /** Records an extraction for each candidate whose fingerprint is that of an artifact file. */
    private int registerExtractions(ProjectData project, SFIDCandidate[] candidates, RegistryUser user)
    {
        int count = 0;
        for (SFIDCandidate candidate : candidates)
        {
            Long assetId = _fingerprints.get(candidate.getSFID());
            if (assetId != null)
            {
                recordExtraction(project, _assets.get(assetId), user);
                _registered.add(candidate);
                count++;
                System.out.println("Usage registered: " + candidate.getFilepath() + " on " + candidate.getHostname()
                                   + " is asset " + assetId + " (" + _assets.get(assetId) + "), project "
                                   + project._project.getName() + ", user " + user.getName());
            }
        }
        return count;
    }

    private Long submitAsset(RegistryUser user, Object[] args) throws RegistryFault
    {
        String name = (String) args[0];
        AssetType type = _types.get((Long) args[2]);
        if (type == null || name == null || name.trim().isEmpty())
        {
            throw new RegistryFault(RegistryFault.INVALID, type == null ? "Unknown asset type " + args[2] : "No asset name");
        }
        Asset asset = new Asset();
        asset.setID(_nextAssetId++);
        asset.setName(name);
        asset.setVersion((String) args[1]);
        setType(asset, type);
        asset.setDescription((String) args[3]);
        asset.setRegistrationStatusBaseName("Submitted");
        asset.setActiveStatusBaseName("Active");
        asset.setUUID(UUID.randomUUID().toString());
        asset.setCreatedDate(new Date());
        asset.setUpdatedDate(asset.getCreatedDate());
        long fileId = _nextFileId++;
        String archiveName = (String) args[5];
        asset.setFiles(new FileInfo[] { new FileInfo(fileId, archiveName, archiveName, fileURL(asset.getID(), fileId), false) });
        _contents.put(fileId, (byte[]) args[6]);
        asset.getFields().put("owner", user.getName());
        asset.getFields().put("submittedby", user.getName());
        asset.getFields().put("harvested", "false");
        asset.getFields().put("comments", (String) args[4]);
        _assets.put(asset.getID(), asset);
        System.out.println("Asset submitted: " + asset.getID() + " (" + asset + ") by " + user.getName());
        return asset.getID();
    }

    /**
     * True when the asset matches every term of the criteria (null criteria match all); of the
     * categorization terms of one categorization type, any one has to match.
     */
    private boolean matches(Asset asset, AssetCriteria criteria)
    {
        Map<Long, Boolean> categorizationTypeMatched = new HashMap<Long, Boolean>();
        for (SearchTerm term : criteria == null ? new SearchTerm[0] : criteria.getSearchTerms())
        {
            String key = term.getKey().toLowerCase();
            String value = term.getValue() == null ? "" : term.getValue();
            // A keyword matches when it occurs anywhere in one of the values.
            String operator = key.equals("general") ? "LIKE" : term.getOperator();
            String pattern = key.equals("general") ? "%" + value + "%" : value;
            boolean found = false;
            for (String candidate : values(asset, key, term.getTypeID()))
            {
                found |= candidate != null && ("LIKE".equals(operator) ? like(candidate, pattern)
                                                                      : candidate.equalsIgnoreCase(pattern));
            }
            // EQ and LIKE need a match, NEQ needs none.
            boolean passes = found != "NEQ".equals(term.getOperator());
            if (key.equals("categorization"))
            {
                categorizationTypeMatched.merge(term.getTypeID(), passes, Boolean::logicalOr);
            }
            else if (!passes)
            {
                return false;
            }
        }
        return !categorizationTypeMatched.containsValue(false);
    }

    /** The asset's values that a term with the given key compares. */
    private List<String> values(Asset asset, String key, long typeId)
    {
        switch (key)
        {
            case "general":
                List<String> all = new ArrayList<String>(asset.getFields().values());
                all.addAll(Arrays.asList(asset.getName(), asset.getVersion(), asset.getDescription(), asset.getTypeName()));
                return all;
            case "name":
                return Arrays.asList(asset.getName());
            case "version":
                return Arrays.asList(asset.getVersion());
            case "description":
                return Arrays.asList(asset.getDescription());
            case "assettype":
                return Arrays.asList(String.valueOf(asset.getTypeID()));
            case "registrationstatus":
                return Arrays.asList(asset.getRegistrationStatusBaseName());
            case "activestatus":
                return Arrays.asList(asset.getActiveStatusBaseName());
            case "harvesterscope":
                return Arrays.asList("true".equals(asset.getFields().get("harvested")) ? "harvested" : "local");
            case "categorization":
                // The names of the asset's categorizations of that type and of all their parents.
                List<String> names = new ArrayList<String>();
                for (Categorization c : asset.getCategorizations())
                {
                    for (Long id = c.getTypeID() == typeId ? c.getID() : null; id != null; id = _parents.get(id))
                    {
                        names.add(_categorizations.get(id).getName());
                    }
                }
                return names;
            default:
                return Arrays.asList(asset.getFields().get(key));
        }
    }

    /** True when the whole text matches the pattern, where % is any run of characters, ignoring case. */
    private static boolean like(String text, String pattern)
    {
        String regex = Arrays.stream(pattern.split("%", -1)).map(Pattern::quote).collect(Collectors.joining(".*"));
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
    }

    private void setType(Asset asset, AssetType type)
    {
        asset.setTypeID(type.getID());
        asset.setTypeName(type.getDisplayName());
        asset.setTypeIcon(type.getIcon());
    }

    private String fileURL(long assetId, long fileId)
    {
        return _baseURL + "/files/" + assetId + "/" + fileId;
    }

    private static String display(Block b)
    {
        return b.get("display") != null ? b.get("display") : b.get("name");
    }

    private static List<String> list(String commaSeparated)
    {
        return commaSeparated == null ? List.of() : Arrays.asList(commaSeparated.trim().split("\\s*,\\s*"));
    }

    private static Categorization[] append(Categorization[] array, Categorization categorization)
    {
        Categorization[] longer = Arrays.copyOf(array, array.length + 1);
        longer[array.length] = categorization;
        return longer;
    }

    private static List<Block> blocks(Map<String, List<Block>> blocks, String kind)
    {
        return blocks.getOrDefault(kind, List.of());
    }

    /** Reads the "[kind id]" blocks of every *.txt file of the folder, by kind. */
    private static Map<String, List<Block>> read(File dir) throws Exception
    {
        Map<String, List<Block>> blocks = new HashMap<String, List<Block>>();
        File[] files = dir.listFiles((d, name) -> name.endsWith(".txt"));
        Arrays.sort(files);
        for (File file : files)
        {
            Block block = null;
            for (String line : Files.readAllLines(file.toPath()))
            {
                line = line.trim();
                if (line.startsWith("["))
                {
                    String[] head = line.substring(1, line.indexOf(']')).trim().split("\\s+");
                    block = new Block(Long.parseLong(head[1]));
                    blocks.computeIfAbsent(head[0], k -> new ArrayList<Block>()).add(block);
                }
                else if (!line.isEmpty() && !line.startsWith("#"))
                {
                    int equals = line.indexOf('=');
                    block._entries.add(new String[] { line.substring(0, equals).trim(), line.substring(equals + 1).trim() });
                }
            }
        }
        return blocks;
    }
}
