/*
 * Stand-in for the pages of the app's backend (which can't be had) that the app opens in its web
 * views: the leaderboard (.../userRank.html?authTicket=), a team competition's standings
 * (.../team/compitionForMobile.html?teamCompitionId=) and the sponsor campaign pages (under
 * .../buickWs/, the links of the sponsor ads), computed from the replacement server's state. The
 * campaign page calls the controller's "BuickAd" JavaScript interface for its share data and the
 * photo upload.
 */
package backend;

import static backend.ServiceBase.str;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.fenlaren.mastergolf.data.DB.Advertisement;
import com.fenlaren.mastergolf.data.DB.Compition;
import com.fenlaren.mastergolf.data.DB.CompitionPlayer;
import com.fenlaren.mastergolf.data.DB.User;
import com.fenlaren.mastergolf.data.Sync.SyncCard;
import com.fenlaren.mastergolf.data.Sync.SyncCardDetail;

public class ServerPages implements PathHandler {
	private final Supplier<BuickPhotoUploadService> photoService;

	public ServerPages(Supplier<BuickPhotoUploadService> photoService) {
		this.photoService = photoService;
	}

	/** A player's scored holes over his rounds. */
	static final class Score {
		String name;
		boolean me;
		int rounds;
		int holes;
		int strokes;
		int toPar;
		int best = Integer.MAX_VALUE;

		double averageToPar() {
			return rounds == 0 ? Double.MAX_VALUE : (double) toPar / rounds;
		}
	}

	@Override
	public byte[] handle(String path, Map<String, String> params, BackendState state) throws Exception {
		String html;
		synchronized (state) {
			if (path.endsWith("/userRank.html")) {
				html = rank(state, ServiceBase.user(params, state));
			} else if (path.endsWith("/compitionForMobile.html")) {
				html = teamStandings(state, str(params, "teamCompitionId", ""));
			} else {
				html = campaign(state, path, params);
			}
		}
		return html == null ? null : html.getBytes(StandardCharsets.UTF_8);
	}

	/** Adds a card's scored holes (strokes > 0) to the player's score; false when it has none. */
	private static boolean addCard(BackendState state, SyncCard card, Score score) {
		int holes = 0;
		int strokes = 0;
		int par = 0;
		for (SyncCardDetail d : CardService.details(state, card.getCardId())) {
			if (d.getAwry() > 0) {
				holes++;
				strokes += d.getAwry();
				par += d.getPar();
			}
		}
		if (holes == 0) {
			return false;
		}
		score.rounds++;
		score.holes += holes;
		score.strokes += strokes;
		score.toPar += strokes - par;
		score.best = Math.min(score.best, strokes);
		return true;
	}

	/** The users ranked by their uploaded rounds: the average score to par per round, lowest first. */
	private static String rank(BackendState state, User me) {
		Map<String, Score> scores = new LinkedHashMap<String, Score>();
		for (SyncCard card : state.list(SyncCard.class)) {
			if (card.getPlayerType() != 0 || state.userById(card.getPlayerId()) == null) {
				continue;
			}
			Score s = scores.get(card.getPlayerId());
			if (s == null) {
				s = new Score();
				s.name = CompitionPlayerService.nameAndPortrait(state, card.getPlayerId(), 0)[0];
				s.me = me != null && me.getUserId().equals(card.getPlayerId());
			}
			if (addCard(state, card, s)) {
				scores.put(card.getPlayerId(), s);
			}
		}
		List<Score> ranked = new ArrayList<Score>(scores.values());
		Collections.sort(ranked, new Comparator<Score>() {
			@Override
			public int compare(Score a, Score b) {
				int c = Double.compare(a.averageToPar(), b.averageToPar());
				return c != 0 ? c : b.rounds - a.rounds;
			}
		});
		StringBuilder rows = new StringBuilder();
		String mine = "暂无成绩";
		for (int i = 0; i < ranked.size(); i++) {
			Score s = ranked.get(i);
			if (s.me) {
				mine = "第" + (i + 1) + "名";
			}
			rows.append(s.me ? "<tr class=\"me\">" : "<tr>").append(td(String.valueOf(i + 1))).append(td(s.name))
					.append(td(String.valueOf(s.rounds))).append(td(signed(s.averageToPar())))
					.append(td(String.valueOf(s.best))).append("</tr>\n");
		}
		return page("排行榜", (me == null ? "" : "<p id=\"myRank\">我的排名：" + mine + "</p>\n")
				+ (ranked.isEmpty() ? "<p>暂无成绩</p>"
						: "<table id=\"rank\"><tr><th>名次</th><th>球员</th><th>轮数</th><th>平均杆差</th><th>最好杆数</th></tr>\n"
								+ rows + "</table>"), "");
	}

	/** The players of a team competition's rounds with their scores so far, lowest to par first. */
	private static String teamStandings(BackendState state, String teamCompitionId) {
		List<Score> standings = new ArrayList<Score>();
		List<String> groups = new ArrayList<String>();
		for (Compition c : state.list(Compition.class)) {
			if (teamCompitionId.isEmpty() || !teamCompitionId.equals(c.getTeamCompitionId())) {
				continue;
			}
			groups.add(c.getCompitionName());
			for (CompitionPlayer cp : state.list(CompitionPlayer.class)) {
				if (!cp.getCompitionId().equals(c.getCompitionId())) {
					continue;
				}
				Score s = new Score();
				s.name = CompitionPlayerService.nameAndPortrait(state, cp.getPlayerId(), cp.getPlayerType())[0] + "（" + c.getCompitionName() + "）";
				for (SyncCard card : state.list(SyncCard.class)) {
					if (card.getCompitionId().equals(c.getCompitionId()) && card.getPlayerId().equals(cp.getPlayerId())) {
						addCard(state, card, s);
					}
				}
				standings.add(s);
			}
		}
		if (groups.isEmpty()) {
			return page("团队赛", "<p>没有这个团队赛</p>", "");
		}
		Collections.sort(standings, new Comparator<Score>() {
			@Override
			public int compare(Score a, Score b) {
				int c = Boolean.compare(a.holes == 0, b.holes == 0);
				c = c != 0 ? c : a.toPar - b.toPar;
				return c != 0 ? c : b.holes - a.holes;
			}
		});
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < standings.size(); i++) {
			Score s = standings.get(i);
			rows.append("<tr>").append(td(s.holes == 0 ? "-" : String.valueOf(i + 1))).append(td(s.name))
					.append(td(s.holes == 0 ? "-" : signed(s.toPar))).append(td(s.holes == 0 ? "-" : String.valueOf(s.strokes)))
					.append(td(String.valueOf(s.holes))).append("</tr>\n");
		}
		return page("团队赛排名", "<p>" + groups.size() + "组</p>\n<table id=\"standings\"><tr><th>名次</th><th>球员</th>"
				+ "<th>杆差</th><th>杆数</th><th>已完成洞数</th></tr>\n" + rows + "</table>", "");
	}

	/** The campaign page of a sponsor ad (the ad whose link has this path), with its photo wall. */
	private String campaign(BackendState state, String path, Map<String, String> params) {
		Advertisement ad = null;
		for (Advertisement a : state.list(Advertisement.class)) {
			String link = a.getLinkUrl();
			int q = link.indexOf('?');
			if (link.contains(AdPictureService.SPONSOR_PATH) && (q < 0 ? link : link.substring(0, q)).endsWith(path)) {
				ad = a;
			}
		}
		if (ad == null) {
			return null;
		}
		String groupId = str(params, "campaignId", "");
		String userId = str(params, "userId", "");
		String sharePage = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
		StringBuilder wall = new StringBuilder();
		int mine = 0;
		List<String[]> photos = photoService.get().photos;
		for (int i = photos.size() - 1; i >= 0; i--) {
			String[] photo = photos.get(i);
			if (photo[1].equals(groupId)) {
				mine += photo[2].equals(userId) ? 1 : 0;
				wall.append("<figure><img src=\"/").append(esc(photo[0])).append("\" width=\"100\"><figcaption>")
						.append(esc(CompitionPlayerService.nameAndPortrait(state, photo[2], 0)[0])).append("</figcaption></figure>\n");
			}
		}
		String body = "<h2>别克挑战赛</h2>\n<img id=\"banner\" src=\"/" + esc(ad.getPictureId()) + "\" width=\"300\">\n"
				+ "<p>别克挑战赛抢鲜放送，带你一同遨游现场。上传您的现场照片，分享给好友。</p>\n"
				+ (userId.isEmpty() ? "" : "<p id=\"myPhotos\">我的照片：" + mine + "张</p>\n")
				+ "<button id=\"share\" onclick=\"getSharePageForAndroid()\">分享</button>\n"
				+ "<button id=\"upload\" onclick=\"uploadPhoto()\">上传照片</button> <span id=\"uploadResult\"></span>\n"
				+ "<div id=\"photos\">\n" + wall + "</div>";
		String script = "var sharePage = " + js(sharePage) + ", groupId = " + js(groupId) + ", bannerId = " + js(ad.getPictureId()) + ";\n"
				+ "function getSharePageForAndroid() { BuickAd.getSharePageForAndroid(sharePage); }\n"
				+ "function getShareContentForAndroid() { BuickAd.getShareContentForAndroid(document.title + '：别克挑战赛抢鲜放送，带你一同遨游现场'); }\n"
				+ "function getShareImgUrlForAndroid() { BuickAd.getShareImgUrlForAndroid(location.protocol + '//' + location.host + '/' + bannerId); }\n"
				+ "function getShareUrlForAndroid() { BuickAd.getShareUrlForAndroid(location.href.replace(/&?(userId|timeStamp)=[^&]*/g, '')); }\n"
				+ "function uploadPhoto() { BuickAd.uploadPhotoForAndroid(groupId); }\n"
				+ "function afterUploadPhoto(picId) {\n"
				+ "  if (!picId || picId == '0' || picId == '-1') { document.getElementById('uploadResult').textContent = '上传失败'; return; }\n"
				+ "  var f = document.createElement('figure'), img = document.createElement('img');\n"
				+ "  img.src = '/' + picId; img.width = 100; f.appendChild(img);\n"
				+ "  var w = document.getElementById('photos'); w.insertBefore(f, w.firstChild);\n"
				+ "  document.getElementById('uploadResult').textContent = '上传成功';\n}\n";
		return page("别克挑战赛", body, script);
	}

	private static String signed(double toPar) {
		String s = toPar == Math.rint(toPar) ? String.valueOf((long) toPar) : String.format(java.util.Locale.US, "%.1f", toPar);
		return toPar > 0 ? "+" + s : toPar == 0 ? "E" : s;
	}

	private static String td(String text) {
		return "<td>" + esc(text) + "</td>";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String js(String s) {
		return "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c") + "'";
	}

	private static String page(String title, String body, String script) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<title>" + esc(title) + "</title>\n<style>body{font-family:sans-serif;margin:8px}"
				+ "table{width:100%;border-collapse:collapse}th,td{border-bottom:1px solid #ccc;padding:4px;text-align:center}"
				+ "tr.me{background:#ffe9a8}figure{display:inline-block;margin:4px}</style>\n"
				+ (script.isEmpty() ? "" : "<script>\n" + script + "</script>\n") + "</head>\n<body>\n" + body + "\n</body></html>\n";
	}
}
