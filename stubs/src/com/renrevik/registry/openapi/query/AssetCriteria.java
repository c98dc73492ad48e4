/*
 * Stand-in for the repository server's client library (query classes), which cannot be had.
 * Written from the plug-in's calls: the criteria are sent to the stand-in server, which evaluates them.
 */
package com.renrevik.registry.openapi.query;

import java.io.Serializable;

/** The terms of an asset query; an asset matches when it matches every term. */
public class AssetCriteria implements Serializable
{
    private static final long serialVersionUID = 1L;

    private SearchTerm[] _searchTerms = new SearchTerm[0];

    public SearchTerm[] getSearchTerms() { return _searchTerms; }
    public void setSearchTerms(SearchTerm[] searchTerms) { _searchTerms = searchTerms; }
}
