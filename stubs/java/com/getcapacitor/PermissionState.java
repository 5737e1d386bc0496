/*
 * Stand-in for Capacitor's PermissionState: the state of a permission alias.
 */
package com.getcapacitor;

public enum PermissionState {
    GRANTED,
    DENIED
}
