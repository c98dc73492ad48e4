/*
 * Caches file fingerprints keyed by absolute path, so repeated scans skip unchanged files. getHash
 * reuses an entry only when caching is requested and the file's last-modified time equals the
 * recorded one. Otherwise calculateHash fingerprints the file and the result replaces the entry. A
 * fingerprint failure is logged and comes back as a null hash.
 */
package com.renrevik.registry.eclipse.monitoring.builder;

import com.oracle.artifact.ArtifactAlgorithm;
import com.oracle.artifact.fingerprint.FingerprintException;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.util.LogUtil;

public class HashCache {

    /**
     * Each get and put is synchronized, but the lookup and the later store in getHash are separate
     * steps.
     */
    protected Map<String, CacheEntry> mMap = Collections.synchronizedMap(new HashMap<String, CacheEntry>());

    public HashCache() {
        super();
    }

    public String getHash(File file, boolean useCache) {

        CacheEntry ce = null;
        String hash = null;

        ce = mMap.get(file.getAbsolutePath());

        // With useCache false the file is always rehashed, and its entry is still refreshed.
        if (useCache && (ce != null) && (ce.getUpdateTime() == file.lastModified())) {
            hash = ce.getHash();
        } else {
            try {
                hash = calculateHash(file);
                CacheEntry entry = new CacheEntry(file, hash);
                mMap.put(file.getAbsolutePath(), entry);
            } catch (FingerprintException e) {
                // On failure any existing entry is left unchanged and null is returned.
                hash = null;
            }
        }

        return hash;
    }

    private String calculateHash(File file) throws FingerprintException {

        try {
            return ArtifactAlgorithm.DEFAULT.newFingerprinter().getFingerprint(file);
        } catch (FingerprintException e) {
            LogUtil.logException(Activator.getDefault(), Messages.getString("HashCache.0") + file.getName() + Messages.getString("HashCache.1"), e); //$NON-NLS-1$  //$NON-NLS-2$
            throw e;
        }

    }

    public class CacheEntry {

        protected File mFile = null;
        protected long mUpdateTime = 0;
        protected String mHash = null;

        public CacheEntry(File file, String hash) {
            mFile = file;
            // The recorded time is what later lookups compare with lastModified; a file missing on
            // disk reads as 0.
            mUpdateTime = file.lastModified();
            mHash = hash;
        }

        public File getFile() { return mFile; }
        public String getHash() { return mHash; }
        public long getUpdateTime() { return mUpdateTime; }

    }

}
