package com.lifeofcoding.cacheutlislibrary;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the cache-utils library's CacheUtils, written from the app's calls. After
 * configureCache(context) it keeps one file per name in the app's cache folder
 * (context.getCacheDir()), each holding a string map as a JSON object. Reading a missing or
 * unreadable file gives an empty map; I/O errors are logged, never thrown. Before configureCache
 * no file exists and nothing is written.
 */
public final class CacheUtils {

    private static final String TAG = "CacheUtils";
    private static final String CHARSET = "UTF-8";

    private static File cacheDir;

    private CacheUtils() {
    }

    public static void configureCache(Context context) {
        cacheDir = context.getCacheDir();
    }

    public static boolean hasCache(String name) {
        File file = fileFor(name);
        return file != null && file.isFile();
    }

    public static Map<String, String> readDataMapFile(String name) {
        Map<String, String> map = new HashMap<String, String>();
        File file = fileFor(name);
        if (file == null || !file.isFile()) {
            return map;
        }
        try {
            JSONObject json = new JSONObject(readText(file));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not read cache file " + file, e);
            map.clear();
        } catch (JSONException e) {
            Log.e(TAG, "Cache file " + file + " is not a JSON object", e);
            map.clear();
        }
        return map;
    }

    public static void writeDataMapFile(String name, Map<String, String> map) {
        File file = fileFor(name);
        if (file == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            // Written whole to a side file first, so a failed write leaves the old file intact.
            File partial = new File(file.getPath() + ".tmp");
            OutputStream out = new FileOutputStream(partial);
            try {
                out.write(json.toString().getBytes(CHARSET));
            } finally {
                out.close();
            }
            if (!partial.renameTo(file)) {
                throw new IOException("Could not rename " + partial + " to " + file);
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not write cache file " + file, e);
        } catch (JSONException e) {
            Log.e(TAG, "Could not turn the map for " + name + " into JSON", e);
        }
    }

    private static File fileFor(String name) {
        if (cacheDir == null) {
            Log.w(TAG, "CacheUtils.configureCache(context) has not been called");
            return null;
        }
        return new File(cacheDir, name);
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString(CHARSET);
        } finally {
            in.close();
        }
    }
}
