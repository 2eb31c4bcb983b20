/*
 * Describes bean properties found by reflection. Each public setter name yields a property whose
 * type comes from a no-argument get or is getter; the setter is then looked up for exactly that
 * type. getPropertyDescriptors scans a class's public methods and keeps only the setters that pass
 * this lookup, skipping the rest without error.
 */
package FenriRo.Util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class PropertyDescriptor {
	private Method writeMethod = null;
	private Method readMethod = null;
	private Class<?> propertyType;
	private String name = null;
	private String capitalizedName = null;
	private Class<?> beanClass = null;

	public PropertyDescriptor(String pname, Class<?> beanList)
			throws NoSuchMethodException {
		// Example: pname "FirstName" gives name "firstName" and capitalizedName "FirstName".
		this.name = pname.substring(0, 1).toLowerCase() + pname.substring(1);
		this.capitalizedName = pname.substring(0, 1).toUpperCase()
				+ pname.substring(1);
		this.beanClass = beanList;
		readMethod = parseReadMethod(capitalizedName, this.beanClass);
		// The getter must exist, since its return type fixes propertyType; a missing getter throws
		// out of the constructor.
		this.propertyType = readMethod.getReturnType();
		try {
			// A setter whose parameter type differs from the getter's return type is not found,
			// which leaves writeMethod null.
			writeMethod = parseWriteMethod(capitalizedName, this.beanClass,
					propertyType);
		} catch (NoSuchMethodException e) {
		}
	}

	public static PropertyDescriptor[] getPropertyDescriptors(Class<?> clazz) {
		PropertyDescriptor[] d = null;
		Method[] m = clazz.getMethods();
		List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
		for (int i = 0; i < m.length; i++) {
			Method m1 = m[i];
			try {
				// Overloaded setters with the same name each add a descriptor, so one property can
				// appear more than once.
				if (((m1.getModifiers() & Modifier.PUBLIC) != 0)
						&& m1.getName().startsWith("set")) {
					String name = m1.getName().substring(3);
					PropertyDescriptor desc = new PropertyDescriptor(name,
							clazz);
					list.add(desc);
				}
			} catch (Exception e) {
				// Do nothing
			}
		}
		d = new PropertyDescriptor[list.size()];
		for (int i = 0; i < list.size(); i++) {
			d[i] = list.get(i);
		}
		return d;
	}

	/**
	 * Return the getter ("get" or "is" prefix) if it exists
	 * 
	 * @throws NoSuchMethodException
	 */
	protected static Method parseReadMethod(String name, Class<?> cls)
			throws NoSuchMethodException {
		Method method = null;
		try {
			method = cls.getMethod("get" + name);
		} catch (NoSuchMethodException nme) {
			try {
				method = cls.getMethod("is" + name);
			} catch (NoSuchMethodException e) {
				throw e;
			}
		}
		return method;
	}

	protected static Method parseWriteMethod(String name, Class<?> cls,
			Class<?> paramType) throws NoSuchMethodException {
		return cls.getMethod("set" + name, paramType);
	}

	public String getDisplayName() {
		return name;
	}

	public String getName() {
		return name;
	}

	public Class<?> getPropertyType() {
		return propertyType;
	}

	public Method getReadMethod() {
		return readMethod;
	}

	public Method getWriteMethod() {
		return writeMethod;
	}
}
