package oracle.eclipse.tools.oer.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A categorization as the repository sent it, with its sub-categorizations. The same objects are
 * returned on every call, so tree viewers can keep their state.
 */
public class Categorization
{
    private final com.renrevik.registry.openapi.entity.Categorization _categorization;

    private final Categorization _parent;

    private final List<Categorization> _children = new ArrayList<Categorization>();

    Categorization(com.renrevik.registry.openapi.entity.Categorization categorization, Categorization parent)
    {
        _categorization = categorization;
        _parent = parent;
        for (com.renrevik.registry.openapi.entity.Categorization child : categorization.getChildren())
        {
            _children.add(new Categorization(child, this));
        }
    }

    public List<Categorization> getChildren() throws RepositoryException
    {
        return Collections.unmodifiableList(_children);
    }

    public String getDisplayName()
    {
        return _categorization.getDisplayName();
    }

    public String getName()
    {
        return _categorization.getName();
    }

    /** @return the parent, or null for a top-level categorization */
    public Categorization getParent()
    {
        return _parent;
    }

    public long getTypeID()
    {
        return _categorization.getTypeID();
    }
}
