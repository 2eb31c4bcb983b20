package FenriRo.Util;

/**
 * Resolves the element name of a list item (a class's simple name) to its class.
 */
public interface ClassFinder {
	Class<?> findClass(String className) throws ClassNotFoundException;
}
