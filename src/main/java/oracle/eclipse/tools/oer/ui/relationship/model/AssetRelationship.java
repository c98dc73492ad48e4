/*
 * Holds one edge of the relationship graph: its source and target ends, each an asset or a
 * relationship group, plus the repository relationship it represents. The constructor asserts that
 * all three are non-null.
 */
package oracle.eclipse.tools.oer.ui.relationship.model;

import oracle.eclipse.tools.oer.RelationshipEntity;

public class AssetRelationship
{

  public Object _source;

  public Object _target;

  private RelationshipEntity _relationshipEntity;

  public AssetRelationship( Object source, Object target, RelationshipEntity relationshipEntity )
  {
    assert ( source != null );
    assert ( target != null );
    assert ( relationshipEntity != null );

    _source = source;
    _target = target;
    _relationshipEntity = relationshipEntity;
  }

  public RelationshipEntity getRelationshipEntity()
  {
    return this._relationshipEntity;
  }

}
