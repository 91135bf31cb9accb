package com.welrerio.wifi.Common;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCache {
    private static final ImageCache INSTANCE = new ImageCache();

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the bitmap as a PNG to the file named key in the config's directory.
     */
    public void put(String key, Bitmap bitmap, CacheConfig config) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(config.getDirectory(), key))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
