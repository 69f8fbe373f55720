/*
 * Looks up rhymes for a typed word. A button tap clears the list and, for a non-blank word, starts
 * a background fetch through Util. The words that come back are then added to the list on the main
 * thread.
 */
package com.brarovo.rappadfreestyle.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.brarovo.rappadfreestyle.R;
import com.brarovo.rappadfreestyle.RhymingWord;
import com.brarovo.rappadfreestyle.Util;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * RapPad RhymeFly, opened from the persistent notification: rhymes for a typed word, on the fly.
 */
public class DialogRhymeActivity extends Activity {
    private EditText wordInput;
    private ArrayAdapter<String> rhymesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_rhyme);

        wordInput = (EditText) findViewById(R.id.rhyme_word_input);
        rhymesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.rhyme_list)).setAdapter(rhymesAdapter);

        findViewById(R.id.rhyme_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String word = wordInput.getText().toString().trim();
                // The list is cleared on every tap, so a blank word leaves it empty rather than
                // showing the last word's rhymes.
                rhymesAdapter.clear();
                if (!word.isEmpty()) {
                    new AsyncRhymeGetter().execute(word);
                }
            }
        });
    }

    private class AsyncRhymeGetter extends AsyncTask<String, Void, ArrayList<RhymingWord>> {
        @Override
        protected ArrayList<RhymingWord> doInBackground(String... params) {
            try {
                // Besides returning rhymes, this call adds the word to the offline topic cache
                // when any came back.
                return Util.getNewRhymingWords(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Network or parse errors are printed and an empty list is returned, so onPostExecute
            // adds nothing and the list stays clear.
            return new ArrayList<>();
        }

        @Override
        protected void onPostExecute(ArrayList<RhymingWord> rhymingWords) {
            // Runs on the main thread, where the adapter may be changed.
            for (RhymingWord rhymingWord : rhymingWords) {
                rhymesAdapter.add(rhymingWord.getWord());
            }
        }
    }
}
