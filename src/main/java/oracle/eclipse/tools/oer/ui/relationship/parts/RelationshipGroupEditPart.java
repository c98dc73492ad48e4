package oracle.eclipse.tools.oer.ui.relationship.parts;

import java.util.List;

import oracle.eclipse.tools.oer.ui.relationship.figures.AssetCollectionWithLabelFigure;
import oracle.eclipse.tools.oer.ui.relationship.model.RelationshipModel.RelationshipGroup;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * A relationship group, drawn as a box named by the role with one row per related asset. An
 * upstream group is the source of its connection to the selected asset, a downstream group the
 * target of the connection from it.
 */
public class RelationshipGroupEditPart extends AbstractGraphicalEditPart
{
  @Override
  protected IFigure createFigure()
  {
    return new AssetCollectionWithLabelFigure( getRelationshipGroup() );
  }

  @Override
  protected void createEditPolicies()
  {
  }

  @Override
  protected List getModelSourceConnections()
  {
    return getRelationshipGroup().getOutConnections();
  }

  @Override
  protected List getModelTargetConnections()
  {
    return getRelationshipGroup().getInConnections();
  }

  private RelationshipGroup getRelationshipGroup()
  {
    return (RelationshipGroup) getModel();
  }
}
