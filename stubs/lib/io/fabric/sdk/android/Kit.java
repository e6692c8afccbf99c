/*
 * Stand-in for the crash-report SDK: a kit that Fabric.with takes.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
