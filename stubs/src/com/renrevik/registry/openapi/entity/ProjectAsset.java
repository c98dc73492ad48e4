/*
 * Stand-in for the repository server's client library (entity classes), which cannot be had.
 * Written from the plug-in's calls: it carries the data between the stand-in server and the plug-in.
 */
package com.renrevik.registry.openapi.entity;

/** An asset as used by a project, with the project's status for it and its extractions. */
public class ProjectAsset extends Asset
{
    private static final long serialVersionUID = 1L;

    private String _status;
    private Extraction[] _extractions;

    public ProjectAsset(Asset asset, String status, Extraction[] extractions)
    {
        super(asset);
        _status = status;
        _extractions = extractions;
    }

    /** The project's status for the asset, for example IN PROCESS or REJECTED; may be null. */
    public String getStatus() { return _status; }
    /** May be null. */
    public Extraction[] getExtractions() { return _extractions; }
}
