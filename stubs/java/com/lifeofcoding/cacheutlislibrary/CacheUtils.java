package com.lifeofcoding.cacheutlislibrary;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

/**
 * Stand-in for the cache-utils library's CacheUtils, written from the app's calls. After
 * configureCache(context) it keeps one file per name in the app's cache folder, each holding a
 * string map as a JSON object. Reading an unreadable file gives an empty map; I/O errors are
 * logged, not thrown.
 */
public final class CacheUtils {
    private static final String TAG = "CacheUtils";

    private static File cacheDir;

    private CacheUtils() {
    }

    public static void configureCache(Context context) {
        cacheDir = context.getCacheDir();
    }

    public static boolean hasCache(String name) {
        return new File(cacheDir, name).isFile();
    }

    public static Map<String, String> readDataMapFile(String name) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            Scanner scanner = new Scanner(new File(cacheDir, name), "UTF-8");
            JSONObject json = new JSONObject(scanner.useDelimiter("\\A").next());
            scanner.close();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        } catch (IOException | JSONException | RuntimeException e) {
            Log.e(TAG, "Could not read cache " + name, e);
            map.clear();
        }
        return map;
    }

    public static void writeDataMapFile(String name, Map<String, String> map) {
        try {
            FileOutputStream out = new FileOutputStream(new File(cacheDir, name));
            out.write(new JSONObject(map).toString().getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "Could not write cache " + name, e);
        }
    }
}
