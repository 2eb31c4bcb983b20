/*
 * Stand-in for the app's course map host (which can't be had): /map/<courseId>_and.zip (or _ios),
 * made from the seed's course and holes when asked: for each hole <courseId>/<fairwayId>/ with
 * placeholder pictures golfmap.jpg, golfmap_scan.jpg, golfmap_green.jpg (solid PNGs) and the
 * hole's GPS parameters golfmap_gps.txt.
 */
package backend;

import com.fenlaren.mastergolf.data.View.CourseData;
import com.fenlaren.mastergolf.data.View.FairwayCourceSetData;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class MapPackage implements PathHandler {

	@Override
	public byte[] handle(String path, Map<String, String> params, BackendState state) throws Exception {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (!name.matches(".+_(and|ios)\\.zip")) {
			return null;
		}
		CourseData c;
		synchronized (state) {
			c = CourseService.course(state, name.substring(0, name.lastIndexOf('_')));
		}
		if (c == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (FairwayCourceSetData f : state.list(FairwayCourceSetData.class)) {
				if (f.getCourseId().equals(c.getCourseId())) {
					String dir = c.getCourseId() + "/" + f.getFairwayId() + "/";
					put(zip, dir + "golfmap.jpg", Placeholder.png(f.getFairwayId() + "map"));
					put(zip, dir + "golfmap_scan.jpg", Placeholder.png(f.getFairwayId() + "scan"));
					put(zip, dir + "golfmap_green.jpg", Placeholder.png(f.getFairwayId() + "green"));
					put(zip, dir + "golfmap_gps.txt", gps(c, f).getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		return out.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	/** The hole's map parameters: its tee and green, laid out north from the course's point by hole number. */
	static String gps(CourseData c, FairwayCourceSetData f) {
		double lat = c.getLatitude() + f.getSortNum() * 0.004, lng = c.getLongitude();
		return String.format(java.util.Locale.ROOT, "%.6f,%.6f\n%.6f,%.6f\n", lat, lng, lat + 0.003, lng);
	}
}
