/*
 * Exercises the account features end to end under Robolectric: settings and logout, feedback and
 * the version page, the update offer on home, saving the profile, the portrait thumbnail, password
 * change and phone binding, and the partner profile with its review state. Calls go through page
 * view services or the JavaScript bridge, each tagged with a name whose result the test then
 * awaits. Outcomes are checked both on the client and in the test server's state. Tests change
 * LoginService's singleton login, so login assertions depend on what each test does to it.
 */
package com.fenlaren.mastergolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fenlaren.mastergolf.ViewService.MasterGolfVersionViewService;
import com.fenlaren.mastergolf.ViewService.ModifyPwdViewService;
import com.fenlaren.mastergolf.ViewService.MyCollectViewService;
import com.fenlaren.mastergolf.ViewService.PartnerDetailViewService;
import com.fenlaren.mastergolf.ViewService.PartnerInfoSetViewService;
import com.fenlaren.mastergolf.ViewService.UserCenterViewService;
import com.fenlaren.mastergolf.ViewService.UserFeedbackViewService;
import com.fenlaren.mastergolf.ViewService.UserInfoBindPhoneCodeViewService;
import com.fenlaren.mastergolf.ViewService.UserInfoSetViewService;
import com.fenlaren.mastergolf.ViewService.UserInfoViewService;
import com.fenlaren.mastergolf.data.DB.Feedback;
import com.fenlaren.mastergolf.data.DB.MobileValidHistory;
import com.fenlaren.mastergolf.service.LoginService;
import com.salama.android.webviewutil.BaseViewControllerActivity;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/** Settings, profile, password and phone, partner profile and partner detail, feedback and version (jobs 6-11, 37). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends JobTestCase {
	/**
	 * This is the logged-in test user's current password in the form the password services receive
	 * it. It is passed as is and never decoded here.
	 */
	private static final String PWD = "e10adc3949ba59abbe56e057f20f883e";

	@Test
	public void settingsShowTheProfileAndLogoutEndsTheSessionOnTheServer() throws Exception {
		UserCenterActivity home = open(UserCenterActivity.class);
		// The click pushes the settings page before page() asks for its view service, so this
		// order must hold.
		page(home, UserCenterViewService.class).infoBtnClick();
		UserInfoViewService settings = page(home, UserInfoViewService.class);
		settings.searchUserInfo("info");
		assertTrue(await("info").contains("<userName>王小明</userName>"));

		// The ticket is read before logout clears the current user, so the server can still be
		// checked by it.
		final String ticket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		settings.logout();
		// Logout reaches the server asynchronously, so the test polls until the server no longer
		// knows the ticket.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return server.getState().userByTicket(ticket) == null;
			}
		});
		assertFalse(LoginService.singleton().isCurrentLoginUserNotExpired());
		settings.searchUserInfo("info");
		// Without a live login, the info lookup answers an empty string rather than failing.
		assertEquals("", await("info"));
		// Logout also finishes home and starts the base controller activity as the next screen.
		assertTrue(home.isFinishing());
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(BaseViewControllerActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void feedbackIsSentWithTheSettingsTypeAndTheVersionShown() throws Exception {
		UserCenterActivity home = open(UserCenterActivity.class);
		page(home, UserCenterViewService.class).infoBtnClick();
		UserInfoViewService settings = page(home, UserInfoViewService.class);
		settings.gotoFeedbackView();
		page(home, UserFeedbackViewService.class);
		// The type is whatever the settings page passed as a transition parameter, so the
		// assertion of 2 below checks what settings hands on.
		String type = top(home).getTransitionParamByName("feedbackType");
		// Bridge arguments are a JSON array whose last element is the callback name that is
		// awaited next.
		bridge(home, "addFeedback", "[" + type + ",\"\",\"没有内容\",\"feedback\"]");
		assertEquals("0", await("feedback"));
		Feedback sent = server.getState().list(Feedback.class).get(0);
		assertEquals(2, sent.getFeedbackType());
		assertEquals("没有内容", sent.getContent());
		// Content of a single space is refused with 1.
		bridge(home, "addFeedback", "[" + type + ",\"\",\" \",\"feedback\"]");
		assertEquals("1", await("feedback"));

		// Popping the feedback page returns to settings, whose view service is then fetched again.
		bridge(home, "popSelfView", "[]");
		page(home, UserInfoViewService.class).gotoMasterGolfVersionView();
		page(home, MasterGolfVersionViewService.class);
		// getVersion returns its answer directly through the bridge instead of through an awaited
		// callback.
		assertEquals("1.0", bridge(home, "getVersion", "[]"));
	}

	@Test
	public void newerVersionIsOfferedOnHomeAndItsFailedDownloadIsReported() throws Exception {
		final UserCenterActivity home;
		// The fake newer version holds only while home opens. The finally clears it so later tests
		// see no update, even if opening fails.
		UmengUpdateAgent.setNewVersionForTest("2.0");
		try {
			home = open(UserCenterActivity.class);
		} finally {
			UmengUpdateAgent.setNewVersionForTest(null);
		}
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检查到新版本2.0，您的当前版本是1.0, 是否要下载更新", shadowOf(offer).getMessage().toString());
		server.stop(); // the files host can't be reached
		// In this dialog the negative button is the one that starts the download.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the latest toast's view contains the failure text.
				return ShadowToast.getLatestToast() != null && find(ShadowToast.getLatestToast().getView(), "下载失败!请重新下载") != null;
			}
		});
		// A failed download leaves home running.
		assertFalse(home.isFinishing());
	}

	@Test
	public void savedProfileIsReadBackAndAnotherUsersMailIsRefused() throws Exception {
		UserInfoSetViewService profile = page(open(UserTabPage0Activity.class), UserInfoSetViewService.class);
		// The trailing argument is the callback name. The phone, mail, handicap and zip given here
		// are what the lookup below must return.
		profile.setUserInfo("小明", "1", "13900000009", "ming@sample-host.example", "2010", "12.5", "王明", "110100", "北京市", "长安街1号", "100000", "save");
		assertEquals("0", await("save"));
		profile.searchUserInfo("info");
		String info = await("info");
		// The handicap is compared as the text 12.5, so it must be stored without rounding.
		assertTrue(info, info.contains("<userName>小明</userName>") && info.contains("<handicap>12.5</handicap>") && info.contains("<zip>100000</zip>"));

		// A mail that belongs to another account is refused with 1.
		profile.setUserInfo("小明", "1", "", "coach@sample-host.example", "", "", "", "", "", "", "", "save");
		assertEquals("1", await("save"));
	}

	/** Needs real pixels: Robolectric's native graphics. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void portraitThumbnailIsTheCentredSquareOfThePhoto() throws Exception {
		UserInfoSetViewService profile = page(open(UserTabPage0Activity.class), UserInfoSetViewService.class);
		// A tall photo and a square one, each red on its left half and blue on its right.
		for (int[] size : new int[][] { { 300, 400 }, { 200, 200 } }) {
			// The photos are 300x400 (tall) and then 200x200 (square), and the blue rectangle
			// covers x from width/2 to the right edge.
			Bitmap photo = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
			photo.eraseColor(Color.RED);
			Paint blue = new Paint();
			blue.setColor(Color.BLUE);
			new Canvas(photo).drawRect(size[0] / 2, 0, size[0], size[1], blue);
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "portrait.jpg");
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 90 blurs the colour edge. That is why the checks below use
			// thresholds at 128 and sample away from the split.
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();

			profile.imagePickerHelper(file.getPath());
			// The awaited UserPortraitUpload result is the picture id, which is looked up in the
			// server's stored pictures.
			byte[] uploaded = server.getState().picture(await("UserPortraitUpload"));
			assertNotNull("no thumbnail of " + size[0] + "x" + size[1], uploaded);
			Bitmap thumbnail = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
			// Both photos must come back as 160x160. For 300x400, a 300x300 square is cut from
			// rows 50 to 350 and scaled by 160/300, so the split at x 150 lands at x 80.
			assertEquals("160x160", thumbnail.getWidth() + "x" + thumbnail.getHeight());
			// Samples at x 40 and 120, a quarter from each edge, stay clear of the blurred split
			// at 80.
			int left = thumbnail.getPixel(40, 80), right = thumbnail.getPixel(120, 80);
			assertTrue(Color.red(left) > 128 && Color.blue(left) < 128);
			assertTrue(Color.blue(right) > 128 && Color.red(right) < 128);
		}
	}

	@Test
	public void changedPasswordLogsInAndAPhoneIsBoundWithItsSmsCode() throws Exception {
		BaseViewControllerActivity tab = open(UserTabPage0Activity.class);
		page(tab, UserInfoSetViewService.class).gotoModifyPwdView();
		ModifyPwdViewService pwd = page(tab, ModifyPwdViewService.class);
		// Changing the first character of PWD gives a wrong current password, which is refused
		// with 1.
		pwd.modifyPwd("0" + PWD.substring(1), "e80b5017098950fc58aad83c8c14978e", "pwd");
		assertEquals("1", await("pwd"));
		// With the right current password the change succeeds, and the second string becomes the
		// password for every later step.
		pwd.modifyPwd(PWD, "e80b5017098950fc58aad83c8c14978e", "pwd");
		assertEquals("0", await("pwd"));

		UserInfoBindPhoneCodeViewService phone = new UserInfoBindPhoneCodeViewService();
		phone.getNewIndentifyCode("13900000001", "code");
		assertEquals("0", await("code"));
		List<MobileValidHistory> sent = server.getState().list(MobileValidHistory.class);
		String code = sent.get(sent.size() - 1).getValidCode();
		// Binding checks the current password, so the old one now answers 2.
		phone.submitIndentifyCode("13900000001", code, PWD, System.currentTimeMillis(), "bind");
		assertEquals("2", await("bind"));
		phone.submitIndentifyCode("13900000001", code, "e80b5017098950fc58aad83c8c14978e", System.currentTimeMillis(), "bind");
		assertEquals("0", await("bind"));
		// A successful bind also fires a PhoneNumBind callback carrying the number.
		assertEquals("13900000001", await("PhoneNumBind"));
		phone.getUserPhoneCode("mobile");
		assertEquals("13900000001", await("mobile"));

		// Clearing the in-memory login forces a fresh server login, which proves the server stored
		// the new password.
		LoginService.singleton().setCurrentLoginUser(null);
		assertEquals("0", LoginService.singleton().loginWithLoginId("golfer@sample-host.example", "e80b5017098950fc58aad83c8c14978e", System.currentTimeMillis()).getReturnCode());
	}

	@Test
	public void partnerProfileIsSavedFromItsPageAndWaitsForReviewAndCoachingIsAskedOnce() throws Exception {
		BaseViewControllerActivity tab = open(UserTabPage0Activity.class);
		UserInfoSetViewService profile = page(tab, UserInfoSetViewService.class);
		// A second coaching request is answered 1, so the request is taken once.
		profile.becomeCoach("coach");
		assertEquals("0", await("coach"));
		profile.becomeCoach("coach");
		assertEquals("1", await("coach"));

		profile.gotoPartnerInfoSetView();
		PartnerInfoSetViewService partner = page(tab, PartnerInfoSetViewService.class);
		// The last argument is the callback name. The intro, priceType 2 and state 1 are read back
		// below.
		bridge(tab, "updatePartnerInfo", "[1,\"周末球友\",2,1,\"\",\"\",\"partner.save\"]");
		assertEquals("0", await("partner.save"));
		partner.searchPartnerInfo("partner");
		String info = await("partner");
		assertTrue(info, info.contains("<intro>周末球友</intro>") && info.contains("<priceType>2</priceType>") && info.contains("<state>1</state>"));
		// Taking bookings (state 1) is the golfer's own choice; the profile waits for the service's review.
		profile.resetPartnerState("state");
		// The answer is the display text of the state, not its code.
		assertEquals("审核中", await("state"));

		// Until it is reviewed, another golfer finds no partner there.
		LoginService.singleton().loginWithLoginId("coach@sample-host.example", PWD, System.currentTimeMillis());
		BaseViewControllerActivity favourites = open(CollectTabPage0Activity.class);
		page(favourites, MyCollectViewService.class).gotoPartnerDetailView("2");
		PartnerDetailViewService detail = page(favourites, PartnerDetailViewService.class);
		detail.searchPartnerDetail("2", "detail");
		// An unreviewed partner's detail answers empty to another user.
		assertEquals("", await("detail"));
		detail.addFavorite("2", "favourite");
		// Favouriting that partner is refused with code 9.
		assertEquals("9", await("favourite"));
	}
}
