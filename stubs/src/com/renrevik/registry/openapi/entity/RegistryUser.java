/*
 * Stand-in for the repository server's client library (entity classes), which cannot be had.
 * Written from the plug-in's calls: it carries the data between the stand-in server and the plug-in.
 */
package com.renrevik.registry.openapi.entity;

import java.io.Serializable;

public class RegistryUser implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long _id;
    private String _name;

    public RegistryUser(long id, String name)
    {
        _id = id;
        _name = name;
    }

    public long getID() { return _id; }
    public String getName() { return _name; }
}
