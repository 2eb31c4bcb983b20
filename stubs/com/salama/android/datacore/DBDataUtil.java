// Stand-in for the Salama framework's DBDataUtil (com.salama.android.datacore): one session on the
// local SQLite database that stores beans. A table is named after a data class's simple name, has a
// column per JavaBean property (inherited ones too) and the primary key given to createTable; rows
// are written from a bean's properties and read back into a bean of the caller's class. Values
// travel as SQL parameters.
package com.salama.android.datacore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBDataUtil {

	private final SQLiteDatabase _db;
	private final SqliteUtil _sqliteUtil;

	DBDataUtil(SQLiteDatabase db) {
		_db = db;
		_sqliteUtil = new SqliteUtil(db);
	}

	public SqliteUtil getSqliteUtil() {
		return _sqliteUtil;
	}

	/** Ends the session; the shared connection stays open for the next one. */
	public void close() {
	}

	public boolean isTableExists(String tableName) throws SqliteUtilException {
		try {
			Cursor cursor = _db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?",
					new String[] { tableName });
			try {
				return cursor.moveToFirst() && cursor.getInt(0) > 0;
			} finally {
				cursor.close();
			}
		} catch (RuntimeException e) {
			throw new SqliteUtilException(tableName, e);
		}
	}

	/** CREATE TABLE <simple name> with a column per property and primary key primaryKeys ("a,b"). */
	public void createTable(Class<?> dataClass, String primaryKeys) throws SqliteUtilException {
		StringBuilder sql = new StringBuilder("create table ").append(dataClass.getSimpleName()).append(" (");
		for (Map.Entry<String, Method[]> p : SqliteUtil.properties(dataClass).entrySet()) {
			sql.append(p.getKey()).append(' ').append(SqliteUtil.columnType(p.getValue()[0].getReturnType())).append(", ");
		}
		sql.append("primary key (").append(primaryKeys).append("))");
		try {
			_db.execSQL(sql.toString());
		} catch (RuntimeException e) {
			throw new SqliteUtilException(sql.toString(), e);
		}
	}

	public void insertData(String tableName, Object data) throws SqliteUtilException {
		try {
			_db.insertOrThrow(tableName, null, values(tableName, data, null));
		} catch (RuntimeException e) {
			throw new SqliteUtilException(tableName, e);
		}
	}

	/** Updates the row with data's key, or inserts it when there is none. */
	public void insertOrUpdateDataByPK(String tableName, Object data) throws SqliteUtilException {
		try {
			_db.beginTransaction();
			try {
				if (update(tableName, data) == 0) {
					_db.insertOrThrow(tableName, null, values(tableName, data, null));
				}
				_db.setTransactionSuccessful();
			} finally {
				_db.endTransaction();
			}
		} catch (RuntimeException e) {
			throw new SqliteUtilException(tableName, e);
		}
	}

	public void updateDataByPK(String tableName, Object data) throws SqliteUtilException {
		try {
			update(tableName, data);
		} catch (RuntimeException e) {
			throw new SqliteUtilException(tableName, e);
		}
	}

	/** A new bean of data's class filled from the row with data's key, or null. */
	public Object findDataByPK(String tableName, Object data) throws SqliteUtilException {
		List<String> keys;
		ContentValues keyValues;
		try {
			keys = primaryKeys(tableName);
			keyValues = values(tableName, data, keys);
		} catch (RuntimeException e) {
			throw new SqliteUtilException(tableName, e);
		}
		return _sqliteUtil.findData("select * from " + tableName + " where " + keyCondition(keys),
				keyArgs(keys, keyValues), data.getClass());
	}

	public void deleteAllData(String tableName) throws SqliteUtilException {
		try {
			_db.delete(tableName, null, null);
		} catch (RuntimeException e) {
			throw new SqliteUtilException(tableName, e);
		}
	}

	private int update(String tableName, Object data) {
		List<String> keys = primaryKeys(tableName);
		ContentValues values = values(tableName, data, null);
		String[] args = keyArgs(keys, values);
		for (String key : keys) {
			values.remove(key);
		}
		if (values.size() == 0) {
			Cursor cursor = _db.rawQuery("select count(*) from " + tableName + " where " + keyCondition(keys), args);
			try {
				return cursor.moveToFirst() ? cursor.getInt(0) : 0;
			} finally {
				cursor.close();
			}
		}
		return _db.update(tableName, values, keyCondition(keys), args);
	}

	/** The properties of data that are columns of the table (only those named in onlyColumns, when given). */
	private ContentValues values(String tableName, Object data, List<String> onlyColumns) {
		Map<String, String> columns = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (String column : onlyColumns != null ? onlyColumns : columns(tableName)) {
			columns.put(column, column);
		}
		ContentValues values = new ContentValues();
		for (Map.Entry<String, Method[]> p : SqliteUtil.properties(data.getClass()).entrySet()) {
			String column = columns.get(p.getKey());
			if (column == null) {
				continue;
			}
			Object value;
			try {
				value = p.getValue()[0].invoke(data);
			} catch (Exception e) {
				throw new IllegalStateException(p.getValue()[0].toString(), e);
			}
			if (value == null) {
				values.putNull(column);
			} else if (value instanceof String) {
				values.put(column, (String) value);
			} else if (value instanceof Boolean) {
				values.put(column, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Double || value instanceof Float) {
				values.put(column, ((Number) value).doubleValue());
			} else {
				values.put(column, ((Number) value).longValue());
			}
		}
		return values;
	}

	private List<String> columns(String tableName) {
		List<String> columns = new ArrayList<String>();
		Cursor cursor = _db.rawQuery("pragma table_info(" + tableName + ")", null);
		try {
			while (cursor.moveToNext()) {
				columns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
			}
		} finally {
			cursor.close();
		}
		return columns;
	}

	/** The table's primary key columns in key order. */
	private List<String> primaryKeys(String tableName) {
		TreeMap<Integer, String> keys = new TreeMap<Integer, String>();
		Cursor cursor = _db.rawQuery("pragma table_info(" + tableName + ")", null);
		try {
			while (cursor.moveToNext()) {
				int pk = cursor.getInt(cursor.getColumnIndexOrThrow("pk"));
				if (pk > 0) {
					keys.put(pk, cursor.getString(cursor.getColumnIndexOrThrow("name")));
				}
			}
		} finally {
			cursor.close();
		}
		return new ArrayList<String>(keys.values());
	}

	private static String keyCondition(List<String> keys) {
		StringBuilder where = new StringBuilder();
		for (String key : keys) {
			where.append(where.length() == 0 ? "" : " and ").append(key).append(" = ?");
		}
		return where.toString();
	}

	private static String[] keyArgs(List<String> keys, ContentValues values) {
		String[] args = new String[keys.size()];
		for (int i = 0; i < args.length; i++) {
			args[i] = values.getAsString(keys.get(i));
		}
		return args;
	}
}
