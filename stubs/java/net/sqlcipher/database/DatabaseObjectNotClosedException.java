/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.DatabaseObjectNotClosedException:
 * made, not thrown, to record where a cursor or database was opened.
 */
package net.sqlcipher.database;

public class DatabaseObjectNotClosedException extends RuntimeException {
    public DatabaseObjectNotClosedException() {
        super("Application did not close the cursor or database object that was opened here");
    }
}
