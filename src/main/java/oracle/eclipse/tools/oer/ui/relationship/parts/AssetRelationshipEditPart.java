package oracle.eclipse.tools.oer.ui.relationship.parts;

import oracle.eclipse.tools.oer.ui.relationship.figures.AssetRelationFigure;
import oracle.eclipse.tools.oer.ui.relationship.model.AssetRelationship;
import oracle.eclipse.tools.oer.ui.views.OERRelationshipsView;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;

/**
 * The arrow between the selected asset and a relationship group. Both ends use the default chopbox
 * anchors on the end figures. The figure gets the view, through which it puts its role-name labels
 * on the view's link label layer and places them with the view's label layout manager.
 */
public class AssetRelationshipEditPart extends AbstractConnectionEditPart
{
  private OERRelationshipsView _view;

  public AssetRelationshipEditPart( OERRelationshipsView view )
  {
    _view = view;
  }

  @Override
  protected IFigure createFigure()
  {
    return new AssetRelationFigure( (AssetRelationship) getModel(), _view );
  }

  @Override
  protected void createEditPolicies()
  {
  }
}
