package com.fenlaren.mastergolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The local pages and the text table that the Java code names are shipped in assets/www. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalPagesTest {

	/** Every literal argument of the given call in the main Java sources. */
	private static TreeSet<String> literalsOf(String call) throws IOException {
		// Matches the call name, an opening parenthesis, one double-quoted literal and the closing
		// parenthesis, with optional spaces. For example, setLocalPage("userLogin.html") yields
		// userLogin.html; calls with variables or concatenation are not matched.
		Pattern p = Pattern.compile(call + "\\(\\s*\"([^\"]+)\"\\s*\\)");
		TreeSet<String> found = new TreeSet<String>();
		// The path is relative to the working directory; try-with-resources closes the directory
		// walk.
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path f : (Iterable<Path>) files.filter(x -> x.toString().endsWith(".java"))::iterator) {
				Matcher m = p.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
				while (m.find()) {
					found.add(m.group(1));
				}
			}
		}
		return found;
	}

	private static InputStream asset(String name) throws IOException {
		return RuntimeEnvironment.getApplication().getAssets().open("www/" + name);
	}

	@Test
	public void everyPageAControllerLoadsIsShipped() throws IOException {
		TreeSet<String> pages = literalsOf("setLocalPage");
		assertEquals(49, pages.size());
		List<String> missing = new ArrayList<String>();
		for (String page : pages) {
			// A page that cannot be opened is collected instead of failing at once, so the
			// assertion lists every missing page. Each page that opens must contain app.js.
			try (InputStream in = asset(page)) {
				String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				assertTrue(page, html.contains("app.js"));
			} catch (IOException e) {
				missing.add(page);
			}
		}
		assertEquals("pages missing", new ArrayList<String>(), missing);
	}

	@Test
	public void textTableAnswersEveryKeyTheCodeAsks() throws IOException {
		Properties texts = new Properties();
		try (InputStream in = asset("text.properties")) {
			texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		TreeSet<String> keys = literalsOf("getTextByKey");
		assertEquals(125, keys.size());
		for (String key : keys) {
			// The empty default makes an absent key fail the same way as a blank value.
			assertTrue(key, texts.getProperty(key, "").trim().length() > 0);
			// a value list and its name list are split with ',' and read index by index
			if (key.startsWith("const.") && key.endsWith("Values")) {
				String names = texts.getProperty(key.replace("Values", "Names"));
				// Both lists split on commas, so "a,b" against "x,y" passes with 2 against 2.
				// Trailing empty entries are dropped by split, so "a,b," also counts 2.
				assertEquals(key, texts.getProperty(key).split(",").length, names.split(",").length);
			}
		}
	}
}
