package com.zalrenex.maas360.android.sqlcipher.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrenex.maas360.util.Maas360Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * A helper class to manage database creation and version management.
 *
 */
public abstract class SQLiteOpenHelper extends net.sqlcipher.database.SQLiteOpenHelper {

	private static final String TAG = SQLiteOpenHelper.class.getSimpleName();

	private final Context mContext;

	private final String mName;

	private final SQLiteDatabase.CursorFactory mFactory;

	final private int mNewVersion;

	/* SQL Cipher related */

	//Preference name for SQL Cipher migration settings
	private static final String PREFS_4X = "SQLCipher4X";

	private static HashMap<String,Boolean> sSqlCipherUpgradeMap = null;

	/**
	 * Create a helper object to create, open, and/or manage a database.
	 *
	 * @param context to use to open or create the database
	 * @param name of the database file
	 * @param factory to use for creating cursor objects, or null for the default
	 * @param version number of the database; if the database is older,
	 *     {@link #onUpgrade} will be used to upgrade the database
	 */
	public SQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// The hook is handed to the superclass so preKey and postKey run on every database this
		// helper opens.
		super(context, name, factory, version, new SQLiteDatabaseHook(context, name));

		mName = name;
		mContext = context;
		mFactory = factory;
		mNewVersion = version;
		// Loaded once per process; later helpers reuse the same static map whatever context they
		// pass.
		initSqlCipherUpgradeStateMap(mContext);
	}

	/**
	 * Loads the list of databases already upgraded to SQLCipher
	 * @param ctx Context
	 */
	private static synchronized void initSqlCipherUpgradeStateMap(Context ctx) {
		// The map is only read from preferences on first use, so entries written elsewhere
		// afterwards are seen only through setUpgradedToSqlCipher.
		if(sSqlCipherUpgradeMap == null) {
			sSqlCipherUpgradeMap = new HashMap<String,Boolean>();
			final SharedPreferences upgradePrefs = ctx.getSharedPreferences(PREFS_4X, Context.MODE_PRIVATE);
			final Map<String,?> prefMap = upgradePrefs.getAll();
			for(final String key : prefMap.keySet()) {
				// Assumes every value stored under this preference file is a Boolean; any other
				// type throws ClassCastException here.
				sSqlCipherUpgradeMap.put(key, (Boolean)prefMap.get(key));
			}
		}
	}

	/**
	 * Create and/or open a database that will be used for reading and writing.
	 *
	 * @return a read/write database object
	 */
	public abstract SQLiteDatabase getWritableDatabase();

	/**
	 * Create and/or open a database for reading.
	 *
	 * @return a database object
	 */
	public abstract SQLiteDatabase getReadableDatabase();

	/**
	 * Verifies if the upgrade to SQL Cipher was done for the given name.
	 * @param context Context
	 * @param dbName name of the db
	 * @return true if existing db upgrade to SQL Cipher was done
	 */
	private static synchronized boolean checkIfSQLCipherUpgraded(final Context context, final String dbName) {
		Boolean migrated = sSqlCipherUpgradeMap.get(dbName);
		// A missing entry and an explicit false are treated alike: the file on disk decides.
		if(migrated == null || migrated.equals(Boolean.FALSE)) {
			//if db doesn't exist yet then treat as already upgraded
			if(!context.getDatabasePath(dbName).exists()) {
				Maas360Logger.i(TAG, "DB doesn't exist so marking as already upgraded: ",dbName);
				// A database file that does not exist yet will be created by the current
				// SQLCipher, so it never needs migrating and is recorded as done.
				setUpgradedToSqlCipher(context, dbName);
				//force migrated to be true since it doesn't exist at all
				migrated = true;
			} else {
				migrated = false;
			}
		}
		return migrated;
	}

	/**
	 * Sets the upgrade to SQL Cipher was done for the given name.
	 * @param context Context
	 * @param dbName name of the db
	 */
	private static synchronized void setUpgradedToSqlCipher(final Context context, final String dbName) {
		final SharedPreferences upgradePrefs = context.getSharedPreferences(PREFS_4X, Context.MODE_PRIVATE);
		// commit writes synchronously so the flag survives even if the process dies right after
		// migration.
		upgradePrefs.edit().putBoolean(dbName,true).commit();
		sSqlCipherUpgradeMap.put(dbName, true);
	}

	/**
	 * Return the name of the SQLite database being opened, as given to
	 * the constructor.
	 */
	public String getDatabaseName() {
		return mName;
	}

	int checkIfUpgradeOfDbRequired(String path, String password, File dbPathFile) {
		// Stays -1 when the plain open fails, which the caller reads as an already encrypted
		// database.
		int version = -1;
		File newDatabasePath = null;
		try{
			// The temporary file is created beside the database so the later rename stays on the
			// same filesystem.
			newDatabasePath = File.createTempFile("encrypted", ".db",dbPathFile.getParentFile());
			// Opening with an empty key only succeeds on an unencrypted file; an encrypted one
			// throws and skips the export.
			SQLiteDatabase tempDb = SQLiteDatabase.openOrCreateDatabase(path, "", null);
			//try to read version on this db. If it can be read then its not encrypted
			version = tempDb.getVersion();
			//db is decrypted. So do migration of decrypted db to encrypted one.
			tempDb.rawExecSQL(String.format("ATTACH DATABASE '%s' as encrypted KEY '%s'",
					newDatabasePath.getAbsolutePath().replace("'", "''"),
					String.valueOf(password).replace("'", "''")));
			tempDb.rawExecSQL("SELECT sqlcipher_export('encrypted')");
			tempDb.rawExecSQL("DETACH DATABASE encrypted");
			tempDb.close();

			//rename newDb to initial db file. This is where all operations for db update will be performed.
			dbPathFile.delete();
			// The old plain file is deleted first, since renameTo may fail onto an existing
			// target.
			newDatabasePath.renameTo(dbPathFile);
		}catch (Exception ex) {
			//looks like an encrypted db
			Maas360Logger.e(TAG, ex, "Error in migration DB to sqlcipher");
			if (newDatabasePath != null) {
				newDatabasePath.delete();
			}
		}
		return version;
	}


	/**
	 * Migrates an unencrypted database to SQLCipher using the given password,
	 * then creates or upgrades the schema to the current version.
	 * @param password database password to be used by SQLCipher
	 */
	public synchronized void upgradeDatabase(String password) {
		SQLiteDatabase db = null;
		int version = 0;
		try {
			String path = mContext.getDatabasePath(mName).getPath();
			File dbPathFile = new File(path);

			long beginTime = System.currentTimeMillis();

			version = checkIfUpgradeOfDbRequired(path,password,dbPathFile);

			// A negative version means the file could not be opened without a key, so the keyed
			// open below is skipped.
			if(version >= 0) {
				db = SQLiteDatabase.openOrCreateDatabase(path,password,mFactory);
			}

			// If version is -1 and differs from mNewVersion, db is null here and the
			// NullPointerException is caught and logged below.
			if (version != mNewVersion) {
				db.beginTransaction();
				try {
					// Version 0 means an empty schema, so the full create runs instead of an
					// upgrade.
					if (version == 0) {
						onCreate(db);
					} else {
						onUpgrade(db, version, mNewVersion);
					}
					// Setting the version inside the transaction keeps schema and version in step
					// if onCreate or onUpgrade throws.
					db.setVersion(mNewVersion);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}

			logTiming("Upgrading to SQL Cipher ", beginTime);
		} catch (Exception ex) {
			Maas360Logger.e(TAG, "Exception while upgrading Db using sql cipher" + ex);
		} finally {
			if(db != null) {
				db.close();
			}
		}
	}

	private void logTiming(String message, long beginTime) {
		Maas360Logger.i(TAG, "Timing: " + message + " took " + (System.currentTimeMillis() - beginTime) + "ms");
	}

	/**
	 * Applies SQLCipher settings before keying and migrates existing
	 * databases that are not yet migrated to SQL Cipher.
	 */
	private static class SQLiteDatabaseHook implements
	net.sqlcipher.database.SQLiteDatabaseHook {
		private final Context context;
		private final String name;

		public SQLiteDatabaseHook(Context context, String name) {
			this.context = context;
			this.name = name;
		}

		@Override
		public void preKey(SQLiteDatabase sqLiteDatabase) {
			//use 4000 KDF iterations
			sqLiteDatabase.rawExecSQL("PRAGMA cipher_default_kdf_iter = '4000';");
			//turn memory security off
			sqLiteDatabase.rawExecSQL("PRAGMA cipher_memory_security = OFF;");
		}

		@SuppressWarnings("resource")
		@Override
		public void postKey(SQLiteDatabase sqLiteDatabase) {
			//only perform actions on data bases that are not yet upgraded
			boolean isMigrated = checkIfSQLCipherUpgraded(context, name);
			//force upgrade is set if legacy migration was aborted
			boolean isForceUpgrade = checkForAbortedMigrations(context, name);
			// A leftover migration file forces a rerun even if the database was already recorded
			// as migrated.
			if (isForceUpgrade || !isMigrated) {
				Maas360Logger.i(TAG, "postKey performing SQLCipher upgrade for db=", name);
				String result = null;
				Cursor c = null;
				boolean noError = false;
				try {
					//perform migration
					c = sqLiteDatabase.rawQuery("PRAGMA cipher_migrate;", null);
					if (c.moveToFirst()) {
						result = c.getString(0);
					}
					Maas360Logger.i(TAG, "DB upgrade result = " + result + " for db = " + name);
					Maas360Logger.x(TAG, "DB upgrade result = " + result + " for db = " + name);
					//result 0 signals success
					noError = "0".equals(result);
				} catch (Exception e) {
					Maas360Logger.e(TAG, e, "Exception running upgrade on " + name);
				} finally {
					if (c != null) {
						c.close();
					}
				}

				//SQL Cipher migration was successful so set the db as migrated
				if (noError) {
					setUpgradedToSqlCipher(context, name);
				}
			}
		}
	}

	/**
	 * Looks for a leftover "-migrated" file from an aborted migration and
	 * deletes it so the migration will run.
	 * @param context - used to get application path
	 * @param fileName name of the db
	 * @return returns true if the aborted migration file was removed
	 */
	private static boolean checkForAbortedMigrations(final Context context, final String fileName) {
		try {
			final File origDbFile = context.getDatabasePath(fileName);
			if (origDbFile == null) {
				Maas360Logger.e(TAG, "getDatabasePath for db=", fileName, " was null");
				return false;
			}
			// The migration file name is the database path with "-migrated" appended.
			final File migratedFile = new File(origDbFile.getAbsoluteFile() + "-migrated");
			if (migratedFile != null && migratedFile.exists()) {
				final boolean deleted = migratedFile.delete();
				Maas360Logger.i(TAG, "Deleting aborted SQLCipher migration file: " +  migratedFile + " result=" + deleted);
				// Returns true only when the file existed and was actually deleted.
				return deleted;
			}
		} catch (Exception e) {
			Maas360Logger.e(TAG, e, "Could not check for aborted SQLCipher migration files on ", fileName);
		}
		return false;
	}
}
