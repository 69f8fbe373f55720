/*
 * Holds one rhyme that the server returned, as its word.
 */
package com.brarovo.rappadfreestyle;

public class RhymingWord {
    private String word;

    public RhymingWord(String word) {
        this.word = word;
    }

    public String getWord() {
        return word;
    }
}
