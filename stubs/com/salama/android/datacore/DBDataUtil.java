// Stand-in for the Salama framework's DBDataUtil (com.salama.android.datacore): one session on the
// local SQLite database that stores beans. A table is named after a data class's simple name, has a
// column per JavaBean property (inherited ones too) and the primary key given to createTable; rows
// are written from a bean's properties and read back into a bean of the caller's class. Values
// travel as SQL parameters.
package com.salama.android.datacore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import FenriRo.Util.PropertyDescriptor;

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
		for (PropertyDescriptor p : SqliteUtil.properties(dataClass).values()) {
			sql.append(p.getName()).append(' ').append(SqliteUtil.columnType(p.getPropertyType())).append(", ");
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
		Map<String, PropertyDescriptor> properties = SqliteUtil.properties(data.getClass());
		ContentValues values = new ContentValues();
		for (String column : onlyColumns != null ? onlyColumns : tableInfo(tableName).keySet()) {
			PropertyDescriptor p = properties.get(column);
			if (p == null) {
				continue;
			}
			Object value;
			try {
				value = p.getReadMethod().invoke(data);
			} catch (Exception e) {
				throw new IllegalStateException(p.getReadMethod().toString(), e);
			}
			if (value == null) {
				values.putNull(column);
			} else if (value instanceof String) {
				values.put(column, (String) value);
			} else if (value instanceof Double) {
				values.put(column, (Double) value);
			} else {
				values.put(column, ((Number) value).longValue());
			}
		}
		return values;
	}

	/** The table's primary key columns in key order. */
	private List<String> primaryKeys(String tableName) {
		TreeMap<Integer, String> keys = new TreeMap<Integer, String>();
		for (Map.Entry<String, Integer> column : tableInfo(tableName).entrySet()) {
			if (column.getValue() > 0) {
				keys.put(column.getValue(), column.getKey());
			}
		}
		return new ArrayList<String>(keys.values());
	}

	/** The table's columns in table order, each with its place in the primary key (0 when in none). */
	private Map<String, Integer> tableInfo(String tableName) {
		Map<String, Integer> columns = new LinkedHashMap<String, Integer>();
		Cursor cursor = _db.rawQuery("pragma table_info(" + tableName + ")", null);
		try {
			while (cursor.moveToNext()) {
				columns.put(cursor.getString(cursor.getColumnIndexOrThrow("name")), cursor.getInt(cursor.getColumnIndexOrThrow("pk")));
			}
		} finally {
			cursor.close();
		}
		return columns;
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
