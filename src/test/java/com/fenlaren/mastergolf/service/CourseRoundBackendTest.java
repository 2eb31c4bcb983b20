package com.fenlaren.mastergolf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenlaren.mastergolf.MapView.MapCompetitionManager;
import com.fenlaren.mastergolf.MapView.data.MapCompetitionStartGameData;
import com.fenlaren.mastergolf.ViewService.AddPlayerViewService;
import com.fenlaren.mastergolf.ViewService.CompitionSettingViewService;
import com.fenlaren.mastergolf.ViewService.UserScoreCalViewService;
import com.fenlaren.mastergolf.data.DB.UserUsageInfo;
import com.fenlaren.mastergolf.data.Sync.SyncCard;
import com.fenlaren.mastergolf.data.Sync.SyncCardDetail;
import com.fenlaren.mastergolf.data.View.CardDetailData;
import com.fenlaren.mastergolf.data.View.UserScoreCalData;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.webcore.WebManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import FenriRo.XmlDeserializer;

/** Course maps, rounds, scorecards and statistics against the backend replacement (issue 12). */
@RunWith(RobolectricTestRunner.class)
public class CourseRoundBackendTest extends BackendTestCase {

	private double points() {
		for (UserUsageInfo u : server.getState().list(UserUsageInfo.class)) {
			if (u.getUserId().equals("2")) {
				return u.getAppPointCurrentAmount();
			}
		}
		return 0;
	}

	@Test
	public void mapDownloadChargesPointsAndIsRefusedWithoutEnough() throws Exception {
		server.addPointsForTest("2", 500);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String mapDir = WebManager.getWebController().getWebRootDirPath() + "/map/";

		new CourseDownloadProgressManagerService(activity, "102", "1");
		assertEquals("102", await("DownloadFailed"));
		assertEquals(500, points(), 0);
		assertFalse(new File(mapDir + "102").exists());

		new CourseDownloadProgressManagerService(activity, "101", "1");
		assertEquals("101", await("DownloadSucceed"));
		assertEquals(200, points(), 0);
		assertTrue(new File(mapDir + "101/101B09/golfmap_gps.txt").isFile());
	}

	@Test
	public void roundWithAPlayerUploadsItsScorecardAndTheStatisticsFollow() throws Exception {
		new AddPlayerViewService().addPlayer("老张", "", "", "", "", "", "addPlayer");
		String playerXml = await("addPlayer");
		String playerId = playerXml.substring(playerXml.indexOf("<playerId>") + 10, playerXml.indexOf("</playerId>"));

		CompitionSettingViewService setting = new CompitionSettingViewService();
		setting.insertCompition("周末赛", "101", "101A", "101B", "0", "1", "<List></List>", "insert");
		String compitionId = await("insert");
		setting.addCompitionPlayers(compitionId, playerId, "1", "players");
		assertTrue(await("players").contains("<playerName>老张</playerName>"));
		setting.updateCompitionAndPlayerStates(compitionId, "2", "3", "started");
		assertEquals("3", await("started"));

		MapCompetitionStartGameData game = MapCompetitionManager.singleton().getInitGameDataByCompitionId(compitionId);
		assertEquals(18, game.getFairwayList().size());
		assertEquals("101B09", game.getFairwayList().get(17).getFairwayId());
		assertEquals(2, game.getCompitionPlayerList().size());
		assertTrue(game.getUserClubList().get(0).getDistanceMeter() >= game.getUserClubList().get(1).getDistanceMeter());

		// The scorer's device keeps a card for itself and one for the offline player: par, birdie, bogey.
		DBDataUtil db = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
		try {
			String[] players = { "2", playerId };
			int[][] strokes = { { 4, 3, 4 }, { 6, 5, 4 } };
			for (int p = 0; p < 2; p++) {
				SyncCard card = new SyncCard();
				card.setCardId(compitionId + "c" + p);
				card.setCompitionId(compitionId);
				card.setPlayerId(players[p]);
				card.setPlayerType(p);
				card.setCourseId("101");
				card.setCreateUserId("2");
				db.insertOrUpdateDataByPK("SyncCard", card);
				for (int h = 0; h < 3; h++) {
					SyncCardDetail d = new SyncCardDetail();
					d.setCardDetailId(card.getCardId() + "h" + h);
					d.setCardId(card.getCardId());
					d.setFairwayId(game.getFairwayList().get(h).getFairwayId());
					d.setPar(game.getFairwayList().get(h).getPar());
					d.setAwry(strokes[p][h]);
					d.setPutt(2);
					d.setSortNum(h + 1);
					db.insertOrUpdateDataByPK("SyncCardDetail", d);
				}
			}
		} finally {
			db.close();
		}
		SyncCardDataService.singleton().doOnTimerEvent();

		List<CardDetailData> all = SyncCardDataService.singleton().downloadTeamCardDetailDataForAllPlayer("2", compitionId);
		assertEquals(6, all.size());
		assertEquals(playerId, all.get(3).getPlayerId());
		assertEquals(6, all.get(3).getAwry());

		new UserScoreCalViewService().searchUserScoreCal("cal");
		UserScoreCalData cal = (UserScoreCalData) XmlDeserializer.stringToObject(await("cal"), UserScoreCalData.class);
		assertEquals(3, cal.getPuttFairwayCnt());
		assertEquals(1, cal.getParCnt());
		assertEquals(1, cal.getBirdieCnt());
		assertEquals(1, cal.getBogeyCnt());
		assertEquals(2.0, cal.getPuttCnt(), 0);
	}
}
