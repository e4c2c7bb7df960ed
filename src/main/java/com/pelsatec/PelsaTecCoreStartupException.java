/*
 * Unchecked startup error, turned into a warning with code V062.
 */
package com.pelsatec;

public class PelsaTecCoreStartupException extends PelsaTecException {
    public PelsaTecCoreStartupException(String message) {
        super(message);
    }
}
