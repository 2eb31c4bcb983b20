/*
 * Stand-in for the app's backend (which can't be had): the helpers all its services share, and
 * the dispatch of those that extend it: a call's serviceMethod names a public method (Map params,
 * BackendState state) of the service. Params that are missing, "null" or "" count as absent.
 */
package backend;

import FenriRo.Util.DataClassFinder;
import FenriRo.Util.PropertyDescriptor;
import FenriRo.XmlDeserializer;
import FenriRo.XmlSerializer;

import com.fenlaren.mastergolf.data.DB.User;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

abstract class ServiceBase implements ServiceHandler {

	@Override
	public String handle(String method, Map<String, String> params, BackendState state) throws Exception {
		Method m;
		try {
			m = getClass().getMethod(String.valueOf(method), Map.class, BackendState.class);
		} catch (NoSuchMethodException e) {
			throw new UnsupportedOperationException(getClass().getSimpleName() + "." + method);
		}
		try {
			return (String) m.invoke(this, params, state);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	/** The param's value, or null when it is missing, "null" or "". */
	static String str(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null || v.isEmpty() || v.equals("null") ? null : v;
	}

	static String str(Map<String, String> p, String name, String dflt) {
		String v = str(p, name);
		return v == null ? dflt : v;
	}

	static int num(Map<String, String> p, String name, int dflt) {
		String v = str(p, name);
		return v == null ? dflt : (int) Double.parseDouble(v);
	}

	static double dbl(Map<String, String> p, String name, double dflt) {
		String v = str(p, name);
		return v == null ? dflt : Double.parseDouble(v);
	}

	/** The user of the call's authTicket, or null when it is absent or expired. */
	static User user(Map<String, String> p, BackendState s) {
		return s.userByTicket(str(p, "authTicket"));
	}

	/** A bean as the app's XML (root named by its class); "" for none. */
	static String xml(Object bean) throws Exception {
		return bean == null ? "" : XmlSerializer.objectToString(bean, bean.getClass());
	}

	/** The bean's XML with more property elements (name → text) before its closing tag. */
	static String xml(Object bean, Map<String, String> more) throws Exception {
		StringBuilder b = new StringBuilder(xml(bean));
		int end = b.lastIndexOf("</");
		for (Map.Entry<String, String> f : more.entrySet()) {
			String element = "<" + f.getKey() + ">" + ServerPages.esc(f.getValue()) + "</" + f.getKey() + ">";
			b.insert(end, element);
			end += element.length();
		}
		return b.toString();
	}

	/** A list as the app's XML (&lt;List&gt; of items named by their classes). */
	static String xmlList(List<?> rows) throws Exception {
		return XmlSerializer.objectToString(new ArrayList<Object>(rows), ArrayList.class);
	}

	/** A list as xmlList gives it, each item with more property elements (name → text). */
	static <T> String xmlList(List<T> rows, Function<T, Map<String, String>> more) throws Exception {
		StringBuilder b = new StringBuilder("<List>");
		for (T row : rows) {
			b.append(xml(row, more.apply(row)));
		}
		return b.append("</List>").toString();
	}

	/** A list the app sent (its items resolved in the package of itemClass). */
	@SuppressWarnings("unchecked")
	static <T> List<T> parseList(String xml, Class<T> itemClass) throws Exception {
		if (xml == null || xml.isEmpty()) {
			return new ArrayList<T>();
		}
		return (List<T>) XmlDeserializer.stringToObject(xml, ArrayList.class, new DataClassFinder(itemClass.getPackage()));
	}

	/** Stores the rows the app uploaded (list XML in param), replacing those of the same key; "0", or "" without a login. */
	static <T> String upsert(Map<String, String> p, BackendState s, String param, Class<T> cls, Function<T, String> key) throws Exception {
		if (user(p, s) == null) {
			return "";
		}
		List<T> rows = s.list(cls);
		for (T row : parseList(str(p, param), cls)) {
			rows.removeIf(x -> key.apply(x).equals(key.apply(row)));
			rows.add(row);
		}
		return "0";
	}

	/** The element xml with its root element renamed (for the properties of a composite answer). */
	static String rename(String xml, String root) {
		String body = xml.substring(xml.indexOf('>', xml.indexOf('<') + 1) + 1, xml.lastIndexOf("</"));
		return "<" + root + ">" + body + "</" + root + ">";
	}

	static <T> T find(List<T> rows, Predicate<T> test) {
		for (T row : rows) {
			if (test.test(row)) {
				return row;
			}
		}
		return null;
	}

	static <T> List<T> filter(List<T> rows, Predicate<T> test) {
		List<T> out = new ArrayList<T>();
		for (T row : rows) {
			if (test.test(row)) {
				out.add(row);
			}
		}
		return out;
	}

	/** The page beginIndex/pageSize asks for; a negative pageSize means all. */
	static <T> List<T> page(List<T> rows, Map<String, String> p) {
		int begin = Math.max(0, num(p, "beginIndex", 0));
		int size = num(p, "pageSize", -1);
		int end = size < 0 ? rows.size() : Math.min(rows.size(), begin + size);
		return begin >= end ? new ArrayList<T>() : new ArrayList<T>(rows.subList(begin, end));
	}

	/** A new bean of cls with the same-named properties of src (e.g. a Course as CourseData). */
	static <T> T copy(Object src, Class<T> cls) throws Exception {
		T dst = cls.getConstructor().newInstance();
		for (PropertyDescriptor sp : PropertyDescriptor.getPropertyDescriptors(src.getClass())) {
			for (PropertyDescriptor dp : PropertyDescriptor.getPropertyDescriptors(cls)) {
				if (dp.getName().equals(sp.getName()) && dp.getPropertyType() == sp.getPropertyType()) {
					dp.getWriteMethod().invoke(dst, sp.getReadMethod().invoke(src));
				}
			}
		}
		return dst;
	}

	static boolean same(String a, String b) {
		return a != null && a.equals(b);
	}

	/** A distance as distance() gives it, for sorting nearest first: an unknown one ("") sorts last. */
	static double km(String distance) {
		return distance.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(distance);
	}

	/** Distance in km between two points (GCJ-02 degrees), as the lists show it; "" when the request has no location. */
	static String distance(Map<String, String> p, double lat, double lng) {
		double la = dbl(p, "latitude", -1), lo = dbl(p, "longitude", -1);
		if (la == -1 && lo == -1) {
			return "";
		}
		double r = Math.PI / 180, x = (lng - lo) * r * Math.cos((lat + la) / 2 * r), y = (lat - la) * r;
		return String.format(java.util.Locale.ROOT, "%.1f", Math.sqrt(x * x + y * y) * 6371);
	}
}
