/*
 * Stand-in for SmartLocation's accuracy levels (the library is not served here).
 */
package io.nlopez.smartlocation.location.config;

public enum LocationAccuracy {
    HIGH, MEDIUM, LOW
}
