/*
 * Stand-in for the app's backend (which can't be had): serviceType CardService, the scorecards.
 * The app makes the ids, so uploaded rows are stored by their own keys (insert or replace); the
 * searches join cards and holes, and the change requests with their confirmations.
 */
package backend;

import com.fenlaren.mastergolf.data.DB.User;
import com.fenlaren.mastergolf.data.Sync.SyncCard;
import com.fenlaren.mastergolf.data.Sync.SyncCardDetail;
import com.fenlaren.mastergolf.data.Sync.SyncCardModifyRecord;
import com.fenlaren.mastergolf.data.Sync.SyncCardModifyRecordDetail;
import com.fenlaren.mastergolf.data.View.CardDetailData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CardService extends ServiceBase {

	static SyncCard card(BackendState s, String cardId) {
		return find(s.list(SyncCard.class), c -> c.getCardId().equals(cardId));
	}

	/** The holes of a card in playing order. */
	static List<SyncCardDetail> details(BackendState s, String cardId) {
		List<SyncCardDetail> out = filter(s.list(SyncCardDetail.class), d -> d.getCardId().equals(cardId));
		out.sort(Comparator.comparingInt(SyncCardDetail::getSortNum));
		return out;
	}

	private static SyncCardModifyRecord record(BackendState s, String recordId) {
		return find(s.list(SyncCardModifyRecord.class), r -> r.getRecordId().equals(recordId));
	}

	public String updateCardList(Map<String, String> p, BackendState s) throws Exception {
		return upsert(p, s, "cardDataXml", SyncCard.class, SyncCard::getCardId);
	}

	public String updateCardDetailList(Map<String, String> p, BackendState s) throws Exception {
		return upsert(p, s, "cardDetailDataXml", SyncCardDetail.class, SyncCardDetail::getCardDetailId);
	}

	public String updateCardModifyRecordInfo(Map<String, String> p, BackendState s) throws Exception {
		return upsert(p, s, "cardModifyRecordDataXml", SyncCardModifyRecord.class, SyncCardModifyRecord::getRecordId);
	}

	public String updateCardModifyRecordDetailInfo(Map<String, String> p, BackendState s) throws Exception {
		return upsert(p, s, "cardModifyRecordDetailDataXml", SyncCardModifyRecordDetail.class, SyncCardModifyRecordDetail::getRecordDetailId);
	}

	/** The confirmations asked of the user, and those of the requests the user made. */
	public String searchCardModifyRecordDetailInfoForConfirm(Map<String, String> p, BackendState s) throws Exception {
		String userId = str(p, "userId", "");
		return user(p, s) == null ? "" : xmlList(filter(s.list(SyncCardModifyRecordDetail.class), d -> d.getPlayerId().equals(userId)
				|| record(s, d.getRecordId()) != null && userId.equals(record(s, d.getRecordId()).getCreateUserId())));
	}

	/** The change requests of the round that teammates made and the user is to confirm. */
	public String searchCardModifyRecordInfo(Map<String, String> p, BackendState s) throws Exception {
		String userId = str(p, "userId", ""), compitionId = str(p, "compitionId", "");
		return user(p, s) == null ? "" : xmlList(filter(s.list(SyncCardModifyRecord.class), r -> r.getCompitionId().equals(compitionId)
				&& !userId.equals(r.getCreateUserId()) && find(s.list(SyncCardModifyRecordDetail.class),
						d -> d.getRecordId().equals(r.getRecordId()) && d.getPlayerId().equals(userId)) != null));
	}

	public String searchCardModifyRecordDetailInfoForWaitingConfirm(Map<String, String> p, BackendState s) throws Exception {
		String userId = str(p, "userId", ""), compitionId = str(p, "compitionId", "");
		return user(p, s) == null ? "" : xmlList(filter(s.list(SyncCardModifyRecordDetail.class), d -> d.getPlayerId().equals(userId)
				&& record(s, d.getRecordId()) != null && record(s, d.getRecordId()).getCompitionId().equals(compitionId)));
	}

	/** The round's hole scores with their players, per player in hole order; with a userId, the cards others keep. */
	public String searchCardDetailInfoHasPlayerId(Map<String, String> p, BackendState s) throws Exception {
		String userId = str(p, "userId"), compitionId = str(p, "compitionId", "");
		if (user(p, s) == null) {
			return "";
		}
		List<CardDetailData> out = new ArrayList<CardDetailData>();
		for (SyncCard c : s.list(SyncCard.class)) {
			if (c.getCompitionId().equals(compitionId) && (userId == null || !userId.equals(c.getCreateUserId()))) {
				for (SyncCardDetail d : details(s, c.getCardId())) {
					CardDetailData x = copy(d, CardDetailData.class);
					x.setPlayerId(c.getPlayerId());
					x.setCreateUserId(c.getCreateUserId());
					x.setPlayerType(String.valueOf(c.getPlayerType()));
					out.add(x);
				}
			}
		}
		return xmlList(out);
	}

	/** The hole scores of the cards the user keeps in the round. */
	public String searchCardDetailInfoForSelf(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		String compitionId = str(p, "compitionId", "");
		if (u == null) {
			return "";
		}
		List<SyncCardDetail> out = new ArrayList<SyncCardDetail>();
		for (SyncCard c : s.list(SyncCard.class)) {
			if (c.getCompitionId().equals(compitionId) && u.getUserId().equals(c.getCreateUserId())) {
				out.addAll(details(s, c.getCardId()));
			}
		}
		return xmlList(out);
	}

	public String findCardDataForSelf(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		String compitionId = str(p, "compitionId", "");
		return u == null ? "" : xmlList(filter(s.list(SyncCard.class), c -> c.getCompitionId().equals(compitionId)
				&& u.getUserId().equals(c.getCreateUserId())));
	}
}
