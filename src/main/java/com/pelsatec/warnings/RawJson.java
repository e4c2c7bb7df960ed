/*
 * Turns one JSON line into a flat warning record through Gson, matching fields to the keys named
 * in @SerializedName. parse then fills gaps: a missing positions array becomes empty, and each
 * line hash left at zero is computed from its line text when that text is present.
 */
package com.pelsatec.warnings;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class RawJson {
    public static RawJson parse(String errorInfoLine) {

        RawJson result = new Gson()
                .fromJson(errorInfoLine, RawJson.class);

        if (result.positions == null) {
            result.positions = new CompactPosition[0];
        }

        // Zero means no hash was given: {"currLine": "x"} with no currLineHash gets
        // Warning.getHashCodePVS("x"), while a hash with no line text, or neither, is kept as is.
        if (result.currLineHash == 0 && result.currLine != null) {
            result.currLineHash = Warning.getHashCodePVS(result.currLine);
        }

        if (result.prevLineHash == 0 && result.prevLine != null) {
            result.prevLineHash = Warning.getHashCodePVS(result.prevLine);
        }

        if (result.nextLineHash == 0 && result.nextLine != null) {
            result.nextLineHash = Warning.getHashCodePVS(result.nextLine);
        }

        return result;
    }


    @SerializedName("code")
    public String code = "";
    @SerializedName("message")
    public String message = "";
    @SerializedName("falseAlarm")
    public boolean falseAlarm;
    @SerializedName("level")
    public int level;

    @SerializedName("prevLineHash")
    public long prevLineHash;
    @SerializedName("currLineHash")
    public long currLineHash;
    @SerializedName("nextLineHash")
    public long nextLineHash;

    @SerializedName("prevLine")
    public String prevLine;
    @SerializedName("currLine")
    public String currLine;
    @SerializedName("nextLine")
    public String nextLine;

    @SerializedName("positions")
    public CompactPosition[] positions;

    /**
     * One file path with its line numbers; lineNumbers is null when "lines" is absent, since parse
     * defaults only positions itself.
     */
    public static class CompactPosition {
        @SerializedName("file")
        public String filePath = "";
        @SerializedName("lines")
        public int[] lineNumbers;
    };


    @SerializedName("cwe")
    public int cwe;
    @SerializedName("sastId")
    public String sast;
    @SerializedName("projects")
    public String projects = "";
}
