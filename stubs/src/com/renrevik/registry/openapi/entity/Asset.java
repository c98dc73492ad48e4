/*
 * Stand-in for the repository server's client library (entity classes), which cannot be had.
 * Written from the plug-in's calls: it carries the data between the stand-in server and the plug-in.
 */
package com.renrevik.registry.openapi.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A repository asset. Two assets are equal when their IDs are equal, so a ProjectAsset and the
 * plain Asset of the same repository asset are equal keys.
 */
public class Asset implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long _id;
    private String _name;
    private String _displayName;
    private String _version;
    private String _description;
    private long _typeId;
    private String _typeName;
    private String _typeIcon;
    private String _registrationStatus;
    private String _activeStatus;
    private String _uuid;
    private FileInfo[] _files;
    private Categorization[] _categorizations = new Categorization[0];
    private Date _created;
    private Date _updated;
    private Map<String, String> _fields = new HashMap<String, String>();

    public Asset()
    {
    }

    /** Copies every value of the given asset. */
    public Asset(Asset other)
    {
        _id = other._id;
        _name = other._name;
        _displayName = other._displayName;
        _version = other._version;
        _description = other._description;
        _typeId = other._typeId;
        _typeName = other._typeName;
        _typeIcon = other._typeIcon;
        _registrationStatus = other._registrationStatus;
        _activeStatus = other._activeStatus;
        _uuid = other._uuid;
        _files = other._files;
        _categorizations = other._categorizations;
        _created = other._created;
        _updated = other._updated;
        _fields = new HashMap<String, String>(other._fields);
    }

    public long getID() { return _id; }
    public void setID(long id) { _id = id; }
    public String getName() { return _name; }
    public void setName(String name) { _name = name; }
    public String getDisplayName() { return _displayName != null ? _displayName : _name; }
    public void setDisplayName(String displayName) { _displayName = displayName; }
    public String getVersion() { return _version; }
    public void setVersion(String version) { _version = version; }
    public String getDescription() { return _description; }
    public void setDescription(String description) { _description = description; }
    public long getTypeID() { return _typeId; }
    public void setTypeID(long typeId) { _typeId = typeId; }
    public String getTypeName() { return _typeName; }
    public void setTypeName(String typeName) { _typeName = typeName; }
    /** A plug-in relative image path for the asset's type; may be null. */
    public String getTypeIcon() { return _typeIcon; }
    public void setTypeIcon(String typeIcon) { _typeIcon = typeIcon; }
    public String getRegistrationStatusBaseName() { return _registrationStatus; }
    public void setRegistrationStatusBaseName(String status) { _registrationStatus = status; }
    public String getActiveStatusBaseName() { return _activeStatus; }
    public void setActiveStatusBaseName(String status) { _activeStatus = status; }
    /** May be null. */
    public String getUUID() { return _uuid; }
    public void setUUID(String uuid) { _uuid = uuid; }
    /** May be null when the asset has no files. */
    public FileInfo[] getFiles() { return _files; }
    public void setFiles(FileInfo[] files) { _files = files; }
    public Categorization[] getCategorizations() { return _categorizations; }
    public void setCategorizations(Categorization[] categorizations) { _categorizations = categorizations; }
    public Date getCreatedDate() { return _created; }
    public void setCreatedDate(Date created) { _created = created; }
    public Date getUpdatedDate() { return _updated; }
    public void setUpdatedDate(Date updated) { _updated = updated; }
    /** Values of the other searchable fields, by field key. */
    public Map<String, String> getFields() { return _fields; }

    @Override
    public boolean equals(Object o)
    {
        return (o instanceof Asset) && ((Asset) o)._id == _id;
    }

    @Override
    public int hashCode()
    {
        return Long.hashCode(_id);
    }

    @Override
    public String toString()
    {
        return _name + " " + _version;
    }
}
