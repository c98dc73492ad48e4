/*
 * Stand-in for the repository server's client library (entity classes), which cannot be had.
 * Written from the plug-in's calls: it carries the data between the stand-in server and the plug-in.
 */
package com.renrevik.registry.openapi.entity;

import java.io.Serializable;

/** A file found in a workspace, identified by the fingerprint (SFID) of its contents. */
public class SFIDCandidate implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String _filepath;
    private long _generatedById;
    private String _hostIP;
    private String _hostname;
    private String _sfid;
    private String _sfidAlgorithm;
    private String _source;
    private SFIDAttribute[] _attributes;

    public String getFilepath() { return _filepath; }
    public void setFilepath(String filepath) { _filepath = filepath; }
    public long getGeneratedByID() { return _generatedById; }
    public void setGeneratedByID(long id) { _generatedById = id; }
    public String getHostIP() { return _hostIP; }
    public void setHostIP(String hostIP) { _hostIP = hostIP; }
    public String getHostname() { return _hostname; }
    public void setHostname(String hostname) { _hostname = hostname; }
    public String getSFID() { return _sfid; }
    public void setSFID(String sfid) { _sfid = sfid; }
    public String getSFIDAlgorithm() { return _sfidAlgorithm; }
    public void setSFIDAlgorithm(String algorithm) { _sfidAlgorithm = algorithm; }
    public String getSource() { return _source; }
    public void setSource(String source) { _source = source; }
    public SFIDAttribute[] getAttributes() { return _attributes; }
    public void setAttributes(SFIDAttribute[] attributes) { _attributes = attributes; }
}
