/*
 * Unchecked license error; a warning built from it has an empty code.
 */
package com.pelsatec;

public class PelsaTecLicenseException extends PelsaTecException {
    public PelsaTecLicenseException(String message) {
        super(message);
    }
}
