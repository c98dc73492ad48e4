/*
 * Wraps a repository categorization type and, when constructed, builds one Categorization tree per
 * top-level categorization. getCategorizations returns a read-only view of that same list, so
 * callers receive the same objects on every call.
 */
package oracle.eclipse.tools.oer.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A categorization type with its top-level categorizations.
 */
public class CategorizationType
{
    private final com.renrevik.registry.openapi.entity.CategorizationType _type;

    private final List<Categorization> _categorizations = new ArrayList<Categorization>();

    CategorizationType(com.renrevik.registry.openapi.entity.CategorizationType type)
    {
        _type = type;
        for (com.renrevik.registry.openapi.entity.Categorization c : type.getCategorizations())
        {
            // A null parent marks these as top-level; each Categorization constructor builds its
            // own sub-categorizations recursively.
            _categorizations.add(new Categorization(c, null));
        }
    }

    public Long getID()
    {
        return _type.getID();
    }

    public String getDisplayPlural()
    {
        return _type.getDisplayPlural();
    }

    public List<Categorization> getCategorizations() throws RepositoryException
    {
        return Collections.unmodifiableList(_categorizations);
    }
}
