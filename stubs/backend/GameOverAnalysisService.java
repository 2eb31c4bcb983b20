/*
 * Stand-in for the app's backend (which can't be had): serviceType GameOverAnalysisService. The
 * share picture of a finished round (kept with the server's pictures, served as /<imgId>.jpg) and
 * the scorecard mail to the round's players, kept in a mail log instead of being sent.
 */
package backend;

import com.fenlaren.mastergolf.data.DB.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameOverAnalysisService extends ServiceBase {
	/** The mails asked for: user id, picture id, date, course|round|playerIds|playerNames|strokes, text. */
	final List<String[]> mails = new ArrayList<String[]>();

	public String uploadImgFileForShare(Map<String, String> p, BackendState s) {
		return user(p, s) == null || str(p, "imgFile") == null ? "" : s.putPicture(p.get("imgFile").getBytes(StandardCharsets.ISO_8859_1));
	}

	public String sendSysMailToUserForNewTemplate(Map<String, String> p, BackendState s) {
		User u = user(p, s);
		String imgId = str(p, "imgId");
		if (u == null || imgId != null && s.picture(imgId) == null || str(p, "courseName", "").split("\\|").length < 5) {
			return "1";
		}
		mails.add(new String[] { u.getUserId(), imgId, str(p, "beginDate", ""), str(p, "courseName"), str(p, "content", "") });
		return "0";
	}
}
