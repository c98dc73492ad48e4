/*
 * Stand-in for the repository server's client library, which cannot be had. It makes the calls the
 * plug-in's OER class needs to the stand-in server (stubs/server) over HTTP: each call is one POST
 * of the session, the call name and its arguments as serialized Java objects, answered by the result
 * or by a RegistryFault. A failure to reach the server is an IOException.
 */
package com.renrevik.registry.openapi.client;

/** An error reported by the repository server, with its code. */
public class RegistryFault extends Exception
{
    private static final long serialVersionUID = 1L;

    /** The session is unknown to the server (never logged in, or the server restarted). */
    public static final int NOT_LOGGED_IN = 1;
    /** Wrong user name or password. */
    public static final int BAD_CREDENTIALS = 2;
    /** No such asset, project or file. */
    public static final int NOT_FOUND = 3;
    /** The call or its arguments were not valid. */
    public static final int INVALID = 4;

    private final int _code;

    public RegistryFault(int code, String message)
    {
        super(message);
        _code = code;
    }

    public int getCode()
    {
        return _code;
    }
}
