/*
 * Checks that XmlSerializer and XmlDeserializer invert each other for a single bean and for a list
 * of mixed classes. It also checks that a server-style list document maps into the app's classes
 * despite unknown and empty elements, and that broken XML raises XmlParseException. As the prefix
 * assertions show, each element is named by the class's simple name and a list's root is <List>.
 */
package FenriRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import FenriRo.Base.XmlParseException;

import com.fenlaren.mastergolf.data.DB.Advertisement;
import com.fenlaren.mastergolf.data.Sync.SyncCard;
import com.fenlaren.mastergolf.data.Sync.SyncCardDetail;
import com.fenlaren.mastergolf.data.Sync.SyncCompitionRecord;

public class XmlRoundTripTest {

	@Test
	public void beanWrittenForThePageReadsBack() throws Exception {
		// GolfMatchScene hands a record to compitionRecordInfo.html; CompitionRecordInfoViewService reads it.
		SyncCompitionRecord record = new SyncCompitionRecord();
		record.setRecordId("r1");
		// Mixing CJK text with <, > and & proves both escaping and UTF-8 handling on the round
		// trip.
		record.setClubDispName("1号木 <A&B>");
		record.setEndX(12.5);
		record.setEndLocation(3);
		// This value is above the int range, so the test shows long fields are not truncated.
		record.setUpdateTime(1700000000123L);
		String xml = XmlSerializer.objectToString(record, SyncCompitionRecord.class);
		assertTrue(xml, xml.startsWith("<SyncCompitionRecord>"));

		SyncCompitionRecord back = (SyncCompitionRecord) XmlDeserializer.stringToObject(xml,
				SyncCompitionRecord.class, new Object());
		assertEquals("r1", back.getRecordId());
		assertEquals("1号木 <A&B>", back.getClubDispName());
		// A delta of zero is fine because 12.5 is exact in binary, so it must come back
		// bit-for-bit.
		assertEquals(12.5, back.getEndX(), 0);
		assertEquals(3, back.getEndLocation());
		assertEquals(1700000000123L, back.getUpdateTime());
	}

	@Test
	public void listOfDataClassesReadsBackAsTheSameClasses() throws Exception {
		// SyncCardDataService uploads lists in this form and reads the server's lists back.
		SyncCard card = new SyncCard();
		card.setCardId("c1");
		// A negative flag checks that the sign survives.
		card.setUploadFlg(-1);
		SyncCardDetail detail = new SyncCardDetail();
		detail.setCardDetailId("d1");
		detail.setPutt(2);
		List<Object> list = new ArrayList<Object>();
		list.add(card);
		list.add(detail);
		// The list holds two different classes; each item is written under its own class name,
		// which is how reading back restores SyncCard and SyncCardDetail.
		String xml = XmlSerializer.objectToString(list, ArrayList.class);
		assertTrue(xml, xml.startsWith("<List><SyncCard>"));

		List<?> back = (List<?>) XmlDeserializer.stringToObject(xml, ArrayList.class, new Object());
		assertEquals(2, back.size());
		assertEquals("c1", ((SyncCard) back.get(0)).getCardId());
		assertEquals(-1, ((SyncCard) back.get(0)).getUploadFlg());
		assertEquals(2, ((SyncCardDetail) back.get(1)).getPutt());
	}

	@Test
	public void backendListAnswerParsesIntoTheAppsClasses() throws Exception {
		// The answer carries an XML declaration, whitespace between elements, an entity in text, a
		// property no class has, and a self-closing element.
		String answer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<List>\n"
				+ "  <Advertisement><adId>a1</adId><pictureId>pic9</pictureId><sortNum>1</sortNum>"
				+ "<linkUrl>http://x.example/?a=1&amp;b=2</linkUrl><unknownProp>x</unknownProp></Advertisement>\n"
				+ "  <Advertisement><adId>a2</adId><pictureId/></Advertisement>\n</List>";
		@SuppressWarnings("unchecked")
		List<Advertisement> ads = (List<Advertisement>) XmlDeserializer.stringToObject(answer, ArrayList.class,
				new Object());
		assertEquals(2, ads.size());
		assertEquals("pic9", ads.get(0).getPictureId());
		// &amp; is decoded to a plain &.
		assertEquals("http://x.example/?a=1&b=2", ads.get(0).getLinkUrl());
		// sortNum is converted from element text to an int.
		assertEquals(1, ads.get(0).getSortNum());
		// A self-closing element gives "" rather than null for a String property.
		assertEquals("", ads.get(1).getPictureId());
		// Empty input returns null instead of throwing.
		assertNull(XmlDeserializer.stringToObject("", ArrayList.class, new Object()));
	}

	@Test(expected = XmlParseException.class)
	public void malformedDocumentRaisesXmlParseException() throws Exception {
		// The <Advertisement> element is never closed, so the document is not well-formed.
		XmlDeserializer.stringToObject("<List><Advertisement></List>", ArrayList.class, new Object());
	}
}
