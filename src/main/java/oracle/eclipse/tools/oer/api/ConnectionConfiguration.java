package oracle.eclipse.tools.oer.api;

/**
 * The settings of a repository connection (URL, user, password, container-managed
 * authentication and its SSO user-name header) and the connection made with them. The getters
 * never return null.
 */
public class ConnectionConfiguration
{
    private String _url = "";

    private String _user = "";

    private String _password = "";

    private boolean _cmaEnabled = false;

    private String _ssoUsernameHeader = "";

    private Connection _connection = null;

    public String getUrl()
    {
        return _url;
    }

    public void setUrl(String url)
    {
        _url = url;
    }

    public String getUser()
    {
        return _user;
    }

    public void setUser(String user)
    {
        _user = user;
    }

    public String getPassword()
    {
        return _password;
    }

    public void setPassword(String password)
    {
        _password = password;
    }

    public boolean isCMAEnabled()
    {
        return _cmaEnabled;
    }

    public void setCMAEnabled(boolean cmaEnabled)
    {
        _cmaEnabled = cmaEnabled;
    }

    public String getSSOUsernameHeader()
    {
        return _ssoUsernameHeader;
    }

    public void setSSOUsernameHeader(String ssoUsernameHeader)
    {
        _ssoUsernameHeader = ssoUsernameHeader;
    }

    /**
     * @return the connection, or null while not connected
     */
    public Connection getConnection()
    {
        return _connection;
    }

    public Connection.ConnectionStatus getConnectionStatus()
    {
        return (_connection != null && _connection.isConnected())
            ? Connection.ConnectionStatus.Connected : Connection.ConnectionStatus.NotConnected;
    }

    /**
     * Logs in with these settings; on success the status is Connected.
     */
    public void connect() throws RepositoryException
    {
        disconnect();
        _connection = new Connection(this);
    }

    /** Closes the connection, if any; the status is then NotConnected. */
    public void disconnect()
    {
        if (_connection != null)
        {
            _connection.close();
            _connection = null;
        }
    }
}
