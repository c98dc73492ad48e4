/*
 * Stand-in for the repository server's client library (entity classes), which cannot be had.
 * Written from the plug-in's calls: it carries the data between the stand-in server and the plug-in.
 */
package com.renrevik.registry.openapi.entity;

import java.io.Serializable;

/** An external artifact store (SCM) known to the repository. */
public class ArtifactStore implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String _name;
    private String _host;
    private String _basePath;
    private String _downloadURI;

    public ArtifactStore(String name, String host, String basePath, String downloadURI)
    {
        _name = name;
        _host = host;
        _basePath = basePath;
        _downloadURI = downloadURI;
    }

    public String getName() { return _name; }
    public String getHost() { return _host; }
    public String getBasePath() { return _basePath; }
    /** May be null. */
    public String getDownloadURI() { return _downloadURI; }
}
