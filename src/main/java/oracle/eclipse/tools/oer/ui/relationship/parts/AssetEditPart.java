package oracle.eclipse.tools.oer.ui.relationship.parts;

import com.renrevik.registry.openapi.entity.Asset;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.oer.ui.relationship.figures.AssetFigure;
import oracle.eclipse.tools.oer.ui.relationship.model.AssetRelationship;
import oracle.eclipse.tools.oer.ui.relationship.model.RelationshipModel;
import oracle.eclipse.tools.oer.ui.relationship.model.RelationshipModel.RelationshipGroup;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * The selected asset in the middle of the diagram. Its connections are kept by the groups: it is
 * the source of the connections into the downstream groups and the target of those coming from the
 * upstream groups.
 */
public class AssetEditPart extends AbstractGraphicalEditPart
{
  @Override
  protected IFigure createFigure()
  {
    return new AssetFigure( (Asset) getModel() );
  }

  @Override
  protected void createEditPolicies()
  {
  }

  @Override
  protected List getModelSourceConnections()
  {
    List<AssetRelationship> connections = new ArrayList<AssetRelationship>();
    for( RelationshipGroup group : getRelationshipModel().getDownstreamRelationshipGroups() )
    {
      connections.addAll( group.getInConnections() );
    }
    return connections;
  }

  @Override
  protected List getModelTargetConnections()
  {
    List<AssetRelationship> connections = new ArrayList<AssetRelationship>();
    for( RelationshipGroup group : getRelationshipModel().getUpstreamRelationshipGroups() )
    {
      connections.addAll( group.getOutConnections() );
    }
    return connections;
  }

  private RelationshipModel getRelationshipModel()
  {
    return (RelationshipModel) getParent().getModel();
  }
}
