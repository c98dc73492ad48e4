/*
 * Builds the relationship groups for one selected asset from relationships fetched once from the
 * repository connection in the constructor. Relationships where the asset is the source go into
 * downstream groups; all others go into upstream groups. Groups are keyed by role name, so
 * relationships sharing a role name collect their opposite assets in one group. Each group gets
 * one connection between the selected asset and the group, built from the first relationship seen
 * under that name.
 */
package oracle.eclipse.tools.oer.ui.relationship.model;

import com.renrevik.registry.openapi.entity.Asset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.oer.RelationshipEntity;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.api.RepositoryException;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.ui.OERUtil;
import oracle.eclipse.tools.oer.util.LogUtil;

public class RelationshipModel
{
  private Asset _asset;

  private Map<String, RelationshipGroup> _upstreamRelationshipGroups;

  private Map<String, RelationshipGroup> _downstreamRelationshipGroups;

  /**
   * A null asset is rejected before any repository call; the groups are filled here and are not
   * rebuilt afterwards.
   */
  public RelationshipModel( Asset asset )
  {
    _upstreamRelationshipGroups = new HashMap<String, RelationshipGroup>();
    _downstreamRelationshipGroups = new HashMap<String, RelationshipGroup>();

    if( asset == null )
    {
      throw new IllegalArgumentException( "asset cannot be null" );
    }
    _asset = asset;
    buildRelationshipGroups();
  }

  public Asset getSelectedAsset()
  {
    return _asset;
  }

  /**
   * Returns the map's live values view, in no defined order because the backing map is a HashMap.
   */
  public Collection<RelationshipGroup> getUpstreamRelationshipGroups()
  {
    return _upstreamRelationshipGroups.values();
  }

  public Collection<RelationshipGroup> getDownstreamRelationshipGroups()
  {
    return _downstreamRelationshipGroups.values();
  }


  private void buildRelationshipGroups()
  {
    ConnectionConfiguration cc = OERPreferences.get().getConnectionConfiguration();
    RelationshipEntity[] relationships = null;
    // On a RepositoryException the connection-lost check runs and the error is logged.
    // relationships then stays null, so the model ends up with empty groups instead of failing.
    try
    {
      relationships = cc.getConnection().getOERInterface().getRelationships( _asset );
    }
    catch( RepositoryException e )
    {
      OERUtil.checkForConnectionLostDialog( e );
      LogUtil.logException( Activator.getDefault(), e );
    }
    if( relationships == null )
    {
      return;
    }
    for( RelationshipEntity relationship : relationships )
    {
      // Matching source ID makes the relationship downstream; every other relationship, including
      // one where neither end matches, is treated as upstream.
      if( relationship.getSource().getID() == _asset.getID() )
      {
        addDownstreamConnection( relationship );
      }
      else
      {
        addUpstreamConnection( relationship );
      }
    }
  }

  private void addDownstreamConnection( RelationshipEntity relationship )
  {
    assert relationship != null;

    // Downstream groups are named by target role. For example, two relationships with target role
    // "uses" from the selected asset yield one "uses" group holding both targets.
    String relationshipName = relationship.getTargetRoleName();
    RelationshipGroup relGroup = _downstreamRelationshipGroups.get( relationshipName );
    if( relGroup == null )
    {
      // The in-connection is added only when the group is first created, so each downstream group
      // has exactly one, carrying the first relationship seen under that name.
      relGroup = new RelationshipGroup( relationshipName, relationship );
      relGroup.addInConnection( _asset );
    }
    relGroup.addContainedAsset( relationship.getOpposite( _asset ) );
    // Re-putting an existing group replaces it with itself, so the map is unchanged apart from a
    // newly created group.
    _downstreamRelationshipGroups.put( relationshipName, relGroup );
  }

  private void addUpstreamConnection( RelationshipEntity relationship )
  {
    assert relationship != null;
    // Upstream groups are keyed by source role name, and their single out-connection runs from the
    // group to the selected asset.
    String relationshipName = relationship.getSourceRoleName();
    RelationshipGroup relGroup = _upstreamRelationshipGroups.get( relationshipName );
    if( relGroup == null )
    {
      relGroup = new RelationshipGroup( relationshipName, relationship );
      relGroup.addOutConnection( _asset );
    }

    relGroup.addContainedAsset( relationship.getOpposite( _asset ) );
    _upstreamRelationshipGroups.put( relationshipName, relGroup );
  }

  /**
   * A named set of assets on one side of the selected asset. In-connections end at this group and
   * out-connections start from it, and each connection uses the group's relationship entity.
   */
  public static class RelationshipGroup
  {
    private String _name;

    private RelationshipEntity _relationshipEntity;

    private List<AssetRelationship> _inConnections;

    private List<AssetRelationship> _outConnections;

    private List<Asset> _containedAssets;

    public RelationshipGroup( String name, RelationshipEntity relationshipEntity )
    {
      _inConnections = new ArrayList<AssetRelationship>();
      _outConnections = new ArrayList<AssetRelationship>();
      _containedAssets = new ArrayList<Asset>();

      _name = name;
      _relationshipEntity = relationshipEntity;

    }

    public void addInConnection( Asset asset )
    {
      if( asset == null )
      {
        throw new IllegalArgumentException( "relationship entity cannot be null" );
      }

      // The group itself is the target end, so an AssetRelationship end may be a group rather than
      // an asset.
      AssetRelationship assetRel = new AssetRelationship( asset, this, _relationshipEntity );
      _inConnections.add( assetRel );
    }

    public void addOutConnection( Asset asset )
    {
      if( asset == null )
      {
        throw new IllegalArgumentException( "relationship entity cannot be null" );
      }

      AssetRelationship assetRel = new AssetRelationship( this, asset, _relationshipEntity );
      _outConnections.add( assetRel );
    }

    public void addContainedAsset( Asset asset )
    {
      if( asset == null )
      {
        throw new IllegalArgumentException( "Contained asset cannot be null" );
      }

      _containedAssets.add( asset );
    }

    public List<AssetRelationship> getInConnections()
    {
      return _inConnections;
    }

    public List<AssetRelationship> getOutConnections()
    {
      return _outConnections;
    }

    /**
     * Returns the live list, so callers that change it change the group.
     */
    public List<Asset> getContainedAssets()
    {
      return _containedAssets;
    }

    public String getName()
    {
      return _name;
    }

    public RelationshipEntity getRelationshipEntity()
    {
      return _relationshipEntity;
    }
  }
}
