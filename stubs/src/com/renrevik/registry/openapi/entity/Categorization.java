/*
 * Stand-in for the repository server's client library (entity classes), which cannot be had.
 * Written from the plug-in's calls: it carries the data between the stand-in server and the plug-in.
 */
package com.renrevik.registry.openapi.entity;

import java.io.Serializable;

/** A categorization value; categorizations of one type form a tree. */
public class Categorization implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long _id;
    private long _typeId;
    private String _name;
    private String _displayName;
    private Categorization[] _children = new Categorization[0];

    public Categorization(long id, long typeId, String name, String displayName)
    {
        _id = id;
        _typeId = typeId;
        _name = name;
        _displayName = displayName;
    }

    public long getID() { return _id; }
    public long getTypeID() { return _typeId; }
    public String getName() { return _name; }
    public String getDisplayName() { return _displayName; }
    public Categorization[] getChildren() { return _children; }
    public void setChildren(Categorization[] children) { _children = children; }
}
