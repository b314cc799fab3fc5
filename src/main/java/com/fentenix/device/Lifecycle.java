package com.fentenix.device;

/**
 * Marks a component that registers with the SDK.
 */
public interface Lifecycle {
}
