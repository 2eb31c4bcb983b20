/*
 * Stand-in for the app's backend (which can't be had): the replacement server's in-memory state,
 * seeded from the one data file stubs/backend/seed.xml. The seed's root holds beans named by the
 * app's data class simple names, each child element one JavaBean property (FenriRo's format).
 */
package backend;

import FenriRo.Util.PropertyDescriptor;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.fenlaren.mastergolf.data.DB.User;

public class BackendState {
	public static final String SEED_FILE = "stubs/backend/seed.xml";
	/** A ticket stays valid this long after login (ms). */
	public static final long TICKET_LIFETIME = 7L * 24 * 3600 * 1000;

	private static final String[] DATA_PACKAGES = {
		"com.fenlaren.mastergolf.data.DB", "com.fenlaren.mastergolf.data.View",
		"com.fenlaren.mastergolf.data.Sync", "com.fenlaren.mastergolf.MapView.data",
		"com.fenlaren.mastergolf.data" };

	private final Map<Class<?>, List<?>> tables = new HashMap<Class<?>, List<?>>();
	private final Map<String, String> ticketUser = new HashMap<String, String>();
	private final Map<String, Long> ticketExpiry = new HashMap<String, Long>();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private final Map<String, double[]> locations = new HashMap<String, double[]>();
	private long lastId = System.currentTimeMillis();

	public BackendState() throws Exception {
		this(new File(SEED_FILE));
	}

	public BackendState(File seedFile) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(seedFile).getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Class<?> cls = dataClass(((Element) n).getTagName());
				if (cls == null) {
					System.err.println("backend seed: no data class " + ((Element) n).getTagName());
					continue;
				}
				add(cls, toBean((Element) n, cls));
			}
		}
	}

	/** The mutable rows of one data class (exactly that class, not its subclasses). */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> list(Class<T> cls) {
		List<T> rows = (List<T>) tables.get(cls);
		if (rows == null) {
			rows = new ArrayList<T>();
			tables.put(cls, rows);
		}
		return rows;
	}

	@SuppressWarnings("unchecked")
	private void add(Class<?> cls, Object bean) {
		((List<Object>) list(cls)).add(bean);
	}

	/** A new unique id (digits). */
	public synchronized String newId() {
		lastId = Math.max(lastId + 1, System.currentTimeMillis());
		return String.valueOf(lastId);
	}

	/** Starts a session for the user and returns its ticket; it expires after TICKET_LIFETIME. */
	public synchronized String issueTicket(String userId) {
		String ticket = UUID.randomUUID().toString().replace("-", "");
		ticketUser.put(ticket, userId);
		ticketExpiry.put(ticket, System.currentTimeMillis() + TICKET_LIFETIME);
		return ticket;
	}

	/** Expiry time (epoch ms) of a ticket, 0 if unknown. */
	public synchronized long ticketExpiry(String ticket) {
		Long t = ticket == null ? null : ticketExpiry.get(ticket);
		return t == null ? 0 : t;
	}

	/** Extends a ticket's life by TICKET_LIFETIME from now. */
	public synchronized void renewTicket(String ticket) {
		if (ticketUser.containsKey(ticket)) {
			ticketExpiry.put(ticket, System.currentTimeMillis() + TICKET_LIFETIME);
		}
	}

	public synchronized void dropTicket(String ticket) {
		ticketUser.remove(ticket);
		ticketExpiry.remove(ticket);
	}

	/** The user of a valid, unexpired authTicket, else null. */
	public synchronized User userByTicket(String ticket) {
		if (ticketExpiry(ticket) <= System.currentTimeMillis()) {
			return null;
		}
		return userById(ticketUser.get(ticket));
	}

	public synchronized User userById(String userId) {
		for (User u : list(User.class)) {
			if (u.getUserId().equals(userId) && u.getDelFlg() == 0) {
				return u;
			}
		}
		return null;
	}

	public synchronized User userByLoginId(String loginId) {
		for (User u : list(User.class)) {
			if (u.getLoginId().equalsIgnoreCase(loginId == null ? "" : loginId) && u.getDelFlg() == 0) {
				return u;
			}
		}
		return null;
	}

	/** Records a user's last location (GCJ-02 latitude, longitude). */
	public synchronized void setLocation(String userId, double latitude, double longitude) {
		locations.put(userId, new double[] { latitude, longitude });
	}

	/** A user's last location {latitude, longitude}, or null when none was reported. */
	public synchronized double[] location(String userId) {
		return locations.get(userId);
	}

	/** Stores a picture and returns its new resource id. */
	public synchronized String putPicture(byte[] data) {
		String id = newId();
		pictures.put(id, data);
		return id;
	}

	/** The bytes of a stored picture, or null. */
	public synchronized byte[] picture(String resId) {
		return pictures.get(resId);
	}

	/** True when a picture property (…picture…, portrait, …logo) of any row holds exactly this id. */
	public synchronized boolean isPictureId(String value) {
		for (List<?> rows : tables.values()) {
			for (Object row : rows) {
				for (PropertyDescriptor p : PropertyDescriptor.getPropertyDescriptors(row.getClass())) {
					try {
						if (p.getPropertyType() == String.class && p.getName().matches("(?i).*(picture|portrait|logo).*")
								&& value.equals(p.getReadMethod().invoke(row))) {
							return true;
						}
					} catch (Exception e) {
						// not readable: not a reference
					}
				}
			}
		}
		return false;
	}

	/** The app's data class of this simple name, or null. */
	public static Class<?> dataClass(String simpleName) {
		for (String pkg : DATA_PACKAGES) {
			try {
				return Class.forName(pkg + "." + simpleName);
			} catch (ClassNotFoundException e) {
				// next package
			}
		}
		return null;
	}

	private static Object toBean(Element e, Class<?> cls) throws Exception {
		Object bean = cls.getConstructor().newInstance();
		Map<String, PropertyDescriptor> props = new HashMap<String, PropertyDescriptor>();
		for (PropertyDescriptor p : PropertyDescriptor.getPropertyDescriptors(cls)) {
			props.put(p.getName(), p);
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				PropertyDescriptor p = props.get(((Element) n).getTagName());
				if (p == null || p.getWriteMethod() == null) {
					throw new IllegalArgumentException("seed: " + cls.getSimpleName() + " has no property " + ((Element) n).getTagName());
				}
				Method w = p.getWriteMethod();
				w.invoke(bean, toValue(n.getTextContent(), p.getPropertyType()));
			}
		}
		return bean;
	}

	/** A seed value as a property of the app's data classes (String, int, long or double). */
	private static Object toValue(String s, Class<?> type) {
		if (type == String.class) {
			return s;
		} else if (type == int.class) {
			return s.isEmpty() ? 0 : Integer.valueOf(s);
		} else if (type == long.class) {
			return s.isEmpty() ? 0L : Long.valueOf(s);
		} else if (type == double.class) {
			return s.isEmpty() ? 0d : Double.valueOf(s);
		}
		throw new IllegalArgumentException("seed: no conversion to " + type);
	}
}
