/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteCursorDriver. Only its type is
 * used by the code; the stand-in's cursors run their query themselves, so they are given none.
 */
package net.sqlcipher.database;

public interface SQLiteCursorDriver {
}
