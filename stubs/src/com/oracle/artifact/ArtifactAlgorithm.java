/*
 * Stand-in for the artifact fingerprint library, which cannot be had. Written from the plug-in's
 * one call: a fingerprint is the SHA-256 digest of a file's bytes, as hexadecimal text.
 */
package com.oracle.artifact;

import com.oracle.artifact.fingerprint.FingerprintException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public enum ArtifactAlgorithm
{
    DEFAULT("SHA-256");

    private final String _digest;

    ArtifactAlgorithm(String digest)
    {
        _digest = digest;
    }

    public Fingerprinter newFingerprinter()
    {
        return new Fingerprinter(_digest);
    }

    /** Computes fingerprints with one algorithm. */
    public static class Fingerprinter
    {
        private final String _digest;

        Fingerprinter(String digest)
        {
            _digest = digest;
        }

        public String getFingerprint(File file) throws FingerprintException
        {
            try (InputStream in = Files.newInputStream(file.toPath()))
            {
                MessageDigest md = MessageDigest.getInstance(_digest);
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer))
                {
                    md.update(buffer, 0, n);
                }
                StringBuilder hex = new StringBuilder();
                for (byte b : md.digest())
                {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            }
            catch (IOException | NoSuchAlgorithmException e)
            {
                throw new FingerprintException(file.getPath(), e);
            }
        }
    }
}
