/*
 * Stand-in for Fabric's kit base type (see Fabric.java in this folder).
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
