/*
 * Stand-in for the app's backend (which can't be had): serviceType GameOverAnalysisService. The
 * share picture of a finished round (kept with the server's pictures, served as /<imgId>.jpg) and
 * the scorecard mail to the round's players, which can't be sent: it is only checked.
 */
package backend;

import com.fenlaren.mastergolf.data.DB.User;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class GameOverAnalysisService extends ServiceBase {

	public String uploadImgFileForShare(Map<String, String> p, BackendState s) {
		return user(p, s) == null || str(p, "imgFile") == null ? "" : s.putPicture(p.get("imgFile").getBytes(StandardCharsets.ISO_8859_1));
	}

	/** courseName: course|round|playerIds|playerNames|strokes; "0" for a well-formed mail of the user, else "1". */
	public String sendSysMailToUserForNewTemplate(Map<String, String> p, BackendState s) {
		User u = user(p, s);
		String imgId = str(p, "imgId");
		if (u == null || imgId != null && s.picture(imgId) == null || str(p, "courseName", "").split("\\|").length < 5) {
			return "1";
		}
		return "0";
	}
}
