/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.Cursor (the library's native part cannot
 * load on the JVM). Like the library's, it is Android's Cursor under SQLCipher's name.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
