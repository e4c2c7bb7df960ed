/*
 * Unchecked analyzer-failure error; a warning built from it has an empty code.
 */
package com.pelsatec;

public class PelsaTecAnalyzerFailedException extends PelsaTecException {
    public PelsaTecAnalyzerFailedException(String message) {
        super(message);
    }
}
