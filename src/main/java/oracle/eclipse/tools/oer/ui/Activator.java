/*
 * Acts as the plugin's lifecycle entry point and a static access point to the running instance,
 * and builds all icon paths from one icons/ root. start registers a JVM shutdown hook, publishes
 * the instance and, if a preference allows it, attaches the shared project creation listener; stop
 * reverses this and clears the instance. The Images enum fills the plugin image registry, keyed by
 * each icon's path. The two dimming helpers derive greyed, translucent copies of any image and
 * cache them in that same registry. Every static helper that calls getDefault needs start to have
 * run and stop not yet to have run.
 */
package oracle.eclipse.tools.oer.ui;

import com.renrevik.registry.eclipse.project.ProjectCreationListener;

import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Central place for information common to this plugin.<br>
 * Also works as a singleton as well as used by the Eclipse framework for plugin management.
 *
 */
public class Activator extends AbstractUIPlugin
{
  /**
   * Bundle id that every imageDescriptorFromPlugin lookup in this class resolves icon paths
   * against.
   */
  public static final String PLUGIN_ID = "oracle.eclipse.tools.oer.ui";

  /** The ALER common project facet ID. */
  public static final String AL_COMMON_FACET_ID = "aqualogic.common";
  
  /** The ALER common project facet version. */
  public static final String AL_COMMON_FACET_VERSION = "3.0";
  
  /** Automation Name constant. */
  public static final String AUTOMATION_NAME_KEY = "name";
  
  /** The dimmed icon prefix. */
  private static final String DIMMED_IMAGE_KEY_PREFIX = "dimmed";

  /**
   * Icon directories nest by concatenation, so each path below is relative to the plugin root, and
   * the same string is used both to load the file and as its image registry key.
   */
  public static final String ICON_DIR = "icons/";
  public static final String ALER_ICON_DIR = ICON_DIR + "aler/";
  public static final String TOOL_BAR_ICON_DIR = ICON_DIR + "toolbar/";
  /**
   * For example, ALER_PRECRIBED_GRUSE_NAME becomes icons/aler/prescribed/gruse.gif.
   */
  public static final String ALER_PRESCRIBED_ICON_DIR = ALER_ICON_DIR + "prescribed/";
  public static final String ALER_DIALOG_ICON_DIR = ALER_ICON_DIR + "dialog/";
  public static final String ALER_PERCENTAGES_ICON_DIR = ALER_ICON_DIR + "percentages/";
  public static final String REL_VIEW_ICON_DIR = ALER_ICON_DIR + "relview/";
  public static final String ALER_MISC_ICON_DIR = ALER_ICON_DIR + "misc/";
  public static final String WIZARD_ICON_DIR = ALER_ICON_DIR + "wizard/";

  public static final String SERVICE_IMAGE_16_NAME = ICON_DIR + "web-service-wiz-16.png";
  public static final String ALER_PRECRIBED_GRUSE_NAME = ALER_PRESCRIBED_ICON_DIR + "gruse.gif";
  public static final String ALER_PRECRIBED_INUSE_NAME = ALER_PRESCRIBED_ICON_DIR + "inuse.gif";
  public static final String ALER_PRECRIBED_RX_NAME = ALER_PRESCRIBED_ICON_DIR + "rx.gif";
  public static final String ALER_REFRESH_NAV_NAME = ALER_PRESCRIBED_ICON_DIR + "refresh_nav.gif";
  public static final String ALER_MISC_CHECKED_NAME = ALER_MISC_ICON_DIR + "checked.gif";
  public static final String ALER_MISC_PROJECT_CLOSED_NAME = ALER_MISC_ICON_DIR + "project_closed.gif";
  public static final String ALER_MISC_PROJECT_OPEN_NAME = ALER_MISC_ICON_DIR + "project_open.gif";
  public static final String ALER_MISC_FDEC_NAME = ALER_MISC_ICON_DIR + "fdec.gif";
  
  public static final String ALER_SEARCH_ICON_NAME = ALER_ICON_DIR + "e_search_results_view.gif";
  public static final String ALER_DISPLAY_PROPS_ICON_NAME = ALER_ICON_DIR + "asset-detail-on-16.gif";
  public static final String ALER_CLEAR_SEARCH_ICON_NAME = ALER_ICON_DIR + "clear-form-16.gif";
  public static final String ALER_QUERY_CRITERION_ICON_NAME = ALER_ICON_DIR + "valid-search-16.gif";
  public static final String ALER_QUERY_CRITERION_ERRROR_ICON_NAME = ALER_ICON_DIR + "invalid-search-16.gif";
  
  public static final String ALER_DISPLAY_REPOS_MGR_ICON_NAME = ALER_ICON_DIR + "search_sortmatch.gif";
  public static final String ALER_TOGGLE_BROWSER_DISPLAY_NAME = ALER_ICON_DIR + "display-aler-views-on-16.gif";
  public static final String ALER_TOGGLE_BROWSER_DISPLAY_OFF_NAME = ALER_ICON_DIR + "display-aler-views-off-16.gif";
  public static final String ALER_REFRESH_METADATA_NAME = ALER_ICON_DIR + "synchsrc_misc.gif";
  
  public static final String ALER_ADD_ROW_NAME = ALER_ICON_DIR + "add-criterion-row-16.gif";
  public static final String ALER_REMOVE_ROW_NAME = ALER_ICON_DIR + "remove-criterion-row-16.gif";
  public static final String ALER_CONNECT_NAME = ALER_ICON_DIR + "launch-aler-16.gif";

  public static final String SELECTED_ASSET_ICON_NAME = ALER_ICON_DIR + "asset-in-focus-16.gif";
  public static final String RELATED_ASSET_ICON_NAME = ALER_ICON_DIR + "asset-out-focus-16.gif";
  public static final String CHOOSE_COLUMNS_ICON_NAME = ALER_ICON_DIR + "choose-columns-16.png";
  
  // Asset/dependent/satisfies icons
  public static final String ALER_ASSET_NAME = ALER_ICON_DIR + "external-url-24.gif"; 
  public static final String ALER_SATISFIES_ASSET_NAME = ALER_ICON_DIR + "global-action-24.gif";
  public static final String ALER_DEPENDENT_ASSET_NAME = ALER_ICON_DIR + "html-page-24.gif";
  
  public static final String GRAPH_TRACING_ICON_NAME = TOOL_BAR_ICON_DIR + "node-selection-16.png";
  public static final String GRAPH_TRACING_ON_ICON_NAME = TOOL_BAR_ICON_DIR + "node-selection-on-16.png";
  public static final String GRAPH_TRACING_HOVER_ICON_NAME = TOOL_BAR_ICON_DIR + "node-selection-hover-16.png";
  public static final String LINK_LABEL_ICON_NAME = TOOL_BAR_ICON_DIR + "edge-name-16.png";
  public static final String LINK_LABEL_ON_ICON_NAME = TOOL_BAR_ICON_DIR + "edge-name-on-16.png";
  public static final String LINK_LABEL_HOVER_ICON_NAME = TOOL_BAR_ICON_DIR + "edge-name-hover-16.png";
  public static final String PRINT_ICON_NAME = TOOL_BAR_ICON_DIR + "print.gif";
  public static final String EXPORT_TO_IMAGE_ICON_NAME = TOOL_BAR_ICON_DIR + "save-image-16.png";
  public static final String EXPORT_TO_IMAGE_HOVER_ICON_NAME = TOOL_BAR_ICON_DIR + "save-image-hover-16.png";
  public static final String PRINT_HOVER_ICON_NAME = TOOL_BAR_ICON_DIR + "print-hover-16.png";

  public static final String HEADER_BACKGROUND_CENTER_ICON_NAME = REL_VIEW_ICON_DIR + "header-bkgnd-center.gif"; 
  public static final String HEADER_BACKGROUND_LEFT_ICON_NAME = REL_VIEW_ICON_DIR + "header-bkgnd-left.gif";
  public static final String HEADER_BACKGROUND_RIGHT_ICON_NAME = REL_VIEW_ICON_DIR + "header-bkgnd-right.gif";
  public static final String ASSET_ICON_NAME = REL_VIEW_ICON_DIR + "asset.gif";

  public static final String PERCENTAGE_12_NAME = ALER_PERCENTAGES_ICON_DIR + "percentage-12.gif";
  public static final String PERCENTAGE_25_NAME = ALER_PERCENTAGES_ICON_DIR + "percentage-25.gif";
  public static final String PERCENTAGE_37_NAME = ALER_PERCENTAGES_ICON_DIR + "percentage-37.gif";
  public static final String PERCENTAGE_50_NAME = ALER_PERCENTAGES_ICON_DIR + "percentage-50.gif";
  public static final String PERCENTAGE_62_NAME = ALER_PERCENTAGES_ICON_DIR + "percentage-62.gif";
  public static final String PERCENTAGE_75_NAME = ALER_PERCENTAGES_ICON_DIR + "percentage-75.gif";
  public static final String PERCENTAGE_87_NAME = ALER_PERCENTAGES_ICON_DIR + "percentage-87.gif";
  public static final String PERCENTAGE_100_NAME = ALER_PERCENTAGES_ICON_DIR + "percentage-100.gif";

  public static final String DOWNLOADABLE_ARTIFACT_NAME = ALER_DIALOG_ICON_DIR + "download-art-16.gif";
  public static final String NON_DOWNLOADABLE_ARTIFACT_NAME = ALER_DIALOG_ICON_DIR + "download-art-no-16.gif";
  
  public static final String REPO_CONNECT_WIZARD_NAME = WIZARD_ICON_DIR + "repos-connect-wiz.gif";
  public static final String SETTING_PREF_WIZARD_NAME = WIZARD_ICON_DIR + "aler-setting-pref-wiz.gif";
  public static final String PROJECT_FILE_WIZARD_NAME = WIZARD_ICON_DIR + "archive-name-submit-wiz.gif";
  public static final String PROJECT_ASSET_WIZARD_NAME = WIZARD_ICON_DIR + "enter-asset-data-wiz.gif";
  public static final String SUBMIT_ASSET_WIZARD_NAME = WIZARD_ICON_DIR + "specify-sub-info-wiz.gif";
  public static final String RESOLVE_REF_WIZARD_NAME = WIZARD_ICON_DIR + "resolve-ext-ref-wiz.gif";
  public static final String ALER_REPO_WIZARD_NAME = WIZARD_ICON_DIR + "aler-repos-cnctn-wiz.gif";

  /**
   * Set in start and cleared in stop, so getDefault returns null before startup and after
   * shutdown.
   */
  private static Activator plugin;
  /**
   * One static instance shared by every call, so the exact object added as a workspace listener in
   * start is the one removed in stop.
   */
  private static ProjectCreationListener mProjectCreationListener = new ProjectCreationListener();

  /**
   * 
   * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
   */
  @Override
  public void start(BundleContext context) throws Exception
  {
      // A new hook is added on each start and runs only when the JVM exits, separately from stop,
      // so preference shutdown can also happen on an abrupt exit.
      OERUtil.OERShutdownHook oerShutdownhook = new OERUtil.OERShutdownHook();
      Runtime.getRuntime().addShutdownHook(oerShutdownhook);
	  // The framework's own startup runs before the instance is published, so getDefault stays
	  // null until the base plugin is initialized.
	  super.start(context);
      plugin = this;

      // Project monitoring is optional: the listener is attached only when the
      // monitorprojectdefault preference is true.
      if (OERPreferences.get()
              .getPreferenceStore()
              .getBoolean("monitorprojectdefault"))
      {
          // Add the listener to monitor project creations
          //
          ResourcesPlugin.getWorkspace()
                  .addResourceChangeListener(getProjectCreationListener());
      }
  }
  
  /**
   * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
   */
  @Override
  public void stop(BundleContext context) throws Exception
  {
      // Preferences are shut down while the instance is still published, so work done here can
      // still reach getDefault.
      OERPreferences.get().shutDown();
      
      // Removal is unconditional even though start may not have added the listener; the workspace
      // ignores removal of a listener that is not registered.
      ResourcesPlugin.getWorkspace()
              .removeResourceChangeListener(getProjectCreationListener());

      // Cleared before the framework's own stop, so static helpers called after this point get a
      // null instance.
      plugin = null;
      super.stop(context);
  }
  
  /**
   * Gets the Project Creation Listener.
   *
   * @return the Project Creation Listener
   */
  public static ProjectCreationListener getProjectCreationListener() {
      return mProjectCreationListener;
  }
  
  /**
   * Gets the default instance of this plugin.
   *
   * @return the Activator's default singleton instance
   */
  public static Activator getDefault() {
      // Returns null outside the start–stop window, and the dimming helpers dereference it without
      // a check.
      return plugin;
  }
  
  /**
   * @see org.eclipse.ui.plugin.AbstractUIPlugin#initializeImageRegistry(org.eclipse.jface.resource.ImageRegistry)
   */
  @Override
  protected void initializeImageRegistry(ImageRegistry reg)
  {
    // Called once by the framework, the first time getImageRegistry is used, so every Images entry
    // is registered lazily on first access rather than in start.
    for (Images i : Images.values())
    {
      i.init(reg);
    }
  }
  
  /**
   * Utility method to return an image descriptor.
   * @param filename
   * @return
   */
  public static ImageDescriptor getImageDescriptor(String filename)
  {
    // Returns null when no file exists at that path in this bundle.
    return imageDescriptorFromPlugin(Activator.PLUGIN_ID, filename);
  }
  
  /**
   * Utility method to add a missing image generally as a result of a dynamic deletion
   * of an image and its circumventing of the normal ImageRegistry management scheme. 
   * @param imageKey
   * @return true if the image is present in the registry
   */
  public boolean addImage(String imageKey)
  {
    boolean retVal = false;
    
    // Check for preexisting image.
    //
    ImageRegistry imageRegistry = getImageRegistry();
    // A null result means either no entry exists for the key or its image could not be created;
    // both cases lead to reloading the descriptor from the plugin.
    Image image = imageRegistry.get(imageKey);
    
    if (image == null)
    {
      // Load the image descriptor from the plugin
      //
      ImageDescriptor id = imageDescriptorFromPlugin(Activator.PLUGIN_ID, imageKey);
      // If the path does not resolve to a file, nothing is registered and the method returns
      // false.
      if (id != null)
      {
        // Put the new descriptor into the registry
        //
        imageRegistry.put(imageKey, id);
        retVal = true;
      }
    }
    else
    {
      // The image is already available, so no lookup or registration is needed.
      retVal = true;
    }
    
    return retVal;
  }
  
  /**
   * This method returns a dimmed version of the input image.  If a cached image for the
   * input exists it will be return, otherwise a new image will be created and then cached
   * for later use.
   * @param image Image
   * @return Image
   */
  public static Image convertImageToDimmed(Image image)
  {
      Activator activator = Activator.getDefault();
      // The cache key comes from the image's string form, so any two images whose strings are
      // equal share one cached dimmed image.
      String imageString = image.toString();
      
      String key = DIMMED_IMAGE_KEY_PREFIX + imageString;
      Image img = activator.getImageRegistry().get(key);
      
      if (img == null)
      {
          // A grey copy is made first so the source image is never changed; its pixel data then
          // gets a global alpha of 64 out of 255.
          Image copy = new Image(Display.getDefault(), image, SWT.IMAGE_GRAY);
          ImageData imgData = copy.getImageData();
          imgData.alpha = 64;
          img = new Image(Display.getDefault(), imgData);
          // The registry takes ownership of the cached image and disposes it with the display, so
          // callers must not dispose the returned image.
          activator.getImageRegistry().put(key, img);
          // The temporary grey copy holds its own native resources and is no longer needed once
          // its pixel data has been copied into the cached image.
          copy.dispose();

      }
      return img;
  }

  /**
   * This method returns a dimmed version of the input image based on the dimmed ratio.  If a cached image for the
   * input exists it will be return, otherwise a new image will be created and then cached
   * for later use.
   * @param image Image
   * @param percentDimmed The percentage (at most 100) of the base alpha to apply.
   * @return The dimmed image.
   */
  public static Image convertImageToDimmed(Image image, int percentDimmed)
  {
      // The assert runs only when assertions are enabled; at 100 the result matches the
      // one-argument version's alpha of 64.
      assert percentDimmed <= 100;

      Activator activator = Activator.getDefault();
      // The alpha scales linearly from 64, so 50 gives 32.0 and 25 gives 16.0; the decimal part
      // only affects the cache key.
      float alpha = (64 * (percentDimmed/100f));
      String imageString = image.toString();
      
      // Including the alpha in the key keeps a separate cache entry for each dimming level, for
      // example dimmed_32.0_ followed by the image string at 50 percent.
      String key = DIMMED_IMAGE_KEY_PREFIX + "_" + alpha + "_" + imageString;
      Image img = activator.getImageRegistry().get(key);
      
      if (img == null)
      {
          Image copy = new Image(Display.getDefault(), image, SWT.IMAGE_GRAY);
          ImageData imgData = copy.getImageData();
          // Truncated, so a fractional alpha such as 23.9 would be stored as 23.
          imgData.alpha = (int)alpha;
          img = new Image(Display.getDefault(), imgData);
          activator.getImageRegistry().put(key, img);
          copy.dispose();

      }
      return img;
  }

  /** Valid image identifiers. */
  public static enum Images
  {
    /**
     * Each constant carries the plugin-relative path that initializeImageRegistry loads and that
     * getImage and getImageDescriptor later use as the registry key.
     */
    ALER_SEARCH_IMAGE(ALER_SEARCH_ICON_NAME),
    ALER_DISPLAY_PROPS_IMAGE(ALER_DISPLAY_PROPS_ICON_NAME),
    ALER_DISPLAY_REPOS_MGR_IMAGE(ALER_DISPLAY_REPOS_MGR_ICON_NAME),
    ALER_CLEAR_SEARCH_IMAGE(ALER_CLEAR_SEARCH_ICON_NAME),
    ALER_QUERY_CRITERION_IMAGE(ALER_QUERY_CRITERION_ICON_NAME),
    ALER_QUERY_CRITERION_ERRROR_IMAGE(ALER_QUERY_CRITERION_ERRROR_ICON_NAME),
    ALER_TOGGLE_BROWSER_DISPLAY_IMAGE(ALER_TOGGLE_BROWSER_DISPLAY_NAME),
    ALER_TOGGLE_BROWSER_DISPLAY_OFF_IMAGE(ALER_TOGGLE_BROWSER_DISPLAY_OFF_NAME),
    ALER_REFRESH_METADATA_IMAGE(ALER_REFRESH_METADATA_NAME),
    ALER_ASSET_IMAGE(ALER_ASSET_NAME),
    ALER_SATISFIES_ASSET_IMAGE(ALER_SATISFIES_ASSET_NAME),
    ALER_DEPENDENT_ASSET_IMAGE(ALER_DEPENDENT_ASSET_NAME),
    ALER_PRECRIBED_GRUSE_IMAGE(ALER_PRECRIBED_GRUSE_NAME),
    ALER_PRECRIBED_INUSE_IMAGE(ALER_PRECRIBED_INUSE_NAME),
    ALER_PRECRIBED_RX_IMAGE(ALER_PRECRIBED_RX_NAME),
    ALER_REFRESH_NAV_IMAGE(ALER_REFRESH_NAV_NAME),
    
    // Adhoc search view images
    //
    ALER_ADD_ROW_ICON(ALER_ADD_ROW_NAME),
    ALER_REMOVE_ROW_ICON(ALER_REMOVE_ROW_NAME),
    ALER_CONNECT_ICON(ALER_CONNECT_NAME),
    
    SELECTED_ASSET_IMAGE(SELECTED_ASSET_ICON_NAME),
    RELATED_ASSET_IMAGE(RELATED_ASSET_ICON_NAME),
    CHOOSE_COLUMN_IMAGE(CHOOSE_COLUMNS_ICON_NAME),
    
    // Download dialog icons
    //
    DOWNLOADABLE_ARTIFACT_ICON(DOWNLOADABLE_ARTIFACT_NAME),
    NON_DOWNLOADABLE_ARTIFACT_ICON(NON_DOWNLOADABLE_ARTIFACT_NAME),
    
    // Miscellaneous icons
    //
    ALER_MISC_CHECKED_IMAGE(ALER_MISC_CHECKED_NAME),
    ALER_MISC_PROJECT_CLOSED_IMAGE(ALER_MISC_PROJECT_CLOSED_NAME),
    ALER_MISC_PROJECT_OPEN_IMAGE(ALER_MISC_PROJECT_OPEN_NAME),
    ALER_MISC_FDEC_IMAGE(ALER_MISC_FDEC_NAME),

    // ALER Rel Graph icons.
    //
    GRAPH_TRACING_IMAGE(GRAPH_TRACING_ICON_NAME),
    GRAPH_TRACING_ON_IMAGE(GRAPH_TRACING_ON_ICON_NAME),
    GRAPH_TRACING_HOVER_IMAGE(GRAPH_TRACING_HOVER_ICON_NAME),
    
    LINK_LABEL_IMAGE(LINK_LABEL_ICON_NAME),
    LINK_LABEL_ON_IMAGE(LINK_LABEL_ON_ICON_NAME),
    LINK_LABEL_HOVER_IMAGE(LINK_LABEL_HOVER_ICON_NAME),

    PRINT_IMAGE(PRINT_ICON_NAME),
    EXPORT_TO_IMAGE_IMAGE(EXPORT_TO_IMAGE_ICON_NAME),
    EXPORT_TO_IMAGE_HOVER_IMAGE(EXPORT_TO_IMAGE_HOVER_ICON_NAME),
    PRINT_HOVER_IMAGE(PRINT_HOVER_ICON_NAME),
    
    SERVICE_IMAGE_16(SERVICE_IMAGE_16_NAME),
    
    // Relationship view icons.
    //
    HEADER_BACKGROUND_CENTER_IMAGE(HEADER_BACKGROUND_CENTER_ICON_NAME),
    HEADER_BACKGROUND_LEFT_IMAGE(HEADER_BACKGROUND_LEFT_ICON_NAME),
    HEADER_BACKGROUND_RIGHT_IMAGE(HEADER_BACKGROUND_RIGHT_ICON_NAME),
    ASSET_IMAGE(ASSET_ICON_NAME),

    // Percentage icons
    //
    PERCENTAGE_12_ICON(PERCENTAGE_12_NAME),
    PERCENTAGE_25_ICON(PERCENTAGE_25_NAME),
    PERCENTAGE_37_ICON(PERCENTAGE_37_NAME),
    PERCENTAGE_50_ICON(PERCENTAGE_50_NAME),
    PERCENTAGE_62_ICON(PERCENTAGE_62_NAME),
    PERCENTAGE_75_ICON(PERCENTAGE_75_NAME),
    PERCENTAGE_87_ICON(PERCENTAGE_87_NAME),
    PERCENTAGE_100_ICON(PERCENTAGE_100_NAME),

    // ALER wizard images
    //
    REPO_CONNECT_WIZARD_ICON(REPO_CONNECT_WIZARD_NAME),
    SETTING_PREF_WIZARD_ICON(SETTING_PREF_WIZARD_NAME),
    PROJECT_FILE_WIZARD_ICON(PROJECT_FILE_WIZARD_NAME),
    PROJECT_ASSET_WIZARD_ICON(PROJECT_ASSET_WIZARD_NAME),
    SUBMIT_ASSET_WIZARD_ICON(SUBMIT_ASSET_WIZARD_NAME),
    RESOLVE_REF_WIZARD_ICON(RESOLVE_REF_WIZARD_NAME),
    ALER_REPO_WIZARD_ICON(ALER_REPO_WIZARD_NAME),
    ;
    
    /**
     * Holds both the file path and the registry key; the two are always the same string.
     */
    private String _key;
    
    Images(String key)
    {
      _key = key;
    }
    
    private void init(ImageRegistry reg)
    {
      // Runs while the registry is first being built, with the instance already set by start.
      ImageDescriptor id = imageDescriptorFromPlugin(Activator.PLUGIN_ID, _key);
      if (id == null)
      {
        // May be an error loading icon
        //
        LogUtil.logWarning(Activator.getDefault(),
            "Loading ALER Images ERROR LOADING IMAGE " + _key);
      }
      else
      {
        // Only a descriptor is stored here; the registry creates the image the first time getImage
        // asks for it.
        reg.put(_key, id);
      }
    }
    
    public Image getImage()
    {
      // Returns null when the icon failed to load during initialization, because no entry was ever
      // stored for that key.
      return getDefault().getImageRegistry().get(_key);
    }
    
    public ImageDescriptor getImageDescriptor()
    {
      // The same null result applies here when the icon failed to load during initialization.
      return getDefault().getImageRegistry().getDescriptor(_key);
    }
  };
}
