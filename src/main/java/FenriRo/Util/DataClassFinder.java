/*
 * Resolves class names through the context class loader, or this class's own loader when there is
 * none. Names without a dot are tried under the base package first, and then under each package
 * this loader knows. It also offers helpers that test whether a class is, or directly declares, a
 * given interface.
 */
package FenriRo.Util;

import java.util.List;

public class DataClassFinder extends ClassLoader implements ClassFinder {
	private Package basePackage = null;

	public DataClassFinder() {
		super(getDefaultClassLoader());
	}

	public DataClassFinder(Package pkg) {
		super(getDefaultClassLoader());
		basePackage = pkg;
	}

	/**
	 * Only interfaces that clazz lists directly are checked, not those of superclasses. Types are
	 * compared by name, so same-named types from different loaders match.
	 */
	public static boolean IsInterfaceType(Class<?> clazz, Class<?> interfaceType) {
		boolean ret = false;
		if (clazz.isInterface()
				&& (clazz.getName().equals(interfaceType.getName()))) {
			ret = true;
		} else {
			Class<?>[] clazzz = clazz.getInterfaces();
			for (int i = 0; i < clazzz.length; i++) {
				String clazzName = clazzz[i].getName();
				if (clazzName.equals(interfaceType.getName())) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	public static boolean IsList(Class<?> clazz) {
		return IsInterfaceType(clazz, List.class);
	}

	public static ClassLoader getDefaultClassLoader() {
		ClassLoader cl = null;
		try {
			cl = Thread.currentThread().getContextClassLoader();
		} catch (Throwable ex) {
			// Cannot access thread context ClassLoader - falling back to
			// this class's loader below
		}
		if (cl == null) {
			cl = DataClassFinder.class.getClassLoader();
		}
		return cl;
	}

	@Override
	public Class<?> findClass(String className) throws ClassNotFoundException {
		Class<?> clazz = null;
		try {
			// Because the test is indexOf <= 0, a name with no dot, or with a dot only at position
			// 0, counts as unqualified.
			if (className.indexOf(".") <= 0 && basePackage != null) {
				clazz = getParent().loadClass(
						basePackage.getName() + "." + className);
			} else {
				clazz = getParent().loadClass(className);
			}
			return clazz;
		} catch (ClassNotFoundException e) {
			// When the name does not resolve, each package from getPackages is tried as a prefix;
			// null is returned rather than an exception if none resolves.
			Package[] pkgs = getPackages();
			for (int i = 0; i < pkgs.length; i++) {
				Package pkg = pkgs[i];
				try {
					clazz = getParent().loadClass(
							pkg.getName() + "." + className);
					if (clazz != null) {
						return clazz;
					}
				} catch (ClassNotFoundException e1) {
				}
			}
		}
		return null;
	}

}
