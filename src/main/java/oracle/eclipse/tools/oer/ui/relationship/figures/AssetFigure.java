/*
 * Shows a single asset as a label with its icon above its text. The text is the name after the
 * last slash, followed by the version in parentheses when it is present. The tooltip holds the
 * full name.
 */
package oracle.eclipse.tools.oer.ui.relationship.figures;

import com.renrevik.registry.openapi.entity.Asset;

import oracle.eclipse.tools.common.util.StringUtil;
import oracle.eclipse.tools.oer.ui.Activator;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;

public class AssetFigure extends Label
{
  private Asset _asset;

  public AssetFigure( Asset asset )
  {
    _asset = asset;

    String assetName = _asset.getName();
    int index = assetName.lastIndexOf( "/" );
    String name = ( index == -1 ) ? assetName : assetName.substring( index + 1 );
    String version = _asset.getVersion();
    if( StringUtil.isEmpty( version ) )
    {
      setText( name );
      setToolTip( new Label( assetName ) );
    }
    else
    {
      setText( name + " (" + version + ")" );
      setToolTip( new Label( assetName + " (" + version + ")" ) );
    }
    setIcon( Activator.Images.SELECTED_ASSET_IMAGE.getImage() );
    // SOUTH places the text under the icon.
    setTextPlacement( PositionConstants.SOUTH );
  }
}
