/*
 * Stand-in for the app's backend (which can't be had): the intro zip of a course or a driving range,
 * fetched as /<descriptionZipId>. It holds one index.html made from the seed's data of the course
 * or range whose descriptionZipId this is.
 */
package backend;

import static backend.ServerPages.esc;

import com.fenlaren.mastergolf.data.View.CourseData;
import com.fenlaren.mastergolf.data.View.RangesData;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class IntroPackage {

	/** The zip of this descriptionZipId, or null when no course or range has it. */
	static byte[] zip(BackendState s, String zipId) throws Exception {
		String page;
		synchronized (s) {
			CourseData c = ServiceBase.find(s.list(CourseData.class), x -> zipId.equals(x.getDescriptionZipId()) && x.getActiveFlg() == 1);
			RangesData r = c != null ? null : ServiceBase.find(s.list(RangesData.class), x -> zipId.equals(x.getDescriptionZipId()) && x.getActiveFlg() == 1);
			if (c != null) {
				page = page(c.getCourseName(), c.getCourseNameEn(), "地址", c.getCourseAddress(), "电话", c.getCourseTel(), "营业时间", c.getOpeningTime(),
						"球洞", c.getHoleCount() + "洞", "设计师", c.getDesigner(), "果岭草", c.getGreenGrass(), "球道草", c.getFairwayGrass(),
						"球车", c.getCartFlg() == 1 ? "有" : "无", "练习场", c.getRangeFlg() == 1 ? "有" : "无");
			} else if (r != null) {
				page = page(r.getRangeName(), r.getRangeNameEn(), "地址", r.getRangeAddress(), "电话", r.getRangeTel(), "营业时间", r.getOpeningTime(),
						"打位", r.getRangeCount() + "个");
			} else {
				return null;
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("index.html"));
			zip.write(page.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/** The intro page: the name, its other name, then label and value pairs. */
	private static String page(String name, String otherName, String... rows) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(name) + "</title></head><body>\n<h2>"
				+ esc(name) + "</h2><p>" + esc(otherName) + "</p>\n<table>\n");
		for (int i = 0; i + 1 < rows.length; i += 2) {
			b.append("<tr><th>").append(esc(rows[i])).append("</th><td>").append(esc(rows[i + 1])).append("</td></tr>\n");
		}
		return b.append("</table>\n</body></html>\n").toString();
	}
}
