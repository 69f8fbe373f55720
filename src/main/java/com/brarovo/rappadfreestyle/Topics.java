package com.brarovo.rappadfreestyle;

import android.content.Context;
import android.content.res.AssetManager;

import com.lifeofcoding.cacheutlislibrary.CacheUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Topics {
    private Context mContext;

    public static String currentTopic;
    private static Map<String, String> cacheWords; // cached words, used to pick topics while not connected to the internet

    private Random randomNumGen;
    private ArrayList<String> mTopics;

    public Topics(Context context) {
        mContext = context;
        randomNumGen = new Random();
        mTopics = new ArrayList<>();
        getTopicsFromFile(context);

        // initializing in memory cache
        cacheWords = new HashMap<>();

        if (CacheUtils.hasCache("cache_words")) {
            cacheWords = CacheUtils.readDataMapFile("cache_words");
        }

    }

    private void getTopicsFromFile(Context context) {

        try {
            AssetManager am = context.getAssets();
            InputStream inputStream = am.open("freestyle_topics.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = br.readLine()) != null) {
                // Keeps the text after the first '|'. A line without one stays whole, since indexOf
                // gives -1.
                String topic = line.substring(line.indexOf('|') + 1);

                // If it's a phrase like Accountant/Accountancy, get
                // Accountancy
                topic = splitMultiWordTopic(topic);

                // Capitalize first letter only
                topic = topic.substring(0, 1).toUpperCase() + topic.substring(1);
                mTopics.add(topic);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getCurrentTopic() {
        return currentTopic;
    }

    private void setCurrentTopic(String topic) {
        currentTopic = topic;
    }

    public String getNextTopic() {

        // We've gone through all topics so repopulate list and select new topic
        if (getTopicsList().isEmpty() == true) {
            mTopics = new ArrayList<>();
            getTopicsFromFile(mContext);
        }

        // Online picks, and offline ones while the cache is still empty, come from the file list
        // without repeats. Other offline picks come from the cache, may repeat, and leave the list
        // untouched.
        if (Util.isOnline(mContext) || cacheWords.isEmpty()) {
            int index = randomNumGen.nextInt(getTopicsList().size());
            setCurrentTopic(mTopics.get(index));

            // so we don't get the same topic twice
            getTopicsList().remove(index);

        } else {
            Object[] values = cacheWords.values().toArray();
            String randomVal = (String)values[randomNumGen.nextInt(values.length)];
            setCurrentTopic(randomVal);
        }

        return getCurrentTopic();
    }



    private ArrayList<String> getTopicsList() {
        return mTopics;
    }

    /**
     * Returns the last piece after splitting on whitespace, commas or slashes, so "Red, Blue"
     * gives "Blue".
     */
    private String splitMultiWordTopic(String topic) {
        String[] topicSplit = topic.split("\\s+|,|/");
        topic = topicSplit[topicSplit.length - 1];
        return topic;
    }

    public static void addWordToCache(String value) {
        // Key:Value Is numberOfElements:Word so never have overlapping keys
        if (!cacheWords.containsValue(value)) {
            // Nothing here removes entries, so size() is always an unused key. The file is
            // rewritten even when nothing was added.
            cacheWords.put("" + cacheWords.size(), value);
        }

        // write new value to file into cache
        CacheUtils.writeDataMapFile("cache_words", cacheWords);
    }

    public static boolean currentWordInCache() {
        if (cacheWords.containsValue(currentTopic)){
            return true;
        }
        return false;
    }
}
