/*
 * Unchecked timeout error, turned into a warning with code V063.
 */
package com.pelsatec;

public class PelsaTecTimeoutException extends PelsaTecException {
    public PelsaTecTimeoutException(String message) {
        super(message);
    }
}
