/*
 * Maps a numeric warning code to its report section; the ranges are inclusive, and negative
 * numbers or gaps such as 1000 to 4999 fall to UNKNOWN.
 */
package com.pelsatec;

/**
 * The section of a warning, by the number of its code.
 */
public enum WarningGroup {
    FAILS, // analyzer failures and messages: 0 (Renew, Update, Trial) and 1 to 999
    OWASP, // 5000 to 5999
    GA,    // 6000 to 6999
    UNKNOWN;

    public static WarningGroup byCode(int code) {
        if (code >= 0 && code <= 999) {
            return FAILS;
        }
        if (code >= 5000 && code <= 5999) {
            return OWASP;
        }
        if (code >= 6000 && code <= 6999) {
            return GA;
        }
        return UNKNOWN;
    }
}
