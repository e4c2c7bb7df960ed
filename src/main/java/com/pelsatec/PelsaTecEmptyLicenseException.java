/*
 * Empty-license error; as a warning its code is Trial, not its parent's.
 */
package com.pelsatec;

public class PelsaTecEmptyLicenseException extends PelsaTecLicenseException {
    public PelsaTecEmptyLicenseException(String message) {
        super(message);
    }
}
