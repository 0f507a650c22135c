/*
 * Stand-in for Fabric (io.fabric.sdk.android), the crash reporting service's loader, which no package
 * registry serves. A plain stand-in: there is no reporting service here.
 */
package io.fabric.sdk.android;

/** A service that Fabric.with starts. */
public abstract class Kit {
}
