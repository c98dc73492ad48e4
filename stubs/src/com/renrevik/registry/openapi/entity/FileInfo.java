/*
 * Stand-in for the repository server's client library (entity classes), which cannot be had.
 * Written from the plug-in's calls: it carries the data between the stand-in server and the plug-in.
 */
package com.renrevik.registry.openapi.entity;

import java.io.Serializable;

/**
 * An artifact of an asset. A remote artifact is only a link (its URI points elsewhere); the others
 * are served by the repository.
 */
public class FileInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long _id;
    private String _name;
    private String _fileName;
    private String _uri;
    private boolean _remote;

    public FileInfo(long id, String name, String fileName, String uri, boolean remote)
    {
        _id = id;
        _name = name;
        _fileName = fileName;
        _uri = uri;
        _remote = remote;
    }

    public long getID() { return _id; }
    public String getName() { return _name; }
    /** The file name the artifact is stored under; null for a remote artifact. */
    public String getFileName() { return _fileName; }
    public String getURI() { return _uri; }
    public boolean isRemote() { return _remote; }
}
