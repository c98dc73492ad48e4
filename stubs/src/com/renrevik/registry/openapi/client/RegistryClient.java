/*
 * Stand-in for the repository server's client library, which cannot be had. It makes the calls the
 * plug-in's OER class needs to the stand-in server (stubs/server) over HTTP: each call is one POST
 * of the session, the call name and its arguments as serialized Java objects, answered by the result
 * or by a RegistryFault. A failure to reach the server is an IOException.
 */
package com.renrevik.registry.openapi.client;

import com.renrevik.registry.openapi.entity.ArtifactStore;
import com.renrevik.registry.openapi.entity.Asset;
import com.renrevik.registry.openapi.entity.AssetType;
import com.renrevik.registry.openapi.entity.CategorizationType;
import com.renrevik.registry.openapi.entity.Project;
import com.renrevik.registry.openapi.entity.ProjectAsset;
import com.renrevik.registry.openapi.entity.RegistryUser;
import com.renrevik.registry.openapi.entity.Relationship;
import com.renrevik.registry.openapi.entity.SFIDCandidate;
import com.renrevik.registry.openapi.query.AssetCriteria;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RegistryClient
{
    /** The path below the repository URL that takes the calls. */
    public static final String SERVICE_PATH = "/services/registry";

    private final String _url;
    private String _session;

    /**
     * @param url the repository URL the user typed, for example http://localhost:7101/oer
     */
    public RegistryClient(String url)
    {
        _url = url;
    }

    public String getURL()
    {
        return _url;
    }

    /** Logs in; a wrong user or password gives a RegistryFault with code BAD_CREDENTIALS. */
    public RegistryUser login(String user, String password) throws RegistryFault, IOException
    {
        _session = (String) call("login", user, password);
        return getCurrentUser();
    }

    public void logout() throws RegistryFault, IOException
    {
        if (_session != null)
        {
            call("logout");
            _session = null;
        }
    }

    public RegistryUser getCurrentUser() throws RegistryFault, IOException
    {
        return (RegistryUser) call("getCurrentUser");
    }

    public AssetType[] getAssetTypes() throws RegistryFault, IOException
    {
        return (AssetType[]) call("getAssetTypes");
    }

    public CategorizationType[] getCategorizationTypes() throws RegistryFault, IOException
    {
        return (CategorizationType[]) call("getCategorizationTypes");
    }

    /**
     * Finds the assets that match every term of the criteria. The attributes narrow the scope of
     * the query (for example to locally defined assets).
     */
    public Asset[] assetQuery(AssetCriteria criteria, AssetCriteria attributes) throws RegistryFault, IOException
    {
        return (Asset[]) call("assetQuery", criteria, attributes);
    }

    public Asset getAsset(long assetId) throws RegistryFault, IOException
    {
        return (Asset) call("getAsset", assetId);
    }

    /** The projects the user is a member of. */
    public Project[] getUserProjects() throws RegistryFault, IOException
    {
        return (Project[]) call("getUserProjects");
    }

    /** The project with the given ID, or null when there is none. */
    public Project getProject(long projectId) throws RegistryFault, IOException
    {
        return (Project) call("getProject", projectId);
    }

    public ProjectAsset[] getProjectAssets(long projectId) throws RegistryFault, IOException
    {
        return (ProjectAsset[]) call("getProjectAssets", projectId);
    }

    public Asset[] getPrescribedAssets(long projectId) throws RegistryFault, IOException
    {
        return (Asset[]) call("getPrescribedAssets", projectId);
    }

    /** The relationships in which the asset is the source or the target. */
    public Relationship[] getRelationships(long assetId) throws RegistryFault, IOException
    {
        return (Relationship[]) call("getRelationships", assetId);
    }

    /** Submits a new asset with its archive; returns the new asset's ID. */
    public long submitAsset(String name, String version, long typeId, String description,
                            String comments, String archiveName, byte[] archive)
        throws RegistryFault, IOException
    {
        return (Long) call("submitAsset", name, version, typeId, description, comments, archiveName, archive);
    }

    public void subscribe(long assetId) throws RegistryFault, IOException
    {
        call("subscribe", assetId);
    }

    public void unsubscribe(long assetId) throws RegistryFault, IOException
    {
        call("unsubscribe", assetId);
    }

    public long[] getSubscribedAssetIds() throws RegistryFault, IOException
    {
        return (long[]) call("getSubscribedAssetIds");
    }

    /** The contents of one of the asset's (not remote) files. */
    public byte[] getFileContent(long assetId, long fileId) throws RegistryFault, IOException
    {
        return (byte[]) call("getFileContent", assetId, fileId);
    }

    /** Records that the user took the asset for the project. */
    public void recordExtraction(long projectId, long assetId) throws RegistryFault, IOException
    {
        call("recordExtraction", projectId, assetId);
    }

    /**
     * Registers files found in a workspace for the project. The server records an extraction for
     * each asset that has a file with a candidate's fingerprint; returns how many it recorded.
     */
    public int registerExtractions(long projectId, SFIDCandidate[] candidates) throws RegistryFault, IOException
    {
        return (Integer) call("registerExtractions", projectId, candidates);
    }

    public ArtifactStore[] getArtifactStores() throws RegistryFault, IOException
    {
        return (ArtifactStore[]) call("getArtifactStores");
    }

    private Object call(String name, Object... args) throws RegistryFault, IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(_url + SERVICE_PATH).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-java-serialized-object");
        try (OutputStream out = connection.getOutputStream();
             ObjectOutputStream objects = new ObjectOutputStream(out))
        {
            objects.writeObject(_session);
            objects.writeObject(name);
            objects.writeObject(args);
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
        {
            throw new IOException("The repository answered " + connection.getResponseCode() + " "
                                  + connection.getResponseMessage());
        }
        Object answer;
        try (InputStream in = connection.getInputStream();
             ObjectInputStream objects = new ObjectInputStream(in))
        {
            answer = objects.readObject();
        }
        catch (ClassNotFoundException e)
        {
            throw new IOException(e);
        }
        if (answer instanceof RegistryFault)
        {
            throw (RegistryFault) answer;
        }
        return answer;
    }
}
