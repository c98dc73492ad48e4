package oracle.eclipse.tools.oer.preferences;

import com.renrevik.registry.openapi.entity.Project;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.api.RepositoryException;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The plug-in's workspace preferences and its one repository connection. The connection settings
 * are stored in the workspace and restored on the next start; the connection itself is made by
 * testing them (updateConnectionConfiguration).
 */
public class OERPreferences
{
    static final String URL = "oer.connection.url";

    static final String USER = "oer.connection.user";

    static final String PASSWORD = "oer.connection.password";

    static final String CMA_ENABLED = "oer.connection.cma";

    static final String SSO_HEADER = "oer.connection.sso.header";

    static final String DEFAULT_PROJECT = "oer.default.project";

    static final String SCM_NAME = "oer.scm.name";

    /** The usage detection switch, which the usage detection page edits as well. */
    static final String USAGE_DETECTION = "aler.usage.detection";

    static final String DOWNLOAD_FOLDER = "oer.download.folder";

    static final String DOWNLOAD_SUBSCRIBE = "oer.download.subscribe";

    static final String DOWNLOAD_TYPES = "oer.download.types";

    /** The choices last made in the download dialog. */
    public static class OERDownloadMetadata
    {
        private String _downloadFolder = "";

        private boolean _subscribeToAssets = false;

        private String[] _desiredTypes = new String[0];

        public String getDownloadFolder()
        {
            return _downloadFolder;
        }

        public void setDownloadFolder(String downloadFolder)
        {
            _downloadFolder = downloadFolder;
        }

        public boolean isSubscribeToAssets()
        {
            return _subscribeToAssets;
        }

        public void setSubscribeToAssets(boolean subscribeToAssets)
        {
            _subscribeToAssets = subscribeToAssets;
        }

        public String[] getDesiredTypes()
        {
            return _desiredTypes;
        }
    }

    private static OERPreferences _instance;

    private final ScopedPreferenceStore _store = new ScopedPreferenceStore(InstanceScope.INSTANCE, Activator.PLUGIN_ID);

    private final List<IOERPreferenceChangeListener> _listeners = new CopyOnWriteArrayList<IOERPreferenceChangeListener>();

    private ConnectionConfiguration _configuration;

    public static synchronized OERPreferences get()
    {
        if (_instance == null)
        {
            _instance = new OERPreferences();
        }
        return _instance;
    }

    private OERPreferences()
    {
        _configuration = new ConnectionConfiguration();
        _configuration.setUrl(_store.getString(URL));
        _configuration.setUser(_store.getString(USER));
        _configuration.setPassword(_store.getString(PASSWORD));
        _configuration.setCMAEnabled(_store.getBoolean(CMA_ENABLED));
        _configuration.setSSOUsernameHeader(_store.getString(SSO_HEADER));
    }

    public IPreferenceStore getPreferenceStore()
    {
        return _store;
    }

    /**
     * @return the current configuration; never null
     */
    public ConnectionConfiguration getConnectionConfiguration()
    {
        return _configuration;
    }

    /**
     * Connects with the configuration and, when that works, makes it the current one and stores
     * it.
     */
    public void updateConnectionConfiguration(ConnectionConfiguration configuration) throws RepositoryException
    {
        configuration.connect();
        setDefaultConnectionConfiguration(configuration);
    }

    /**
     * Makes the configuration the current one and stores it, as it is, connected or not. A
     * different configuration that was current is disconnected.
     */
    public void setDefaultConnectionConfiguration(ConnectionConfiguration configuration)
    {
        if (configuration != _configuration)
        {
            _configuration.disconnect();
            _configuration = configuration;
        }
        _store.setValue(URL, configuration.getUrl());
        _store.setValue(USER, configuration.getUser());
        _store.setValue(PASSWORD, configuration.getPassword());
        _store.setValue(CMA_ENABLED, configuration.isCMAEnabled());
        _store.setValue(SSO_HEADER, configuration.getSSOUsernameHeader());
        save();
        fireConfigurationChanged();
    }

    /** Disconnects; the current configuration then reports it is not connected. */
    public void closeOERConnection()
    {
        _configuration.disconnect();
        fireConfigurationChanged();
    }

    /** Closes the connection and saves the preferences, when the plug-in or a wizard ends. */
    public void shutDown()
    {
        closeOERConnection();
        save();
    }

    public void save()
    {
        try
        {
            _store.save();
        }
        catch (IOException e)
        {
            LogUtil.logException(Activator.getDefault(), e);
        }
    }

    public void addPreferenceChangeListener(IOERPreferenceChangeListener listener)
    {
        _listeners.add(listener);
    }

    public void removePreferenceChangeListener(IOERPreferenceChangeListener listener)
    {
        _listeners.remove(listener);
    }

    /**
     * Listeners are told on the UI thread; nothing is told once the workbench has gone.
     */
    private void fireConfigurationChanged()
    {
        if (_listeners.isEmpty() || !PlatformUI.isWorkbenchRunning())
        {
            return;
        }
        final ConnectionConfiguration configuration = _configuration;
        Runnable notifier = new Runnable()
        {
            public void run()
            {
                for (IOERPreferenceChangeListener listener : _listeners)
                {
                    listener.connectionConfigurationChanged(configuration);
                }
            }
        };
        Display display = PlatformUI.getWorkbench().getDisplay();
        if (display.getThread() == Thread.currentThread())
        {
            notifier.run();
        }
        else if (!display.isDisposed())
        {
            display.asyncExec(notifier);
        }
    }

    /**
     * @return the ID of the workspace's default repository project; zero or less for none
     */
    public long getWorkspaceDefaultAlerProject()
    {
        return _store.getLong(DEFAULT_PROJECT);
    }

    public void setWorkspaceDefaultAlerProject(long projectId)
    {
        _store.setValue(DEFAULT_PROJECT, projectId);
        save();
    }

    /** A null project means none. */
    public void setWorkspaceDefaultAlerProject(Project project)
    {
        setWorkspaceDefaultAlerProject(project == null ? -1L : project.getID());
    }

    public String getScmSpecName()
    {
        return _store.getString(SCM_NAME);
    }

    public void setScmSpecName(String scmSpecName)
    {
        _store.setValue(SCM_NAME, scmSpecName == null ? "" : scmSpecName);
        save();
    }

    public boolean isUsageDetectionEnabled()
    {
        return _store.getBoolean(USAGE_DETECTION);
    }

    /**
     * Written to the workspace node itself: the usage detection page changes this key's default
     * while it is open, and the store would drop a value equal to that default.
     */
    public void setUsageDetection(boolean enabled)
    {
        InstanceScope.INSTANCE.getNode(Activator.PLUGIN_ID).putBoolean(USAGE_DETECTION, enabled);
        save();
    }

    public OERDownloadMetadata getDownloadMetadata()
    {
        OERDownloadMetadata metadata = new OERDownloadMetadata();
        metadata.setDownloadFolder(_store.getString(DOWNLOAD_FOLDER));
        metadata.setSubscribeToAssets(_store.getBoolean(DOWNLOAD_SUBSCRIBE));
        String types = _store.getString(DOWNLOAD_TYPES);
        metadata._desiredTypes = types.isEmpty() ? new String[0] : types.split(",");
        return metadata;
    }

    public void setDownloadMetadata(OERDownloadMetadata metadata)
    {
        _store.setValue(DOWNLOAD_FOLDER, metadata.getDownloadFolder());
        _store.setValue(DOWNLOAD_SUBSCRIBE, metadata.isSubscribeToAssets());
        _store.setValue(DOWNLOAD_TYPES, String.join(",", metadata.getDesiredTypes()));
        save();
    }
}
