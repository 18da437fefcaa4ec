/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.AbstractCursor (the library's native part
 * cannot load on the JVM): Android's AbstractCursor, extras included, under SQLCipher's name.
 */
package net.sqlcipher;

public abstract class AbstractCursor extends android.database.AbstractCursor implements Cursor {
}
