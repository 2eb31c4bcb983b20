// Stand-in for the Salama framework's SQL helper (com.salama.android.datacore): runs the app's SQL on
// Android's SQLite and maps result rows by column name onto any bean class's setters.
package com.salama.android.datacore;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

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
		List<Object> list = new ArrayList<Object>();
		try {
			Cursor cursor = _db.rawQuery(sql, null);
			try {
				while (cursor.moveToNext()) {
					list.add(toBean(cursor, cls));
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			throw new SqliteUtilException(sql, e);
		}
		return list;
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
		try {
			Cursor cursor = _db.rawQuery(sql, args);
			try {
				return cursor.moveToFirst() ? toBean(cursor, cls) : null;
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			throw new SqliteUtilException(sql, e);
		}
	}

	private static Object toBean(Cursor cursor, Class<?> cls) throws Exception {
		Object bean = cls.getDeclaredConstructor().newInstance();
		Map<String, Method[]> properties = properties(cls);
		Map<String, Method> setters = new TreeMap<String, Method>(String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<String, Method[]> p : properties.entrySet()) {
			setters.put(p.getKey(), p.getValue()[1]);
		}
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			Method setter = setters.get(cursor.getColumnName(i));
			if (setter == null) {
				continue;
			}
			Class<?> type = setter.getParameterTypes()[0];
			if (cursor.isNull(i)) {
				if (!type.isPrimitive()) {
					setter.invoke(bean, (Object) null);
				}
				continue;
			}
			Object value;
			if (type == String.class) {
				value = cursor.getString(i);
			} else if (type == int.class || type == Integer.class) {
				value = cursor.getInt(i);
			} else if (type == long.class || type == Long.class) {
				value = cursor.getLong(i);
			} else if (type == double.class || type == Double.class) {
				value = cursor.getDouble(i);
			} else if (type == float.class || type == Float.class) {
				value = cursor.getFloat(i);
			} else if (type == short.class || type == Short.class) {
				value = cursor.getShort(i);
			} else if (type == byte.class || type == Byte.class) {
				value = (byte) cursor.getInt(i);
			} else {
				value = cursor.getInt(i) != 0;
			}
			setter.invoke(bean, value);
		}
		return bean;
	}

	/**
	 * The JavaBean properties of cls (inherited ones too) whose type a column can hold, by name:
	 * {getter, setter}, sorted by name.
	 */
	static Map<String, Method[]> properties(Class<?> cls) {
		Map<String, Method[]> properties = new TreeMap<String, Method[]>();
		for (Method getter : cls.getMethods()) {
			String name = getter.getName();
			String suffix;
			if (name.startsWith("get") && name.length() > 3) {
				suffix = name.substring(3);
			} else if (name.startsWith("is") && name.length() > 2
					&& (getter.getReturnType() == boolean.class || getter.getReturnType() == Boolean.class)) {
				suffix = name.substring(2);
			} else {
				continue;
			}
			Class<?> type = getter.getReturnType();
			if (getter.getParameterTypes().length != 0 || Modifier.isStatic(getter.getModifiers()) || columnType(type) == null) {
				continue;
			}
			Method setter;
			try {
				setter = cls.getMethod("set" + suffix, type);
			} catch (NoSuchMethodException e) {
				continue;
			}
			String property = suffix.length() > 1 && Character.isUpperCase(suffix.charAt(1))
					? suffix : Character.toLowerCase(suffix.charAt(0)) + suffix.substring(1);
			properties.put(property, new Method[] { getter, setter });
		}
		return properties;
	}

	/** The SQLite column type for a property type, or null when it is no simple value. */
	static String columnType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		return null;
	}
}
