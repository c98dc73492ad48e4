/*
 * Wraps the repository browser's selection of asset property sources so the Eclipse properties
 * view can show read-only asset details. The constructor takes an array of OERAssetPropertySource,
 * uses it as the selection's elements, and copies each source's asset into a parallel array that
 * callers read through getAssetEntities. getAdapter and getPropertySource create new property
 * sources on demand. Each property source builds its descriptor list once, on the first
 * getPropertyDescriptors call, and getPropertyValue expects that list to exist already. Each
 * descriptor carries its own value, so a value lookup is a search of that cached list by id.
 */
package oracle.eclipse.tools.oer.ui.views;

import com.renrevik.registry.openapi.entity.Asset;
import com.renrevik.registry.openapi.entity.FileInfo;
import com.renrevik.registry.openapi.entity.ProjectAsset;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.AssetWrapper;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.api.RepositoryException;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.util.FileInfoUtil;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * @see IStructuredSelection
 */
public class OERBrowserSelection extends StructuredSelection implements 
																IPropertySourceProvider, 
																IAdaptable {
	
	/**
	 * Keyed on this class; supplies every descriptor label and the shared category name.
	 */
	private static final ResourceLoader _resourceLoader = new ResourceLoader(OERBrowserSelection.class);
	
	/**
	 * Same length and order as the constructor's sources: index i holds the asset of source i.
	 */
	private Asset[] _assetEntities;
	
	/**
	 * These ids are the keys getPropertyValue matches against descriptor ids, so each id must stay
	 * unique within one asset's list.
	 */
	public static final String NAME_PROP_ID = "asset.property.name";
	public static final String DESC_PROP_ID = "asset.property.description";
	public static final String UUID_PROP_ID = "asset.property.uuid";
	public static final String ASSET_TYPE_PROP_ID = "asset.property.assertType";
	public static final String ACTIVE_STATUS_PROP_ID = "asset.property.activeStatus";
	public static final String REGISTRATION_STATUS_PROP_ID = "asset.property.registrationStatus";
	public static final String CATEGORIZATIONS_PROP_ID = "asset.property.categorizations";
	public static final String ARTIFACTS_PROP_ID = "asset.property.artifacts";
	public static final String CREATED_DATE_PROP_ID = "asset.property.createdDate";
	public static final String UPDATED_DATE_PROP_ID = "asset.property.updatedDate";
	/**
	 * Resolved once, when the class loads; every descriptor built below is put in this category.
	 */
	public static final String COMMON_PROP_CATEGORY = _resourceLoader.resource("common-properties-category-label");
	
	/**
	 * Constructor.
	 * @param connectionConfiguration Cannot be <code>null</code>.
	 * @param propertySources Array of {@link OERAssetPropertySource} instances.
	 */
	public OERBrowserSelection(ConnectionConfiguration connectionConfiguration, OERAssetPropertySource[] propertySources) {	
		// The superclass call has to come first, so the selection is built before the connection
		// checks run; the configuration is only validated here and is not kept.
		super(propertySources);
		if (connectionConfiguration == null) {
			throw new IllegalArgumentException("The connection configuration cannot be null");
		}
		if (connectionConfiguration.getConnection() == null) {
			throw new IllegalArgumentException("The connection configuration's connection cannot be null");
		}
		
		// Two sources give an array of length 2 holding their assets in the same order; a source
		// whose asset is null leaves a null entry.
		_assetEntities = new Asset[propertySources.length];
		for (int i = 0; i < propertySources.length; i++) {
			_assetEntities[i] = propertySources[i]._asset;
		}
	}
	
	@Override
	public IPropertySource getPropertySource(Object object) {
		// Only raw Asset objects are wrapped, and a new source with an empty cache is made on
		// every call; any other object yields null.
		if (object instanceof Asset) {
			return new OERAssetPropertySource((Asset) object);
		}
		return null;
	}
	
	public Asset[] getAssetEntities() {
		// Returns the internal array itself, not a copy, so changes by callers show in this
		// selection.
		return _assetEntities == null ? new Asset[0] : _assetEntities;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == IPropertySource.class) {
			// Only the first asset is exposed; with no assets the source holds null and reports
			// zero descriptors.
			return new OERAssetPropertySource(_assetEntities == null || _assetEntities.length == 0 ? null : _assetEntities[0]);
		}
		return null;
	}

	/**
	 * Read-only property source for one asset, or for null; it builds its descriptors lazily and
	 * keeps them.
	 */
	static public class OERAssetPropertySource implements IPropertySource {

		private final Asset _asset;
		/**
		 * Stays null until getPropertyDescriptors runs for a non-null asset; after that it is
		 * never rebuilt.
		 */
		List <PropertyDescriptor> _propertyDescriptors = null;
		
		public OERAssetPropertySource(Asset asset) {
			_asset = asset;
		}
		
		public Asset getAsset() {
			return _asset;
		}
		
		@Override
		public Object getEditableValue() {
			// No editable value, which marks the properties as not editable; reset and set below
			// do nothing.
			return null;
		}

		@Override
		public IPropertyDescriptor[] getPropertyDescriptors() {
			
			// A null asset gives an empty array and leaves the cache null.
			if (_asset == null) {
				return new IPropertyDescriptor[0];
			}
			
			if (_propertyDescriptors == null) {
				// The runtime type picks which establishPropertyDescriptors overload fills the
				// list; an Asset of any other type throws at this point.
				if (_asset instanceof AssetWrapper) {
					establishPropertyDescriptors((AssetWrapper) _asset);
				}
				else if (_asset instanceof ProjectAsset) {
					establishPropertyDescriptors((ProjectAsset) _asset);
				}
				else {
					throw new RuntimeException("Asset instanceof " + _asset.getClass().getName());
				}
			}
			// Each call copies the cached list into a new array.
			return _propertyDescriptors.toArray(new IPropertyDescriptor[0]);
		}

		@Override
		public Object getPropertyValue(Object id) {

			// getPropertyDescriptors must have run first; only the description id below works
			// without the list.
			assert _propertyDescriptors != null;
			assert id != null;
			
			//the description is read straight from the asset, without searching the descriptors
			if (id.equals(DESC_PROP_ID)) {
				return _asset.getDescription();
			}
			
			// The first descriptor with a matching id wins. An id that is not in the list gives
			// back its own string; for example, an asset with no UUID shows "asset.property.uuid"
			// for UUID_PROP_ID.
			for (IPropertyDescriptor desc : _propertyDescriptors) {
				if (desc.getId().equals(id) && desc instanceof PropertyDescriptorWithValue) {
					return ((PropertyDescriptorWithValue) desc).getPropertyValue();
				}
			}
			return id.toString();
		}

		@Override
		public boolean isPropertySet(Object id) {
			// Always reports the property as set, so the sheet never treats a value as a default.
			return true;
		}

		@Override
		public void resetPropertyValue(Object id) {
		}

		@Override
		public void setPropertyValue(Object id, Object value) {
		}
		
		/**
		 * Fills the list in display order: name, description, type, active status, registration
		 * status, then UUID if present, artifacts if any files exist, and last the created and
		 * updated dates.
		 */
		private void establishPropertyDescriptors(Asset asset) {
			
			assert asset != null;
			
			// Replaces any earlier list with a new one.
			_propertyDescriptors = new ArrayList<PropertyDescriptor>();
			PropertyDescriptorWithValue propDesc;
			
			propDesc = new PropertyDescriptorWithValue(
					NAME_PROP_ID,
					_resourceLoader.resource("name-property-label"),
					asset.getName());
			propDesc.setCategory(COMMON_PROP_CATEGORY);
			_propertyDescriptors.add(propDesc);
			
			propDesc = new PropertyDescriptorWithValue(
					DESC_PROP_ID,
					_resourceLoader.resource("desc-property-label"),
					asset.getDescription());
			propDesc.setCategory(COMMON_PROP_CATEGORY);
			_propertyDescriptors.add(propDesc);
			
			propDesc = new PropertyDescriptorWithValue(
					ASSET_TYPE_PROP_ID,
					_resourceLoader.resource("asset-type-property-label"),
					asset.getTypeName());
			propDesc.setCategory(COMMON_PROP_CATEGORY);
			_propertyDescriptors.add(propDesc);
			
			propDesc = new PropertyDescriptorWithValue(
					ACTIVE_STATUS_PROP_ID,
					_resourceLoader.resource("active-status-property-label"),
					asset.getActiveStatusBaseName());
			propDesc.setCategory(COMMON_PROP_CATEGORY);
			_propertyDescriptors.add(propDesc);
			
			propDesc = new PropertyDescriptorWithValue(
					REGISTRATION_STATUS_PROP_ID,
					_resourceLoader.resource("registration-status-property-label"),
					asset.getRegistrationStatusBaseName());
			propDesc.setCategory(COMMON_PROP_CATEGORY);
			_propertyDescriptors.add(propDesc);
			
			String uuid = asset.getUUID(); //may be null
			// With no UUID the descriptor is left out, so the UUID lookup falls back to the id
			// string.
			if (uuid != null) {
				propDesc = new PropertyDescriptorWithValue(
					UUID_PROP_ID,
					_resourceLoader.resource("uuid-property-label"),
					uuid);
				propDesc.setCategory(COMMON_PROP_CATEGORY);
				_propertyDescriptors.add(propDesc);
			}
			
			StringBuilder artifactsBuilder = new StringBuilder();
			FileInfo[] fileArray = asset.getFiles();
			
			// The artifacts row appears only when the asset has at least one file.
			if (fileArray != null && fileArray.length > 0) {
				int len = fileArray.length;
				int numFiles = 0;
				for (int i = 0; i < len; i++) {
					try {
						// On a RepositoryException a warning is logged and the plain file name is
						// used instead, so one bad file still gets listed.
						artifactsBuilder.append(FileInfoUtil.fileNamingStrategy(fileArray[i]));
					} catch (RepositoryException re) {
						LogUtil.logWarning(Activator.getDefault(), re.getLocalizedMessage());
						artifactsBuilder.append(fileArray[i].getName());
					}
					artifactsBuilder.append(", ");
					numFiles++;
				}
				
				if (artifactsBuilder.length() > 0) {
					// Trims the trailing ", " left after the last file: "a, b, " becomes "a, b".
					artifactsBuilder.setLength(artifactsBuilder.length() - 2);
				}
				
				//create the descriptor with the singular or plural label
				PropertyDescriptorWithValue propertyDescriptor = null;
				// numFiles goes up once for every file, so here it equals fileArray.length, which
				// is at least 1; one of the two branches always runs, and the label is singular
				// only for exactly one file.
				if (numFiles == 1) {
					propertyDescriptor = new PropertyDescriptorWithValue(
							ARTIFACTS_PROP_ID,
							_resourceLoader.resource("artifacts-property-label"),
							artifactsBuilder.toString());
				}
				else if (numFiles > 1) {
					propertyDescriptor = new PropertyDescriptorWithValue(
							ARTIFACTS_PROP_ID,
							_resourceLoader.resource("artifacts-property-label-plural"),
							artifactsBuilder.toString());
				}
				propertyDescriptor.setCategory(COMMON_PROP_CATEGORY);
				_propertyDescriptors.add(propertyDescriptor);	
			}

			//created date
			propDesc = new PropertyDescriptorWithValue(
					CREATED_DATE_PROP_ID,
					_resourceLoader.resource("created-date-property-label"),
					((asset instanceof AssetWrapper) ? 
							((AssetWrapper) asset).getCreatedDateString() :
							null));
			// The date strings come only from AssetWrapper; for any other asset both date rows
			// still appear, with null values.
			propDesc.setCategory(COMMON_PROP_CATEGORY);
			_propertyDescriptors.add(propDesc);
			//updated date
			propDesc = new PropertyDescriptorWithValue(
					UPDATED_DATE_PROP_ID,
					_resourceLoader.resource("updated-date-property-label"),
					((asset instanceof AssetWrapper) ? 
							((AssetWrapper) asset).getUpdatedDateString() :
							null));
			propDesc.setCategory(COMMON_PROP_CATEGORY);
			_propertyDescriptors.add(propDesc);
		}

		/**
		 * A ProjectAsset gets only the five common rows, with no UUID, artifacts or dates.
		 */
		private void establishPropertyDescriptors(ProjectAsset asset) {
			
			assert asset != null;
			
			_propertyDescriptors = new ArrayList<PropertyDescriptor>();
			PropertyDescriptorWithValue propDesc;
			
			propDesc = new PropertyDescriptorWithValue(
					NAME_PROP_ID,
					_resourceLoader.resource("name-property-label"),
					asset.getName());
			propDesc.setCategory(COMMON_PROP_CATEGORY);
			_propertyDescriptors.add(propDesc);
			
			propDesc = new PropertyDescriptorWithValue(
					DESC_PROP_ID,
					_resourceLoader.resource("desc-property-label"),
					asset.getDescription());
			propDesc.setCategory(COMMON_PROP_CATEGORY);
			_propertyDescriptors.add(propDesc);
			
			propDesc = new PropertyDescriptorWithValue(
					ASSET_TYPE_PROP_ID,
					_resourceLoader.resource("asset-type-property-label"),
					asset.getTypeName());
			propDesc.setCategory(COMMON_PROP_CATEGORY);
			_propertyDescriptors.add(propDesc);
			
			propDesc = new PropertyDescriptorWithValue(
					ACTIVE_STATUS_PROP_ID,
					_resourceLoader.resource("active-status-property-label"),
					asset.getActiveStatusBaseName());
			propDesc.setCategory(COMMON_PROP_CATEGORY);
			_propertyDescriptors.add(propDesc);
			
			propDesc = new PropertyDescriptorWithValue(
					REGISTRATION_STATUS_PROP_ID,
					_resourceLoader.resource("registration-status-property-label"),
					asset.getRegistrationStatusBaseName());
			propDesc.setCategory(COMMON_PROP_CATEGORY);
			_propertyDescriptors.add(propDesc);
		}
	}

	//property descriptor that also carries the property's value
	static class PropertyDescriptorWithValue extends PropertyDescriptor {
		
		/**
		 * Set once at construction, so each value is a snapshot of the asset taken when the list
		 * was built.
		 */
		private final Object _propertyValue;
		
		public PropertyDescriptorWithValue(Object id, String displayName, Object propertyValue) {
			super(id, displayName);
			_propertyValue = propertyValue;
		}
		
		public Object getPropertyValue() {
			return _propertyValue;
		}
	}
}
