/*
 * Stand-in for the repository server's client library (entity classes), which cannot be had.
 * Written from the plug-in's calls: it carries the data between the stand-in server and the plug-in.
 */
package com.renrevik.registry.openapi.entity;

import java.io.Serializable;

/** One use (extraction) of an asset by a user for a project. */
public class Extraction implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long _userId;
    private long _projectId;
    private long _assetId;
    private String _status;

    public Extraction(long userId, long projectId, long assetId, String status)
    {
        _userId = userId;
        _projectId = projectId;
        _assetId = assetId;
        _status = status;
    }

    public long getUserID() { return _userId; }
    public long getProjectID() { return _projectId; }
    public long getAssetID() { return _assetId; }
    public String getStatus() { return _status; }
}
