package oracle.eclipse.tools.oer.api;

/**
 * A connection could not be used; the cause tells why.
 */
public class ConnectionException extends Exception
{
    private static final long serialVersionUID = 1L;
}
