// Stand-in for the Salama framework's SQL helper (com.salama.android.datacore): runs the app's SQL on
// Android's SQLite and maps result rows by column name onto any bean class's setters.
package com.salama.android.datacore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import FenriRo.Util.PropertyDescriptor;

public class SqliteUtil {

	private final SQLiteDatabase _db;

	SqliteUtil(SQLiteDatabase db) {
		_db = db;
	}

	/** The first row as a new cls bean, or null when there is none. */
	public Object findData(String sql, Class<?> cls) throws SqliteUtilException {
		return findData(sql, null, cls);
	}

	/** Every row as a new cls bean. */
	public List findDataList(String sql, Class<?> cls) throws SqliteUtilException {
		return query(sql, null, cls, false);
	}

	/** Runs an UPDATE/DELETE/INSERT; the number of rows it changed. */
	public int executeUpdate(String sql) throws SqliteUtilException {
		try {
			SQLiteStatement statement = _db.compileStatement(sql);
			try {
				return statement.executeUpdateDelete();
			} finally {
				statement.close();
			}
		} catch (RuntimeException e) {
			throw new SqliteUtilException(sql, e);
		}
	}

	/** The first column of the first row as int; 0 when there is no row or it is NULL. */
	public int executeIntScalar(String sql) {
		Cursor cursor = _db.rawQuery(sql, null);
		try {
			return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** The first column of the first row as double; 0 when there is no row or it is NULL. */
	public double executeDoubleScalar(String sql) {
		Cursor cursor = _db.rawQuery(sql, null);
		try {
			return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getDouble(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** The first column of the first row as String; null when there is no row. */
	public String executeStringScalar(String sql) {
		Cursor cursor = _db.rawQuery(sql, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	Object findData(String sql, String[] args, Class<?> cls) throws SqliteUtilException {
		List<Object> rows = query(sql, args, cls, true);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private List<Object> query(String sql, String[] args, Class<?> cls, boolean firstOnly) throws SqliteUtilException {
		List<Object> rows = new ArrayList<Object>();
		try {
			Map<String, PropertyDescriptor> properties = properties(cls);
			Cursor cursor = _db.rawQuery(sql, args);
			try {
				while ((!firstOnly || rows.isEmpty()) && cursor.moveToNext()) {
					rows.add(toBean(cursor, cls, properties));
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			throw new SqliteUtilException(sql, e);
		}
		return rows;
	}

	private static Object toBean(Cursor cursor, Class<?> cls, Map<String, PropertyDescriptor> properties) throws Exception {
		Object bean = cls.getDeclaredConstructor().newInstance();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			PropertyDescriptor p = properties.get(cursor.getColumnName(i));
			if (p == null) {
				continue;
			}
			Class<?> type = p.getPropertyType();
			Object value;
			if (type == String.class) {
				value = cursor.getString(i);
			} else if (cursor.isNull(i)) {
				continue;
			} else if (type == int.class) {
				value = cursor.getInt(i);
			} else if (type == long.class) {
				value = cursor.getLong(i);
			} else {
				value = cursor.getDouble(i);
			}
			p.getWriteMethod().invoke(bean, value);
		}
		return bean;
	}

	/**
	 * The JavaBean properties of cls (inherited ones too) that a column can hold, by name in any
	 * case (SQLite's column names are case-insensitive).
	 */
	static Map<String, PropertyDescriptor> properties(Class<?> cls) {
		Map<String, PropertyDescriptor> properties = new TreeMap<String, PropertyDescriptor>(String.CASE_INSENSITIVE_ORDER);
		for (PropertyDescriptor p : PropertyDescriptor.getPropertyDescriptors(cls)) {
			if (p.getWriteMethod() != null && columnType(p.getPropertyType()) != null) {
				properties.put(p.getName(), p);
			}
		}
		return properties;
	}

	/** The SQLite column type of the property types the data classes use, or null for any other. */
	static String columnType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == double.class) {
			return "REAL";
		}
		return type == int.class || type == long.class ? "INTEGER" : null;
	}
}
