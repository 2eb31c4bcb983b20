/*
 * Stand-in for the app's course map host (which can't be had): /map/<courseId>_and.zip (or _ios),
 * made from the seed's course and holes when asked. For each hole, <courseId>/<fairwayId>/ holds
 * a drawn placeholder map (golfmap.jpg, 640 x 1600: tee at the bottom, fairway, bunker and green at
 * the top), its lie-type picture in the map code's colours (golfmap_scan.jpg), a green close-up
 * (golfmap_green.jpg; all three PNG bytes) and the four reference points (golfmap_gps.txt) at 0.25 m a pixel.
 */
package backend;

import com.fenlaren.mastergolf.data.View.CourseData;
import com.fenlaren.mastergolf.data.View.FairwayCourceSetData;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class MapPackage implements PathHandler {
	static final int WIDTH = 640, HEIGHT = 1600;
	static final double METRES_PER_PIXEL = 0.25, METRES_PER_DEGREE = 111319.49;
	/** The reference points in map pixels: green, leftMark, rightMark, tee. */
	static final int[][] POINTS = { { 320, 160 }, { 120, 800 }, { 520, 800 }, { 320, 1500 } };
	static final String[] POINT_NAMES = { "green", "leftMark", "rightMark", "tee" };

	private static byte[] map, scan, green;

	@Override
	public byte[] handle(String path, Map<String, String> params, BackendState state) throws Exception {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (!name.matches(".+_(and|ios)\\.zip")) {
			return null;
		}
		CourseData c;
		List<FairwayCourceSetData> holes;
		synchronized (state) {
			c = CourseService.course(state, name.substring(0, name.lastIndexOf('_')));
			holes = c == null ? null : new ArrayList<FairwayCourceSetData>(ServiceBase.filter(state.list(FairwayCourceSetData.class),
					f -> f.getCourseId().equals(c.getCourseId())));
		}
		if (c == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (int i = 0; i < holes.size(); i++) {
				String dir = c.getCourseId() + "/" + holes.get(i).getFairwayId() + "/";
				put(zip, dir + "golfmap.jpg", pictures()[0]);
				put(zip, dir + "golfmap_scan.jpg", pictures()[1]);
				put(zip, dir + "golfmap_green.jpg", pictures()[2]);
				put(zip, dir + "golfmap_gps.txt", gps(c.getLatitude() + i * 0.005, c.getLongitude()).getBytes(StandardCharsets.UTF_8));
			}
		}
		return out.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	/** The reference points of a hole whose map's top-left corner is at (top, left), north up. */
	static String gps(double top, double left) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < POINTS.length; i++) {
			double lat = top - POINTS[i][1] * METRES_PER_PIXEL / METRES_PER_DEGREE;
			double lng = left + POINTS[i][0] * METRES_PER_PIXEL / (METRES_PER_DEGREE * Math.cos(Math.toRadians(top)));
			b.append(String.format(Locale.ROOT, "%s=%.7f,%.7f,%d,%d\n", POINT_NAMES[i], lat, lng, POINTS[i][0], POINTS[i][1]));
		}
		return b.toString();
	}

	/** map, scan and green pictures (the same for every hole), drawn once. */
	private static synchronized byte[][] pictures() throws Exception {
		if (map == null) {
			map = hole(new Color(40, 90, 160), new Color(60, 130, 60), new Color(120, 200, 90), new Color(150, 230, 120), new Color(230, 210, 150), new Color(200, 200, 200));
			scan = hole(new Color(0, 0, 255), new Color(0, 100, 0), new Color(0, 255, 0), new Color(255, 0, 0), new Color(255, 255, 0), new Color(255, 0, 255));
			green = Placeholder.solid(320, new Color(150, 230, 120));
		}
		return new byte[][] { map, scan, green };
	}

	/** A hole in six colours: out of play, rough, fairway, green, bunker, tee. */
	private static byte[] hole(Color out, Color rough, Color fairway, Color green, Color bunker, Color tee) throws Exception {
		BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(out);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(rough);
		g.fillRect(80, 60, 480, 1520);
		g.setColor(fairway);
		g.fillRect(220, 300, 200, 1100);
		g.setColor(green);
		g.fillOval(250, 90, 140, 140);
		g.setColor(bunker);
		g.fillOval(400, 200, 60, 60);
		g.setColor(tee);
		g.fillRect(280, 1460, 80, 80);
		g.dispose();
		return Placeholder.png(img);
	}
}
