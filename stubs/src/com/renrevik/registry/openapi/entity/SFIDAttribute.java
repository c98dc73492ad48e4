/*
 * Stand-in for the repository server's client library (entity classes), which cannot be had.
 * Written from the plug-in's calls: it carries the data between the stand-in server and the plug-in.
 */
package com.renrevik.registry.openapi.entity;

import java.io.Serializable;

/** A name and value attached to a detected file (SFID candidate). */
public class SFIDAttribute implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String _name;
    private String _value;

    public String getName() { return _name; }
    public void setName(String name) { _name = name; }
    public String getValue() { return _value; }
    public void setValue(String value) { _value = value; }
}
