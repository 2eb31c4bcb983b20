/*
 * Turns an object graph into XML text by reflection, in the form XmlDeserializer reads back.
 * objectToString chooses between a list and a single element. writeElement recurses through the
 * PropertyDescriptor read methods of the declared type, and writeList names each item after its
 * runtime class. appendEscaped escapes all text; no prolog or attributes are written.
 */
package FenriRo;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import FenriRo.Util.PropertyDescriptor;

/**
 * Writes a bean as an element named by its class's simple name whose children are its JavaBean
 * properties (null properties are left out), and a list as &lt;List&gt; whose items are named by
 * their classes' simple names.
 */
public class XmlSerializer {

	public static String objectToString(Object obj, Class<?> type)
			throws InvocationTargetException, IllegalAccessException {
		// A null obj gives "", which XmlDeserializer reads back as null.
		StringBuilder xml = new StringBuilder();
		if (obj instanceof List) {
			writeList(xml, "List", (List<?>) obj);
		} else if (obj != null) {
			writeElement(xml, type.getSimpleName(), obj, type);
		}
		return xml.toString();
	}

	private static void writeList(StringBuilder xml, String name, List<?> list)
			throws InvocationTargetException, IllegalAccessException {
		xml.append('<').append(name).append('>');
		for (Object item : list) {
			// Null items are dropped, so such a list comes back shorter.
			if (item != null) {
				writeElement(xml, item.getClass().getSimpleName(), item, item.getClass());
			}
		}
		xml.append("</").append(name).append('>');
	}

	private static void writeElement(StringBuilder xml, String name, Object value, Class<?> type)
			throws InvocationTargetException, IllegalAccessException {
		// A list-valued property keeps its property name as the element name.
		if (value instanceof List) {
			writeList(xml, name, (List<?>) value);
			return;
		}
		xml.append('<').append(name).append('>');
		// Also checking the runtime class lets a value declared as, say, Object be written as
		// text.
		if (isSimpleType(type) || isSimpleType(value.getClass())) {
			appendEscaped(xml, String.valueOf(value));
		} else {
			// Properties come from the declared type, not from the runtime class.
			PropertyDescriptor[] props = PropertyDescriptor.getPropertyDescriptors(type);
			for (int i = 0; i < props.length; i++) {
				Object propValue = props[i].getReadMethod().invoke(value);
				if (propValue != null) {
					writeElement(xml, props[i].getName(), propValue, props[i].getPropertyType());
				}
			}
		}
		xml.append("</").append(name).append('>');
	}

	static boolean isSimpleType(Class<?> type) {
		// Any Number subclass counts as simple; reading one back needs its String constructor.
		return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
				|| type == Boolean.class || type == Character.class;
	}

	/**
	 * The five XML special characters become entities, which XmlDeserializer decodes; every other
	 * character is copied unchanged.
	 */
	private static void appendEscaped(StringBuilder xml, String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': xml.append("&amp;"); break;
			case '<': xml.append("&lt;"); break;
			case '>': xml.append("&gt;"); break;
			case '"': xml.append("&quot;"); break;
			case '\'': xml.append("&apos;"); break;
			default: xml.append(c);
			}
		}
	}
}
