/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteQuery: the SQL and the
 * arguments of one query, which the stand-in's SQLiteCursor runs.
 */
package net.sqlcipher.database;

public class SQLiteQuery {
    final String mSql;
    final String[] mBindArgs;

    SQLiteQuery(String sql, String[] bindArgs) {
        mSql = sql;
        mBindArgs = bindArgs;
    }

    @Override
    public String toString() {
        return "SQLiteQuery: " + mSql;
    }
}
