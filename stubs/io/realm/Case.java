// Stand-in for Realm's Case (Realm cannot run on a JVM).
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
