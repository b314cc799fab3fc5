/*
 * Groups Sdk and its nested Identifier, neither of which adds members of its own.
 */
package com.fentenix.device;

public final class Platform extends BaseComponent {

    public static final class Sdk extends SdkBase {

        public static final class Identifier extends IdentityBase {
        }
    }
}
