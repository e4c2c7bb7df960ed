/*
 * Severity of a warning; only LEVEL_0 makes a set report a failure.
 */
package com.pelsatec.warnings;

/**
 * JSON reports store the ordinal, so the order must not change. LEVEL_0 is a failure.
 */
public enum WarningLevel {
    LEVEL_0,
    LEVEL_1,
    LEVEL_2,
    LEVEL_3
}
