// Stand-in for the Salama framework's DB manager (com.salama.android.datacore): opens the app's local
// SQLite database (one connection per database file, shared by all sessions and threads).
package com.salama.android.datacore;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.salama.android.support.ServiceSupportApplication;

public class DBManager {

	private static final String DB_NAME = "salama.db";
	private static final Map<String, SQLiteDatabase> _openDatabases = new HashMap<String, SQLiteDatabase>();

	/** A new session on the app's database; close it when done. */
	public DBDataUtil createNewDBDataUtil() throws SqliteUtilException {
		Context app = ServiceSupportApplication.singleton();
		try {
			String path = app.getDatabasePath(DB_NAME).getAbsolutePath();
			synchronized (_openDatabases) {
				SQLiteDatabase db = _openDatabases.get(path);
				if (db == null || !db.isOpen()) {
					db = app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
					_openDatabases.put(path, db);
				}
				return new DBDataUtil(db);
			}
		} catch (RuntimeException e) {
			throw new SqliteUtilException("open " + DB_NAME, e);
		}
	}
}
