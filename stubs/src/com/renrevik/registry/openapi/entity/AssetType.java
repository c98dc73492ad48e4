/*
 * Stand-in for the repository server's client library (entity classes), which cannot be had.
 * Written from the plug-in's calls: it carries the data between the stand-in server and the plug-in.
 */
package com.renrevik.registry.openapi.entity;

import java.io.Serializable;

public class AssetType implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long _id;
    private String _name;
    private String _displayName;
    private String _icon;

    public AssetType(long id, String name, String displayName, String icon)
    {
        _id = id;
        _name = name;
        _displayName = displayName;
        _icon = icon;
    }

    public long getID() { return _id; }
    public String getName() { return _name; }
    public String getDisplayName() { return _displayName; }
    public String getIcon() { return _icon; }
}
