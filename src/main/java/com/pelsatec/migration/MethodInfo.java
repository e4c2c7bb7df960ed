/*
 * Method entry of a rule map, carrying only the inherited flags.
 */
package com.pelsatec.migration;

public class MethodInfo extends Flags {
    private static final long serialVersionUID = 42L;
}
