package com.brarovo.rappadfreestyle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Util {
    /**
     * The rhyme server's address. By default it is the stand-in server on this machine
     * (stubs/server); the system property rappad.server points it elsewhere.
     */
    public static String serverUrl = System.getProperty("rappad.server", "http://localhost:8765");

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A word whose rhymes came in is added to the offline topic cache, so it can be a topic while
     * the device is offline.
     */
    public static ArrayList<RhymingWord> getNewRhymingWords(String word) throws IOException, JSONException {
        JSONArray json = new JSONArray(get("/rhymes?word=" + URLEncoder.encode(word, "UTF-8")));
        ArrayList<RhymingWord> rhymingWords = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            rhymingWords.add(new RhymingWord(json.getJSONObject(i).getString("word")));
        }
        if (!rhymingWords.isEmpty()) {
            Topics.addWordToCache(word);
        }
        return rhymingWords;
    }

    public static ArrayList<String> getNewRhymingLines(String word) throws IOException, JSONException {
        JSONArray json = new JSONArray(get("/lines?word=" + URLEncoder.encode(word, "UTF-8")));
        ArrayList<String> rhymingLines = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            rhymingLines.add(json.getString(i));
        }
        return rhymingLines;
    }

    /**
     * A beat with one of the tags whose id is not ignored, or null when the server has none left.
     */
    public static Beat getNewBeat(ArrayList<Integer> ignoreIds, ArrayList<String> tags) throws IOException, JSONException {
        JSONObject json;
        try {
            json = new JSONObject(get("/beat?tags=" + URLEncoder.encode(TextUtils.join(",", tags), "UTF-8")
                    + "&ignore=" + TextUtils.join(",", ignoreIds)));
        } catch (FileNotFoundException e) {
            // The server answers 404 when no beat is left
            return null;
        }
        return new Beat(json.getInt("id"), json.getString("name"), json.getString("artwork_url"),
                json.getString("slug"), json.getString("download_url"));
    }

    public static boolean hasSlowConnection() {
        return ConnectionClassManager.getInstance().getCurrentBandwidthQuality() == ConnectionQuality.POOR;
    }

    /**
     * The body of a GET on the server. An error answer throws: FileNotFoundException for 404,
     * IOException for the others.
     */
    private static String get(String pathAndQuery) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + pathAndQuery).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
