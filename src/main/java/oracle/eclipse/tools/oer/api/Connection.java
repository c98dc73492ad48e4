package oracle.eclipse.tools.oer.api;

import com.renrevik.registry.openapi.client.RegistryClient;

/**
 * A session with the repository, made by logging in with a connection configuration. It also
 * keeps the configuration-error flag of the usage-detection jobs: once set, they leave the
 * repository alone until the flag is reset.
 */
public class Connection
{
    /** The state of a configuration's connection. */
    public enum ConnectionStatus
    {
        NotConnected, Connected
    }

    private final RegistryClient _client;

    private final OER _oer;

    private boolean _connected;

    private boolean _configurationError = false;

    /**
     * Logs in to the repository named by the configuration's URL with its user and password.
     */
    Connection(ConnectionConfiguration configuration) throws RepositoryException
    {
        _client = new RegistryClient(configuration.getUrl());
        _oer = new OER(_client);
        _oer.login(configuration.getUser(), configuration.getPassword());
        _connected = true;
    }

    public OER getOERInterface()
    {
        return _oer;
    }

    public boolean isConnected()
    {
        return _connected;
    }

    /** Logs out; the session is gone even when the server can't be told. */
    void close()
    {
        _connected = false;
        _oer.logout();
    }

    public void configurationErrorDetected()
    {
        _configurationError = true;
    }

    public boolean hasConfigurationErrorBeenDetected()
    {
        return _configurationError;
    }

    public void resetDetectedConfigurationError()
    {
        _configurationError = false;
    }
}
