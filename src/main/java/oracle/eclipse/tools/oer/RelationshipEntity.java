package oracle.eclipse.tools.oer;

import com.renrevik.registry.openapi.entity.Asset;
import com.renrevik.registry.openapi.entity.Relationship;

/**
 * A relationship between two assets. The source's role name names the relationship as seen from
 * the target, and the target's role name as seen from the source.
 */
public class RelationshipEntity
{
    /** How the relationship is drawn: one way, both ways, or both ways with named roles. */
    public enum DirectionKind
    {
        ONE_WAY, BIDIRECTIONAL, ORDERED_BIDIRECTIONAL
    }

    private final Relationship _relationship;

    public RelationshipEntity(Relationship relationship)
    {
        _relationship = relationship;
    }

    public DirectionKind getDirectionKind()
    {
        return DirectionKind.valueOf(_relationship.getDirection());
    }

    public Asset getSource()
    {
        return _relationship.getSource();
    }

    public Asset getTarget()
    {
        return _relationship.getTarget();
    }

    /**
     * @return the end of the relationship that is not the given asset
     */
    public Asset getOpposite(Asset asset)
    {
        return (getSource().getID() == asset.getID()) ? getTarget() : getSource();
    }

    public String getSourceRoleName()
    {
        return _relationship.getSourceRoleName();
    }

    public String getTargetRoleName()
    {
        return _relationship.getTargetRoleName();
    }
}
