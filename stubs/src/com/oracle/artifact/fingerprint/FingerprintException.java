/*
 * Stand-in for the artifact fingerprint library, which cannot be had: the error of a fingerprint
 * that could not be computed.
 */
package com.oracle.artifact.fingerprint;

public class FingerprintException extends Exception
{
    private static final long serialVersionUID = 1L;

    public FingerprintException(String path, Throwable cause)
    {
        super("No fingerprint for " + path, cause);
    }
}
