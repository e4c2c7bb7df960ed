/*
 * Plain mutable holder; both fields start as null and callers assign them directly.
 */
package com.pelsatec;

/**
 * Paths of one analysis: a position's "|?|" mark resolves against sourceTreeRoot, or against
 * projectPath when no root is set.
 */
public class AnalyzerConfig {
    public String sourceTreeRoot;
    public String projectPath;
}
