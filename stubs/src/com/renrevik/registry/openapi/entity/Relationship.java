/*
 * Stand-in for the repository server's client library (entity classes), which cannot be had.
 * Written from the plug-in's calls: it carries the data between the stand-in server and the plug-in.
 */
package com.renrevik.registry.openapi.entity;

import java.io.Serializable;

/**
 * A relationship between two assets. Its direction is one of ONE_WAY, BIDIRECTIONAL or
 * ORDERED_BIDIRECTIONAL.
 */
public class Relationship implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long _id;
    private String _name;
    private String _direction;
    private Asset _source;
    private Asset _target;
    private String _sourceRole;
    private String _targetRole;

    public Relationship(long id, String name, String direction, Asset source, String sourceRole,
                        Asset target, String targetRole)
    {
        _id = id;
        _name = name;
        _direction = direction;
        _source = source;
        _sourceRole = sourceRole;
        _target = target;
        _targetRole = targetRole;
    }

    public long getID() { return _id; }
    public String getName() { return _name; }
    public String getDirection() { return _direction; }
    public Asset getSource() { return _source; }
    public Asset getTarget() { return _target; }
    public String getSourceRoleName() { return _sourceRole; }
    public String getTargetRoleName() { return _targetRole; }
}
