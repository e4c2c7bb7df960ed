/*
 * Unchecked root of the error family; an empty message becomes fixed fallback text in warnings.
 */
package com.pelsatec;

public class PelsaTecException extends RuntimeException {
    public PelsaTecException(String message) {
        super(message);
    }
}
