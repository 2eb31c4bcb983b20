/*
 * Parses an XML string into a tree of Node objects with a small hand-written parser, then builds
 * the requested type from that tree by reflection. stringToObject runs Parser.parseDocument first,
 * and toObject then walks the finished tree. List types take each item's class from findItemClass,
 * simple types are converted by toSimpleValue, and any other type is created through its public
 * no-argument constructor and filled through PropertyDescriptor setters matched by child element
 * name. Parser keeps one cursor, pos, that all of its methods advance, and every parse error
 * reports that cursor.
 */
package FenriRo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import FenriRo.Base.XmlParseException;
import FenriRo.Util.CharArray;
import FenriRo.Util.ClassFinder;
import FenriRo.Util.DataClassFinder;
import FenriRo.Util.PropertyDescriptor;
import FenriRo.Util.StringUtil;

/**
 * Reads what XmlSerializer writes. The root element's name is not checked: a bean's children set
 * its properties by name (unknown ones are skipped), a list's children are items whose element
 * names are class simple names, resolved through the class finder. An empty or null document
 * gives null.
 */
public class XmlDeserializer {
	/** Packages of the app's data classes, searched for list items when no ClassFinder is given. */
	private static final String[] DATA_PACKAGES = {
		"com.fenlaren.mastergolf.data.DB", "com.fenlaren.mastergolf.data.View",
		"com.fenlaren.mastergolf.data.Sync", "com.fenlaren.mastergolf.MapView.data" };

	/**
	 * Any of these ends an element name in readName, so attributes, the "/>" of an empty element
	 * and ">" all stop it: "<Item a='1'>" reads as "Item".
	 */
	private static final char[] NAME_END = { ' ', '\t', '\r', '\n', '/', '>' };

	/**
	 * One parsed element. Its text joins all of its direct text runs and CDATA sections, so text
	 * on both sides of a child element ends up concatenated. Its children are kept in document
	 * order.
	 */
	private static class Node {
		String name;
		StringBuilder text = new StringBuilder();
		List<Node> children = new ArrayList<Node>();
	}

	/**
	 * With a null classFinder, list items are looked up in DATA_PACKAGES through this class's
	 * loader, and then through DataClassFinder.
	 */
	public static Object stringToObject(String xml, Class<?> type) throws XmlParseException,
			InvocationTargetException, IllegalAccessException, InstantiationException, NoSuchMethodException {
		return stringToObject(xml, type, null);
	}

	/**
	 * @param classFinder a FenriRo.Util.ClassFinder, or any other object (such as the application)
	 * whose class loader then loads the app's data classes
	 */
	public static Object stringToObject(String xml, Class<?> type, Object classFinder) throws XmlParseException,
			InvocationTargetException, IllegalAccessException, InstantiationException, NoSuchMethodException {
		// Whitespace-only input counts as empty and returns null instead of raising a parse error.
		if (xml == null || xml.trim().length() == 0) {
			return null;
		}
		// The whole document is parsed before any object is built, so a syntax error throws before
		// any constructor or setter runs.
		Node root = new Parser(xml).parseDocument();
		return toObject(root, type, classFinder);
	}

	private static Object toObject(Node node, Class<?> type, Object classFinder) throws XmlParseException,
			InvocationTargetException, IllegalAccessException, InstantiationException, NoSuchMethodException {
		// An interface list type such as List gets an ArrayList, and a concrete list type needs a
		// public no-argument constructor. The list element's own name is never checked. Each
		// item's class comes from that child's element name, so one list can hold items of several
		// classes.
		if (DataClassFinder.IsList(type) || type == List.class) {
			List<Object> list = type.isInterface() ? new ArrayList<Object>()
					: (List<Object>) type.getConstructor().newInstance();
			for (Node child : node.children) {
				list.add(toObject(child, findItemClass(child.name, classFinder), classFinder));
			}
			return list;
		}
		// Reached for a simple root or a simple list item. Empty text then becomes "" for String
		// and false for boolean, and it throws for numbers and char.
		if (XmlSerializer.isSimpleType(type)) {
			return toSimpleValue(node.text.toString(), type, node.name);
		}
		Object bean = type.getConstructor().newInstance();
		// Descriptors are indexed by name so that each child needs only one lookup; a later
		// descriptor with a repeated name replaces the earlier one.
		Map<String, PropertyDescriptor> props = new HashMap<String, PropertyDescriptor>();
		for (PropertyDescriptor prop : PropertyDescriptor.getPropertyDescriptors(type)) {
			props.put(prop.getName(), prop);
		}
		for (Node child : node.children) {
			PropertyDescriptor prop = props.get(child.name);
			Method setter = prop == null ? null : prop.getWriteMethod();
			// A child with no matching property, or whose property has no setter, is skipped
			// rather than failing.
			if (setter == null) {
				continue;
			}
			Class<?> propType = prop.getPropertyType();
			// A simple property is set only when its element has no child elements, because the
			// else-if below excludes simple types.
			if (XmlSerializer.isSimpleType(propType) && child.children.size() == 0) {
				String text = child.text.toString();
				// Blank text leaves the bean's default value for non-String types. For char only
				// zero-length text is skipped, so "<c> </c>" sets ' '. String always takes the
				// text, even "".
				if (propType != String.class && (propType == char.class || propType == Character.class
						? text.length() : text.trim().length()) == 0) {
					continue;
				}
				setter.invoke(bean, toSimpleValue(text, propType, child.name));
			} else if (!XmlSerializer.isSimpleType(propType)) {
				// Recurses with the declared property type, so a property declared as a List
				// builds a list from its children.
				setter.invoke(bean, toObject(child, propType, classFinder));
			}
		}
		return bean;
	}

	/** text as a value of the simple type; name (of the element or parameter) only tells of a failure. */
	public static Object toSimpleValue(String text, Class<?> type, String name) throws XmlParseException {
		// A String keeps its text untrimmed; every other type is parsed from the trimmed text.
		if (type == String.class) {
			return text;
		}
		String value = text.trim();
		try {
			// Each primitive and its wrapper yield the same boxed value, which Method.invoke
			// unboxes for primitive setters.
			if (type == int.class || type == Integer.class) return Integer.valueOf(value);
			if (type == long.class || type == Long.class) return Long.valueOf(value);
			if (type == double.class || type == Double.class) return Double.valueOf(value);
			if (type == float.class || type == Float.class) return Float.valueOf(value);
			if (type == short.class || type == Short.class) return Short.valueOf(value);
			if (type == byte.class || type == Byte.class) return Byte.valueOf(value);
			// Boolean.valueOf never fails: any text except "true" in any case gives false.
			if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(value);
			// Gives the first non-blank character, or the raw first character when the text is all
			// blank, so " " gives ' ' and "ab" gives 'a'.
			if (type == char.class || type == Character.class) return value.length() > 0 ? value.charAt(0) : text.charAt(0);
			// Other types that isSimpleType accepts, such as further Number subclasses, need a
			// public constructor taking a String.
			return type.getConstructor(String.class).newInstance(value);
		} catch (Exception e) {
			// Every conversion failure is wrapped with the element name and the raw text,
			// including out-of-range values such as "300" read as a byte.
			throw new XmlParseException("<" + name + "> cannot hold \"" + text + "\" as " + type.getSimpleName(), e);
		}
	}

	/**
	 * Takes the first match from, in order: a given ClassFinder (its ClassNotFoundException is
	 * ignored), then each DATA_PACKAGES prefix, then DataClassFinder, but only when no ClassFinder
	 * was given.
	 */
	private static Class<?> findItemClass(String name, Object classFinder) throws XmlParseException {
		Class<?> clazz = null;
		try {
			if (classFinder instanceof ClassFinder) {
				clazz = ((ClassFinder) classFinder).findClass(name);
			}
		} catch (ClassNotFoundException e) {
		}
		// An object that is not a ClassFinder only supplies its class loader.
		ClassLoader loader = classFinder != null ? classFinder.getClass().getClassLoader()
				: XmlDeserializer.class.getClassLoader();
		for (int i = 0; clazz == null && i < DATA_PACKAGES.length; i++) {
			try {
				// The true argument makes the class initialize, running its static initializers
				// when it is first found.
				clazz = Class.forName(DATA_PACKAGES[i] + "." + name, true, loader);
			} catch (ClassNotFoundException e) {
			}
		}
		if (clazz == null && !(classFinder instanceof ClassFinder)) {
			try {
				clazz = new DataClassFinder().findClass(name);
			} catch (ClassNotFoundException e) {
			}
		}
		if (clazz == null) {
			throw new XmlParseException("No class found for <" + name + ">");
		}
		return clazz;
	}

	/**
	 * Reads a single element tree by index arithmetic over xml; pos always points at the next
	 * unread character.
	 */
	private static class Parser {
		private final String xml;
		private int pos = 0;

		Parser(String xml) {
			this.xml = xml;
		}

		/**
		 * After the root element, only white space, comments, processing instructions or a doctype
		 * may follow; anything else is an error.
		 */
		Node parseDocument() throws XmlParseException {
			skipMisc();
			Node root = parseElement();
			skipMisc();
			if (pos < xml.length()) {
				throw error("content after the root element");
			}
			return root;
		}

		/** Skips white space, the prolog, comments and a doctype. */
		private void skipMisc() throws XmlParseException {
			// Loops so that these items are skipped in any mix and order.
			while (true) {
				while (pos < xml.length() && Character.isWhitespace(xml.charAt(pos))) {
					pos++;
				}
				if (xml.startsWith("<?", pos)) {
					pos = skipPast("?>");
				} else if (xml.startsWith("<!--", pos)) {
					pos = skipPast("-->");
				} else if (xml.startsWith("<!DOCTYPE", pos)) {
					pos = skipPast(">");
				} else {
					return;
				}
			}
		}

		/**
		 * Returns the index just past end without moving pos, so the caller assigns it; a missing
		 * terminator throws.
		 */
		private int skipPast(String end) throws XmlParseException {
			int index = xml.indexOf(end, pos);
			if (index < 0) {
				throw error("missing " + end);
			}
			return index + end.length();
		}

		private Node parseElement() throws XmlParseException {
			// Precondition: pos is at the '<' of a start tag.
			if (pos >= xml.length() || xml.charAt(pos) != '<') {
				throw error("an element was expected");
			}
			Node node = new Node();
			node.name = readName(pos + 1);
			int close = xml.indexOf('>', pos);
			if (close < 0) {
				throw error("unclosed tag <" + node.name);
			}
			// Attributes are not used and are skipped.
			boolean empty = xml.charAt(close - 1) == '/';
			// For "<a/>" the node is returned with no text and no children.
			pos = close + 1;
			if (empty) {
				return node;
			}
			// Each round decodes the text up to the next '<', then handles an end tag, a comment,
			// a CDATA section, a processing instruction or a nested element.
			while (true) {
				int lt = xml.indexOf('<', pos);
				if (lt < 0) {
					throw error("element <" + node.name + "> is not closed");
				}
				appendText(node.text, pos, lt);
				pos = lt;
				if (xml.startsWith("</", pos)) {
					String endName = readName(pos + 2);
					pos = pos + 2 + endName.length();
					// White space is allowed before the '>' of an end tag, as in "</a >".
					while (pos < xml.length() && Character.isWhitespace(xml.charAt(pos))) {
						pos++;
					}
					if (!endName.equals(node.name) || pos >= xml.length() || xml.charAt(pos) != '>') {
						throw error("</" + endName + "> does not close <" + node.name + ">");
					}
					pos++;
					return node;
				} else if (xml.startsWith("<!--", pos)) {
					pos = skipPast("-->");
				} else if (xml.startsWith("<![CDATA[", pos)) {
					int end = xml.indexOf("]]>", pos);
					if (end < 0) {
						throw error("unclosed CDATA");
					}
					// CDATA content is appended raw, with no entity decoding; 9 is the length of
					// "<![CDATA[".
					node.text.append(xml, pos + 9, end);
					pos = end + 3;
				} else if (xml.startsWith("<?", pos)) {
					pos = skipPast("?>");
				} else {
					// Recursion depth follows the document's nesting depth.
					node.children.add(parseElement());
				}
			}
		}

		private String readName(int start) throws XmlParseException {
			int end = StringUtil.IndexOfAny(xml, NAME_END, start);
			// A zero-length name, as in "< a>", throws.
			if (end <= start) {
				throw error("an element name was expected");
			}
			return xml.substring(start, end);
		}

		/** Appends the text between start and end with its entities decoded. */
		private void appendText(StringBuilder text, int start, int end) throws XmlParseException {
			CharArray chars = new CharArray(end - start);
			int i = start;
			while (i < end) {
				char c = xml.charAt(i);
				if (c != '&') {
					chars.Add(c);
					i++;
					continue;
				}
				// The ';' must fall inside this text run, so "&amp" with no ';' before the next
				// '<' throws.
				int semi = xml.indexOf(';', i);
				if (semi < 0 || semi > end) {
					throw error("unterminated entity");
				}
				String entity = xml.substring(i + 1, semi);
				if (entity.equals("amp")) chars.Add('&');
				else if (entity.equals("lt")) chars.Add('<');
				else if (entity.equals("gt")) chars.Add('>');
				else if (entity.equals("quot")) chars.Add('"');
				else if (entity.equals("apos")) chars.Add('\'');
				else if (entity.startsWith("#")) {
					try {
						// "&#65;" gives 65, which is 'A'. A code point above 0xFFFF, such as
						// "&#x1F600;", becomes two chars (a surrogate pair).
						int code = entity.startsWith("#x") ? Integer.parseInt(entity.substring(2), 16)
								: Integer.parseInt(entity.substring(1));
						char[] cs = Character.toChars(code);
						chars.Add(cs, 0, cs.length);
					} catch (IllegalArgumentException e) {
						throw error("bad character reference &" + entity + ";");
					}
				} else {
					throw error("unknown entity &" + entity + ";");
				}
				i = semi + 1;
			}
			// Only the filled part of the buffer is appended.
			text.append(chars.Array(), 0, chars.Length());
		}

		private XmlParseException error(String message) {
			// The position is the cursor at the time of the error, which may be the start of the
			// enclosing construct rather than the offending character.
			return new XmlParseException(message + " at " + pos);
		}
	}
}
