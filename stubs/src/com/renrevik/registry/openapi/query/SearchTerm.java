/*
 * Stand-in for the repository server's client library (query classes), which cannot be had.
 * Written from the plug-in's calls: the criteria are sent to the stand-in server, which evaluates them.
 */
package com.renrevik.registry.openapi.query;

import java.io.Serializable;

/**
 * One term of a query: a field key, an operator (EQ, NEQ or LIKE, where LIKE takes % as a
 * wildcard) and a value. A categorization term also names the categorization type.
 */
public class SearchTerm implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String _key;
    private String _operator;
    private String _value;
    private long _typeId;

    public SearchTerm(String key, String operator, String value, long typeId)
    {
        _key = key;
        _operator = operator;
        _value = value;
        _typeId = typeId;
    }

    public String getKey() { return _key; }
    public String getOperator() { return _operator; }
    public String getValue() { return _value; }
    public long getTypeID() { return _typeId; }

    @Override
    public String toString()
    {
        return _key + (_typeId > 0 ? "(" + _typeId + ")" : "") + " " + _operator + " \"" + _value + "\"";
    }
}
