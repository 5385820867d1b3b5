/*
 * Holds one result as a text, two flags and three candidate lists of string–score pairs. All of it
 * is set once in the constructor and read through getters, and toString renders everything on one
 * line.
 */
package com.xiaomi.offline.asrlib;

import java.util.AbstractMap;
import java.util.List;
import java.util.stream.Collectors;

public class ResultInfo {

    private String mText;
    private boolean mVadEnd;
    private boolean mLast;

    private List<AbstractMap.SimpleImmutableEntry<String, Float>> mNbestList;

    private List<AbstractMap.SimpleImmutableEntry<String, Float>> mSyllableNbestList;

    private List<AbstractMap.SimpleImmutableEntry<String, Float>> mGramNbestList;

    /**
     * The lists are stored by reference, not copied, so the getters return the very lists passed
     * in and any later change to them shows through.
     */
    public ResultInfo(String text,
                      boolean vadEnd,
                      boolean last,
                      List<AbstractMap.SimpleImmutableEntry<String, Float>> nbest,
                      List<AbstractMap.SimpleImmutableEntry<String, Float>> syllableNbest,
                      List<AbstractMap.SimpleImmutableEntry<String, Float>> gramNbest) {
        mText = text;
        mVadEnd = vadEnd;
        mLast = last;
        mNbestList = nbest;
        mSyllableNbestList = syllableNbest;
        mGramNbestList = gramNbest;
    }

    public String getText() {
        return mText;
    }

    public boolean isVadEnd() {
        return mVadEnd;
    }

    public boolean isLast() {
        return mLast;
    }

    public List<AbstractMap.SimpleImmutableEntry<String, Float>> getNbestList() {
        return mNbestList;
    }

    public List<AbstractMap.SimpleImmutableEntry<String, Float>> getSyllableNbestList() {
        return mSyllableNbestList;
    }

    public List<AbstractMap.SimpleImmutableEntry<String, Float>> getGramNbestList() {
        return mGramNbestList;
    }

    @Override
    public String toString() {
        // Each list is printed as key:value pairs joined by commas, so the entries ("hi", 0.9) and
        // ("ho", 0.1) give hi:0.9,ho:0.1, and an empty list gives an empty segment. All three
        // lists must be non-null here, because each one is streamed directly.
        return "ResultInfo{" +
                "mText = " + mText +
                ", mVadEnd = " + mVadEnd +
                ", mLast = " + mLast +
                ", nbest: " + mNbestList.stream().map(item -> item.getKey() + ":" + item.getValue())
                .collect(Collectors.joining(",")) +
                ", syllable nbest: " + mSyllableNbestList.stream().map(item -> item.getKey() + ":" + item.getValue())
                .collect(Collectors.joining(",")) +
                ", gram nbest: " + mGramNbestList.stream().map(item -> item.getKey() + ":" + item.getValue())
                .collect(Collectors.joining(",")) + '}';
    }
}
