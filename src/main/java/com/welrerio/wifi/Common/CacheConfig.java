/*
 * Holds the directory that ImageCache.put writes its PNG files into.
 */
package com.welrerio.wifi.Common;

import java.io.File;

public class CacheConfig {
    private final File directory;

    public CacheConfig(File directory) {
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }
}
