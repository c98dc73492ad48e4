package oracle.eclipse.tools.oer.ui.relationship.parts;

import com.renrevik.registry.openapi.entity.Asset;

import oracle.eclipse.tools.oer.ui.relationship.model.AssetRelationship;
import oracle.eclipse.tools.oer.ui.relationship.model.RelationshipModel;
import oracle.eclipse.tools.oer.ui.views.OERRelationshipsView;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * Creates the edit parts of the Asset Relationships view: the diagram for the relationship model,
 * a node for the selected asset and for each relationship group, and a connection for each asset
 * relationship. The assets listed inside a group are part of the group's figure and get no part.
 */
public class AssetModelFactory implements EditPartFactory
{
  private OERRelationshipsView _view;

  public AssetModelFactory( OERRelationshipsView view )
  {
    _view = view;
  }

  public EditPart createEditPart( EditPart context, Object model )
  {
    EditPart part;
    if( model instanceof RelationshipModel )
    {
      part = new RelationshipModelPart( _view );
    }
    else if( model instanceof RelationshipModel.RelationshipGroup )
    {
      part = new RelationshipGroupEditPart();
    }
    else if( model instanceof AssetRelationship )
    {
      part = new AssetRelationshipEditPart( _view );
    }
    else if( model instanceof Asset )
    {
      part = new AssetEditPart();
    }
    else
    {
      return null;
    }
    part.setModel( model );
    return part;
  }
}
