/*
 * Draws a relationship as a bendpoint-routed polyline with an arrowhead at the target, and also
 * one at the source for both bidirectional kinds. For ordered bidirectional relationships it also
 * creates source and target role-name labels. A figure listener adds these labels to the view's
 * link label layer and places them at bounds computed by the view's label layout manager each time
 * the connection moves.
 */
package oracle.eclipse.tools.oer.ui.relationship.figures;

import oracle.eclipse.tools.oer.RelationshipEntity;
import oracle.eclipse.tools.oer.ui.relationship.model.AssetRelationship;
import oracle.eclipse.tools.oer.ui.views.OERRelationshipsView;

import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class AssetRelationFigure extends PolylineConnection
{
  private Label _sourceLabel = null;

  private Label _targetLabel = null;

  private Rectangle _targetLabelBounds = new Rectangle( 0, 0, 0, 0 );

  private Rectangle _sourceLabelBounds = new Rectangle( 0, 0, 0, 0 );

  private OERRelationshipsView _assetViewer;

  /**
   * Created with a null device and shared by every instance; it colours both role labels.
   */
  private static final Color TextColor = new Color( null, 23, 66, 140 );

  public AssetRelationFigure( AssetRelationship assetRelation, OERRelationshipsView viewer )
  {
    assert ( assetRelation != null );
    _assetViewer = viewer;

    RelationshipEntity relationshipEntity = assetRelation.getRelationshipEntity();
    PolygonDecoration targetDecoration = new PolygonDecoration();
    setTargetDecoration( targetDecoration );

    if( relationshipEntity.getDirectionKind() == RelationshipEntity.DirectionKind.BIDIRECTIONAL
        || relationshipEntity.getDirectionKind() == RelationshipEntity.DirectionKind.ORDERED_BIDIRECTIONAL )
    {
      PolygonDecoration sourceDecoration = new PolygonDecoration();
      setSourceDecoration( sourceDecoration );

      // Only ordered bidirectional relationships get labels and the listener, so for other kinds
      // both labels stay null, which setLabelState checks.
      if( relationshipEntity.getDirectionKind() == RelationshipEntity.DirectionKind.ORDERED_BIDIRECTIONAL )
      {
        _targetLabel = new Label( relationshipEntity.getTargetRoleName() );
        _targetLabel.setForegroundColor( TextColor );
        _sourceLabel = new Label( relationshipEntity.getSourceRoleName() );
        _sourceLabel.setForegroundColor( TextColor );
        addFigureListener();
      }
    }

    setConnectionRouter( new BendpointConnectionRouter() );
  }

  private void addFigureListener()
  {
    addFigureListener( new FigureListener()
    {
      public void figureMoved( IFigure figure )
      {
        Point p1 = getPoints().getFirstPoint();
        // Returns early while the first point has a zero x or y, such as before routing has placed
        // the connection; a point lying on either axis is also skipped.
        if( p1.x == 0 || p1.y == 0 )
          return;

        _assetViewer.getLinkLabelLayer().add( _sourceLabel );
        _assetViewer.getLinkLabelLayer().add( _targetLabel );

        // The layout manager returns the source bounds first and the target bounds second, as the
        // asserts and assignments below expect.
        Rectangle[] bounds = _assetViewer.getLabelLayoutManager()
                                         .layoutLinkLabel( AssetRelationFigure.this, _sourceLabel, _targetLabel );
        assert bounds != null;
        assert bounds.length == 2;
        _sourceLabelBounds = bounds[ 0 ];
        _targetLabelBounds = bounds[ 1 ];

        setLabelState();
      }
    } );
  }

  /**
   * Copies of the stored rectangles are given to the labels so that the labels and these fields
   * never share one Rectangle object.
   */
  private void setLabelState()
  {
    if( _sourceLabel != null )
    {
      _sourceLabel.setBounds( _sourceLabelBounds.getCopy() );
    }

    if( _targetLabel != null )
    {
      _targetLabel.setBounds( _targetLabelBounds.getCopy() );
    }
  }
}
