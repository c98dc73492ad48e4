/*
 * Stand-in for the repository server's client library (entity classes), which cannot be had.
 * Written from the plug-in's calls: it carries the data between the stand-in server and the plug-in.
 */
package com.renrevik.registry.openapi.entity;

import java.io.Serializable;

/** A categorization type with its top-level categorizations. */
public class CategorizationType implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long _id;
    private String _name;
    private String _displayName;
    private String _displayPlural;
    private Categorization[] _categorizations = new Categorization[0];

    public CategorizationType(long id, String name, String displayName, String displayPlural)
    {
        _id = id;
        _name = name;
        _displayName = displayName;
        _displayPlural = displayPlural;
    }

    public long getID() { return _id; }
    public String getName() { return _name; }
    public String getDisplayName() { return _displayName; }
    public String getDisplayPlural() { return _displayPlural; }
    public Categorization[] getCategorizations() { return _categorizations; }
    public void setCategorizations(Categorization[] categorizations) { _categorizations = categorizations; }
}
