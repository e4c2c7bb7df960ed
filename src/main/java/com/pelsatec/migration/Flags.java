/*
 * A serializable, mutable set of three flags shared by the package, class and method entries of a
 * rule map; all three start false, and clearFlags resets them together.
 */
package com.pelsatec.migration;

import java.io.Serializable;

/**
 * Flags of a package, class or method in a rule map.
 */
public class Flags implements Serializable {
    /**
     * This is a fixed stream version; under Java serialization, changing it makes data saved
     * earlier fail to load.
     */
    private static final long serialVersionUID = 42L;

    private boolean deleted;
    private boolean deprecated;
    /**
     * Set for a method whose name survives under another parameter list while this exact signature
     * is gone.
     */
    private boolean deletedSignature;

    public void clearFlags() {
        deleted = false;
        deprecated = false;
        deletedSignature = false;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
    }

    public boolean isDeletedSignature() {
        return deletedSignature;
    }

    public void setDeletedSignature(boolean deletedSignature) {
        this.deletedSignature = deletedSignature;
    }
}
