/*
 * Robolectric tests cover the worker's own screens: resume editing with its birthday, school and
 * area pickers, the sign-up lists by state, rating an employer, balances and withdrawals, payout
 * accounts and favourites. A test puts the static Basic login fields in place with login, seeds
 * signups or collections in the inherited server tables, starts a screen and waits for its
 * asynchronous load. It then checks texts, prompts, result codes and what the server stored.
 * Pointing Basic.Server at an unreachable port, or at a socket that never answers, makes a request
 * fail or hang.
 */
package com.quaranix.android.online.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;

import com.quaranix.android.online.data.Basic;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Calendar;

/** The worker center. */
public class WorkerCenterTest extends AppTestBase {

	/** Logged in as LoginActivity's login leaves it. */
	private void login(String id) {
		// The user row supplies the fields LoginActivity would leave; UserName comes from the
		// Moblie field as the row spells it.
		JSONObject user = server.find("users", "UserId", id);
		Basic.UserID = id;
		Basic.UserName = user.optString("Moblie");
		Basic.RealName = user.optString("TrueName");
		// IsUser 0 marks the worker case the sign-up screens accept.
		Basic.IsUser = 0;
	}

	private void signup(String job, int state, String days) throws Exception {
		// Every row is for user 1. Appending the job id gives each seeded row a different
		// CreateTime.
		server.table("signups").put(new JSONObject().put("JobId", job).put("UserId", "1").put("BState", state)
				.put("Sl", days).put("SignTime", "").put("CreateTime", "2026-12-1" + job + "T08:00:00"));
	}

	/** Worker 1 logged in, signed up for jobs 1, 2 and 3 in the states 2, 3 and 4. */
	private void signedUpInThreeStates() throws Exception {
		// State 2 puts job 1 on the waiting-to-work list, 3 puts job 2 on the awaiting-payment
		// list, and 4 puts job 3 on the to-rate list.
		login("1");
		signup("1", 2, "0");
		signup("2", 3, "1");
		signup("3", 4, "1");
	}

	/** A resume of user 1, loaded. */
	private MyResumeActivity resume() {
		login("1");
		MyResumeActivity a = start(MyResumeActivity.class);
		// A non-null model means the user info has arrived.
		waitFor(() -> a.model != null);
		return a;
	}

	@Test
	public void resumeLoadsSwitchesSexSavesAndLoadsBack() throws Exception {
		MyResumeActivity a = resume();
		assertEquals("张三", text(a, R.id.mRealNameEditText));
		assertEquals("175", text(a, R.id.mHeightEditText));
		assertEquals("2000-1-1", text(a, R.id.mBirthdayTextView));
		assertEquals("深圳大学", text(a, R.id.mRCTextView));
		a.findViewById(R.id.mSexGirlTextView).performClick();
		// Tapping the girl option sets SEX to "2", which is saved to the user's Sex field.
		assertEquals("2", a.SEX);
		type(a, R.id.mRealNameEditText, "张小三");
		type(a, R.id.mQQEditText, "12345");
		a.findViewById(R.id.mRegButton).performClick();
		// The save finishes the screen, updates Basic.RealName, and a fresh resume shows the saved
		// values.
		finishes(a);
		assertEquals("简历保存成功", text(a, R.id.mPromptMessageTextView));
		assertEquals("张小三", Basic.RealName);
		JSONObject user = server.find("users", "UserId", "1");
		assertEquals("2", user.getString("Sex"));
		MyResumeActivity again = resume();
		assertEquals("张小三", text(again, R.id.mRealNameEditText));
		assertEquals("12345", text(again, R.id.mQQEditText));
		assertEquals("2", again.SEX);
	}

	@Test
	public void resumeSaveWaitsForTheUserInfo() {
		login("1");
		// Port 1 on loopback refuses connections, so the user info never loads.
		Basic.Server = "http://127.0.0.1:1";
		MyResumeActivity a = start(MyResumeActivity.class);
		settle(300);
		later(1500);
		type(a, R.id.mRealNameEditText, "张三");
		a.findViewById(R.id.mRegButton).performClick();
		settle(300);
		later(1500);
		// nothing is sent without the user info, so no loading prompt is left up by a dead request
		assertEquals(View.GONE, a.findViewById(R.id.mPromptMessageLoadingRelativeLayout).getVisibility());
	}

	@Test
	public void resumeWithoutRealNameIsRefused() {
		// User 3 has an empty real name, so both back and save are refused with prompts.
		login("3");
		MyResumeActivity a = start(MyResumeActivity.class);
		waitFor(() -> a.model != null);
		a.findViewById(R.id.mBackImageView).performClick();
		assertEquals("请先完善资料", prompt(a));
		a.findViewById(R.id.mRegButton).performClick();
		assertEquals(a.getString(R.string.resume_17), prompt(a));
		settle(300);
		assertFalse(a.isFinishing());
		// The server row is still empty, so nothing was sent.
		assertEquals("", server.find("users", "UserId", "3").optString("TrueName"));
	}

	@Test
	public void birthdayWheelsStartTodayAndReturnTheDate() {
		MyResumeActivity r = resume();
		r.findViewById(R.id.mBirthdayTextView).performClick();
		Intent asked = shadowOf(r).getNextStartedActivityForResult().intent;
		SelectCalendarActivity a = start(SelectCalendarActivity.class, asked);
		Calendar now = Calendar.getInstance();
		WheelView year = (WheelView) a.findViewById(R.id.year);
		WheelView month = (WheelView) a.findViewById(R.id.month);
		WheelView day = (WheelView) a.findViewById(R.id.day);
		assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH), a.wheelMain.getTime());
		// Year index 0 is 1900, so 101 is 2001. Picking day 31 in January and then February clamps
		// the day to 28, since 2001 is not a leap year.
		year.setCurrentItem(2001 - 1900);
		month.setCurrentItem(0);
		day.setCurrentItem(30);
		month.setCurrentItem(1);
		a.findViewById(R.id.mSaveImageView).performClick();
		ShadowActivity result = shadowOf(a);
		// The picker answers with result code 4 and a date extra, which the resume shows once it
		// receives them.
		assertEquals(4, result.getResultCode());
		assertEquals("2001-2-28", result.getResultIntent().getStringExtra("date"));
		shadowOf(r).receiveResult(asked, 4, result.getResultIntent());
		assertEquals("2001-2-28", text(r, R.id.mBirthdayTextView));
	}

	@Test
	public void schoolListMarksCurrentAndReturnsPicked() {
		MyResumeActivity r = resume();
		r.findViewById(R.id.mRCTextView).performClick();
		Intent asked = shadowOf(r).getNextStartedActivityForResult().intent;
		ChooseSchoolActivity a = start(ChooseSchoolActivity.class, asked);
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.mSchoolLinearLayout);
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals("深圳大学", text(rows.getChildAt(0), R.id.mNoticeTitleTextView));
		// The user's current school is marked on load; tapping another row moves the mark.
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.mOutboxImageView).getVisibility());
		rows.getChildAt(1).performClick();
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.mOutboxImageView).getVisibility());
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.mOutboxImageView).getVisibility());
		a.findViewById(R.id.mSaveImageView).performClick();
		// Saving returns code 5 with the picked school's id, and the resume then shows its name.
		assertEquals(5, shadowOf(a).getResultCode());
		Intent picked = shadowOf(a).getResultIntent();
		assertEquals("2", picked.getStringExtra("id"));
		shadowOf(r).receiveResult(asked, 5, picked);
		assertEquals("南方科技大学", text(r, R.id.mRCTextView));
	}

	@Test
	public void areaWheelsFollowCitySaveAndResumeReloads() throws Exception {
		MyResumeActivity r = resume();
		r.findViewById(R.id.mAreaLinearLayout).performClick();
		Intent asked = shadowOf(r).getNextStartedActivityForResult().intent;
		UpdateAreaActivity a = start(UpdateAreaActivity.class, asked);
		ViewGroup city = (ViewGroup) a.findViewById(R.id.city);
		waitFor(() -> city.getChildCount() > 0);
		assertTrue(shownTexts(a.findViewById(R.id.country)).contains("深圳"));
		assertEquals("南山区", text(city.getChildAt(2), R.id.country_name));
		// Moving the city wheel to its second city reloads the district wheel with that city's
		// districts.
		a.country.setCurrentItem(1);
		waitFor(() -> shownTexts(city).contains("越秀区"));
		assertEquals("越秀区", text(city.getChildAt(2), R.id.country_name));
		a.findViewById(R.id.mSaveImageView).performClick();
		finishes(a);
		// Save stores the new city and district on the server and returns code 7; delivering it
		// makes the resume reload its model.
		assertEquals(7, shadowOf(a).getResultCode());
		JSONObject user = server.find("users", "UserId", "1");
		assertEquals("1002", user.getString("CityId"));
		assertEquals("100202", user.getString("AreaId"));
		shadowOf(r).receiveResult(asked, 7, shadowOf(a).getResultIntent());
		waitFor(() -> "1002".equals(r.model.getCityId()));
	}

	@Test
	public void areaWheelsKeepThePickedCityAndSurviveAFailedLoad() throws Exception {
		login("1");
		UpdateAreaActivity a = start(UpdateAreaActivity.class, "CityId", "1001", "AreaId", "100102");
		ViewGroup city = (ViewGroup) a.findViewById(R.id.city);
		waitFor(() -> shownTexts(city).contains("南山区"));
		// a city picked back while the other's districts load gets its own, and a save meanwhile
		// does nothing
		a.country.setCurrentItem(1);
		a.country.setCurrentItem(0);
		a.findViewById(R.id.mSaveImageView).performClick();
		waitFor(() -> shownTexts(city).contains("福田区"));
		settle(300);
		assertTrue(shownTexts(city).contains("南山区"));
		assertEquals("1001", server.find("users", "UserId", "1").getString("CityId"));
		// a district load that fails is told, and the save does nothing
		Basic.Server = "http://127.0.0.1:1";
		a.country.setCurrentItem(1);
		waitFor(() -> prompt(a).equals(a.getString(R.string.user_21)));
		a.findViewById(R.id.mSaveImageView).performClick();
		settle(300);
		assertFalse(a.isFinishing());
		// so is a failed city load, for a user without a city yet
		UpdateAreaActivity empty = start(UpdateAreaActivity.class, "CityId", "", "AreaId", "");
		waitFor(() -> prompt(empty).equals(empty.getString(R.string.user_21)));
		empty.findViewById(R.id.mSaveImageView).performClick();
	}

	@Test
	public void listsTakeTheirRowsOnTheMainThread() throws Exception {
		signedUpInThreeStates();
		Class<?>[] screens = { CollectionActivity.class, MyApplyActivity.class, MyWaitPostsActivity.class,
				MyWaitBalanceActivity.class, MyWaitEvaluationActivity.class };
		for (Class<?> s : screens) {
			@SuppressWarnings("unchecked")
			Activity a = start((Class<Activity>) s);
			ListView list = (ListView) a.findViewById(R.id.mRefreshListView);
			waitFor(() -> list.getAdapter().getCount() > 0);
			int count = list.getAdapter().getCount();
			// the emptied list is told at once, and a refresh's rows reach the adapter only with
			// the handler's notice
			((PullToRefreshRelativeLayout.OnRefreshListener) a).onRefresh((PullToRefreshRelativeLayout) a.findViewById(R.id.mRefreshRelativeLayout));
			layOut(list);
			assertEquals(s.getSimpleName(), 0, rowsBeforeResult(a, list));
			waitFor(() -> list.getAdapter().getCount() == count);
		}
		// the confirm list loads once, when the screen is created
		ActivityController<MyWaitConfirmActivity> c = Robolectric.buildActivity(MyWaitConfirmActivity.class).create();
		ListView list = (ListView) c.get().findViewById(R.id.mRefreshListView);
		assertEquals(0, rowsBeforeResult(c.get(), list));
		c.start().resume().visible();
		waitFor(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void signUpsListedByStateAndRowsOpenTheirScreens() throws Exception {
		signedUpInThreeStates();
		// Each entry gives the screen, its titles in order and the screen its first row opens.
		// Apply shows every signup; the others show one state each.
		Object[][] screens = { { MyApplyActivity.class, "现结传单派发,周末家教,超市促销员,展会礼仪", MessageInfoActivity.class },
				{ MyWaitConfirmActivity.class, "展会礼仪", MessageInfoActivity.class },
				{ MyWaitPostsActivity.class, "超市促销员", MessageInfoActivity.class },
				{ MyWaitBalanceActivity.class, "周末家教", WaitSalaryInfoActivity.class },
				{ MyWaitEvaluationActivity.class, "现结传单派发", MyWaitEvaluationInfoActivity.class } };
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Activity a = start((Class<Activity>) s[0]);
			ListView list = (ListView) a.findViewById(R.id.mRefreshListView);
			waitFor(() -> list.getAdapter().getCount() > 0);
			assertEquals(s[1], String.join(",", titles(a)));
			rows(list).get(0).performClick();
			Intent opened = started(a);
			assertEquals(((Class<?>) s[2]).getName(), opened.getComponent().getClassName());
			// The opened screen gets the id of the job titled like the first row.
			assertEquals(server.find("jobs", "Title", titles(a).get(0)).getString("Id"), opened.getStringExtra("id"));
		}
	}

	@Test
	public void ratingTheEmployerStoresItAndLeavesWaitingList() throws Exception {
		login("1");
		signup("1", 4, "1");
		// Two jobs wait to be rated; rating job 3 must leave only job 1 on the list.
		signup("3", 4, "1");
		MyWaitEvaluationInfoActivity info = start(MyWaitEvaluationInfoActivity.class, "id", "3");
		waitFor(() -> text(info, R.id.mTitleTextView).equals("现结传单派发"));
		assertEquals("已有1人申请", text(info, R.id.mCountTextView));
		info.findViewById(R.id.mSignButton).performClick();
		Intent opened = started(info);
		// The sign button opens the rating screen for the job's employer, user 11.
		assertEquals("11", opened.getStringExtra("UserId"));
		EvaluationActivity a = start(EvaluationActivity.class, opened);
		int[] bars = { R.id.mRatingBar_01, R.id.mRatingBar_02, R.id.mRatingBar_03, R.id.mRatingBar_04 };
		for (int i = 0; i < 4; i++) {
			((RatingBar) a.findViewById(bars[i])).setRating(5 - i);
		}
		a.findViewById(R.id.mAddButton).performClick();
		finishes(a);
		JSONObject comment = server.table("comments").getJSONObject(0);
		assertEquals("1", comment.getString("TypeId"));
		assertEquals("11", comment.getString("CompanyId"));
		assertEquals("5", comment.getString("DYSFRS"));
		assertEquals("3", comment.getString("GZHJ"));
		MyWaitEvaluationActivity list = start(MyWaitEvaluationActivity.class);
		waitFor(() -> titles(list).size() > 0);
		assertEquals("[超市促销员]", titles(list).toString());
	}

	@Test
	public void signWaitsForTheJobAndAFailedRatingIsTold() throws Exception {
		login("1");
		// the server has not answered the job yet
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Basic.Server = "http://127.0.0.1:" + silent.getLocalPort();
			MyWaitEvaluationInfoActivity info = start(MyWaitEvaluationInfoActivity.class, "id", "3");
			info.findViewById(R.id.mSignButton).performClick();
			assertFalse(info.isFinishing());
		}
		// a rating sent to an unreachable server is told to have failed
		EvaluationActivity a = start(EvaluationActivity.class, "JobId", "3", "UserId", "11");
		Basic.Server = "http://127.0.0.1:1";
		int[] bars = { R.id.mRatingBar_01, R.id.mRatingBar_02, R.id.mRatingBar_03, R.id.mRatingBar_04 };
		for (int bar : bars) {
			((RatingBar) a.findViewById(bar)).setRating(3);
		}
		a.findViewById(R.id.mAddButton).performClick();
		// A rating sent to a refused port shows user_21 and keeps the screen open.
		waitFor(() -> prompt(a).equals(a.getString(R.string.user_21)));
		assertFalse(a.isFinishing());
	}

	@Test
	public void missingRatingsAreRefused() {
		login("1");
		EvaluationActivity a = start(EvaluationActivity.class, "JobId", "3", "UserId", "11");
		int[] bars = { R.id.mRatingBar_01, R.id.mRatingBar_02, R.id.mRatingBar_03, R.id.mRatingBar_04 };
		int[] errors = { R.string.str_10, R.string.str_11, R.string.str_12, R.string.str_13 };
		// Each click names the first unrated bar, in order; rating it moves the refusal to the
		// next one. The last bar is rated without another click, so no comment is stored.
		for (int i = 0; i < 4; i++) {
			a.findViewById(R.id.mAddButton).performClick();
			assertEquals(a.getString(errors[i]), prompt(a));
			((RatingBar) a.findViewById(bars[i])).setRating(3);
		}
		assertEquals(0, server.table("comments").length());
	}

	@Test
	public void accountShowsBalancesAndWithdrawalMovesThem() throws Exception {
		login("1");
		signup("2", 3, "1");
		ActivityController<MyAccountActivity> c = Robolectric.buildActivity(MyAccountActivity.class).setup();
		MyAccountActivity a = c.get();
		// With the signup seeded, the balances load as 200 withdrawable, 300 in total, 150 and
		// 100.
		waitFor(() -> text(a, R.id.mTextView_04).equals("200元"));
		assertEquals("300元", text(a, R.id.mTotalTextView));
		assertEquals("150元", text(a, R.id.mTextView_02));
		assertEquals("100元", text(a, R.id.mTextView_03));
		a.findViewById(R.id.mTXButton).performClick();
		ApplyWithdrawalsActivity w = start(ApplyWithdrawalsActivity.class, started(a));
		assertEquals("可提现金额：200元", text(w, R.id.mPriceTextView));
		type(w, R.id.mPriceEditText, "50");
		w.findViewById(R.id.mTXButton).performClick();
		finishes(w);
		assertEquals("提现申请已提交", prompt(w));
		// Pausing and resuming reloads the balances: a 50 withdrawal drops 200 to 150 and raises
		// 100 to 150.
		c.pause().resume();
		waitFor(() -> text(a, R.id.mTextView_04).equals("150元"));
		assertEquals("150元", text(a, R.id.mTextView_03));
	}

	@Test
	public void withdrawalChecks() {
		login("2");
		MyAccountActivity a = start(MyAccountActivity.class);
		waitFor(() -> text(a, R.id.mTextView_04).equals("0元"));
		a.findViewById(R.id.mTXButton).performClick();
		// User 2 has no payout account bound, so the withdraw button only prompts.
		assertEquals("请先绑定支付宝账号", prompt(a));
		login("1");
		ApplyWithdrawalsActivity w = start(ApplyWithdrawalsActivity.class, "price", "200");
		w.findViewById(R.id.mTXButton).performClick();
		// An empty amount is refused before any request is sent.
		assertEquals(w.getString(R.string.safe_33), prompt(w));
		type(w, R.id.mPriceEditText, "201");
		w.findViewById(R.id.mTXButton).performClick();
		// 201 is over the 200 limit, and the server refuses it, so ApplyCount is unchanged.
		waitFor(() -> prompt(w).equals("可提现金额不足"));
		assertEquals("200", server.find("users", "UserId", "1").optString("ApplyCount"));
	}

	@Test
	public void alipayAccountLoadsSavesAndLoadsBack() {
		login("1");
		ModfiyAccountActivity a = start(ModfiyAccountActivity.class);
		waitFor(() -> text(a, R.id.mAccountEditText).equals("zhangsan@alipay.com"));
		assertEquals("张三", text(a, R.id.mNameEditText));
		type(a, R.id.mAccountEditText, "zs@alipay.com");
		// The saved account is loaded back into the same fields by a fresh screen.
		a.findViewById(R.id.mSaveImageView).performClick();
		finishes(a);
		ModfiyAccountActivity again = start(ModfiyAccountActivity.class);
		waitFor(() -> text(again, R.id.mAccountEditText).equals("zs@alipay.com"));
		assertEquals("张三", text(again, R.id.mNameEditText));
	}

	@Test
	public void bankAccountSavesAndLoadsBackInTheSameFields() {
		login("1");
		MyBankAccountActivity first = start(MyBankAccountActivity.class);
		settle(300);
		type(first, R.id.mNameEditText, "张三");
		type(first, R.id.mAccountEditText, "招商银行");
		// Name, bank and card number each come back in their own field after a save and reopen.
		type(first, R.id.mCardNumEditText, "6225880000000001");
		first.findViewById(R.id.mSaveImageView).performClick();
		finishes(first);
		MyBankAccountActivity a = start(MyBankAccountActivity.class);
		waitFor(() -> text(a, R.id.mNameEditText).length() > 0);
		assertEquals("张三", text(a, R.id.mNameEditText));
		assertEquals("招商银行", text(a, R.id.mAccountEditText));
		assertEquals("6225880000000001", text(a, R.id.mCardNumEditText));
	}

	@Test
	public void emptyAccountFieldsAreRefused() {
		login("2");
		ModfiyAccountActivity alipay = start(ModfiyAccountActivity.class);
		settle(300);
		// With the fields empty, each save names the first empty field and stores nothing.
		alipay.findViewById(R.id.mSaveImageView).performClick();
		assertEquals(alipay.getString(R.string.safe_15), prompt(alipay));
		type(alipay, R.id.mNameEditText, "李四");
		alipay.findViewById(R.id.mSaveImageView).performClick();
		assertEquals(alipay.getString(R.string.safe_16), prompt(alipay));
		MyBankAccountActivity bank = start(MyBankAccountActivity.class);
		settle(300);
		int[] fields = { R.id.mNameEditText, R.id.mAccountEditText, R.id.mCardNumEditText };
		int[] errors = { R.string.safe_150, R.string.safe_160, R.string.safe_161 };
		// The loop types into each field only after its refusal, so all three refusals are seen.
		for (int i = 0; i < 3; i++) {
			bank.findViewById(R.id.mSaveImageView).performClick();
			assertEquals(bank.getString(errors[i]), prompt(bank));
			type(bank, fields[i], "x");
		}
		assertEquals("", server.find("users", "UserId", "2").optString("AlipayId"));
		assertEquals("", server.find("users", "UserId", "2").optString("BankCard"));
	}

	@Test
	public void favouritesListed() throws Exception {
		login("1");
		// A second favourite for user 1 beside job 2, giving two rows.
		server.table("collections").put(new JSONObject().put("UserId", "1").put("JobId", "1"));
		CollectionActivity a = start(CollectionActivity.class);
		ListView list = (ListView) a.findViewById(R.id.mRefreshListView);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("超市促销员,周末家教", String.join(",", titles(a)));
		rows(list).get(1).performClick();
		// The second row opens the job with id 2.
		assertEquals("2", started(a).getStringExtra("id"));
	}
}
