package oracle.eclipse.tools.oer.preferences;

import oracle.eclipse.tools.oer.api.ConnectionConfiguration;

/**
 * Told by OERPreferences, on the UI thread, of each change of the connection configuration.
 */
public interface IOERPreferenceChangeListener
{
    void connectionConfigurationChanged(ConnectionConfiguration configuration);
}
