/*
 * Robolectric tests that drive the company-side screens against the server stub. Each test starts
 * screens, waits for their loads, clicks through them, and checks both what the screens show and
 * what lands in the stub's tables (signups, users, comments). When one screen starts another, the
 * next screen is opened from the intent the first one recorded. Results are handed back with
 * receiveResult, and the test then checks the reload. Several tests also check two timing rules: a
 * list is emptied and told so before a load's rows arrive, and paging or refreshing while a load
 * runs neither skips nor repeats a page.
 */
package com.quaranix.android.online.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.quaranix.android.online.data.Basic;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

/** The company center, as company 11 (VIP) after CompanyLoginActivity's login. */
public class CompanyCenterTest extends AppTestBase {

	@Before
	public void login() {
		Basic.UserID = "11";
		Basic.UserName = "13900000011";
		Basic.RealName = "王经理";
		Basic.IsUser = 1;
	}

	/** Starts the screen that intent names, as the app started it. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception {
		// The intent must name an explicit component, or getComponent() returns null. The cast to
		// T is unchecked, so a screen of the wrong type only fails where the caller assigns the
		// result.
		return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Worker user's sign-up for job in a state, signed in for days. */
	private JSONObject signup(String job, String user, int state, String days) throws Exception {
		// The row is appended to the stub's signups table with an empty SignTime. It is returned
		// so a test can read it later.
		JSONObject row = new JSONObject().put("JobId", job).put("UserId", user).put("BState", state).put("Sl", days)
				.put("SignTime", "").put("CreateTime", "2026-12-02T08:00:00");
		server.table("signups").put(row);
		return row;
	}

	/** n more workers, 工人0 to 工人(n-1), signed up for job in a state, after the seed's. */
	private void addWorkers(String job, int state, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			String id = String.valueOf(100 + i);
			// Each new user is a copy of user 2's row, re-parsed from its text so the seed row
			// keeps its fields, with the new id and name and an empty Logo.
			server.table("users").put(new JSONObject(server.find("users", "UserId", "2").toString())
					.put("UserId", id).put("TrueName", "工人" + i).put("Logo", ""));
			// With n = 44 this adds ids 100 to 143 named 工人0 to 工人43. With the seed's one signup
			// on job 4, that gives 45 rows, so pages of 20 fill 20, 40, then 45, and 工人43 lands at
			// index 44.
			signup(job, id, state, "0");
		}
	}

	private static PullToRefreshRelativeLayout pull(Activity a) {
		// The pull layout is only passed to the screens' refresh and load-more callbacks.
		return (PullToRefreshRelativeLayout) a.findViewById(R.id.mRefreshRelativeLayout);
	}

	/**
	 * Pulls the screen's list to refresh: the emptied list is told at once, and the rows reach
	 * the adapter on the main thread.
	 */
	private static void refreshesOnTheMainThread(PullToRefreshRelativeLayout.OnRefreshListener a, List<String> rows) {
		// The listener must be the screen activity itself.
		Activity screen = (Activity) a;
		View list = screen.findViewById(R.id.mRefreshListView);
		a.onRefresh(pull(screen));
		// Laying the list out right after onRefresh throws if the refresh changed the adapter's
		// data without notifying the list.
		layOut(list);
		// The handler's result is waited for without running it. This proves the rows were already
		// cleared, with 0 rows showing, before the background load posted back.
		assertEquals(0, rowsBeforeResult(screen, list));
		// Only now is the main looper run, so the posted rows reach the adapter on the main
		// thread.
		waitFor(() -> titles(list).equals(rows));
	}

	private JSONObject signupOf(String job, String user) {
		// Linear scan that returns the first signup matching both job and user. It returns null
		// when none matches, which is how a deleted signup is detected.
		for (int i = 0; i < server.table("signups").length(); i++) {
			JSONObject row = server.table("signups").optJSONObject(i);
			if (row.optString("JobId").equals(job) && row.optString("UserId").equals(user)) {
				return row;
			}
		}
		return null;
	}

	/** Runs the clock on until the screen's loading overlay is gone (its load has come back). */
	private static void loaded(Activity a) {
		waitFor(() -> {
			// Each try moves the main looper's clock 300 ms on, so the screens' delayed posts run.
			// The wait gives up after AppTestBase's ten-second limit.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			return a.findViewById(R.id.mPromptMessageLoadingRelativeLayout).getVisibility() == View.GONE;
		});
	}

	private static void rate(Activity a, int... stars) {
		int[] bars = { R.id.mRatingBar_01, R.id.mRatingBar_02, R.id.mRatingBar_03, R.id.mRatingBar_04 };
		// Stars are set on the bars in order, so at most four values may be given. Bars beyond the
		// given count keep whatever rating they had, and with no values only the add button is
		// pressed.
		for (int i = 0; i < stars.length; i++) {
			((RatingBar) a.findViewById(bars[i])).setRating(stars[i]);
		}
		a.findViewById(R.id.mAddButton).performClick();
	}

	@Test
	public void newSignupsApproveOneIgnoreAnother() throws Exception {
		// Adds user 2 (李四) as a second state-1 signup on job 4, beside the seed's user 1 (张三).
		signup("4", "2", 1, "0");
		CompanyWaitVerifyActivity jobs = start(CompanyWaitVerifyActivity.class, "IsVip", "1");
		loaded(jobs);
		assertEquals(List.of("展会礼仪"), titles(jobs));
		rows(jobs).get(0).findViewById(R.id.mListItemLinearLayout).performClick();
		NewsSignupActivity people = open(started(jobs));
		loaded(people);
		assertEquals(List.of("张三", "李四"), titles(people));
		assertEquals("兼职0次", text(rows(people).get(0), R.id.mCountTextView));
		assertEquals("13800000001", text(rows(people).get(0), R.id.mAddressTextView));

		rows(people).get(0).findViewById(R.id.mTalentInfoButton).performClick();
		// The info screen is started for a result, so it is taken from the for-result queue.
		// Feeding a result back later is what makes the list reload.
		Intent asked = shadowOf(people).getNextStartedActivityForResult().intent;
		assertEquals("1", asked.getStringExtra("UserId"));
		NewsSignupInfoActivity info = open(asked);
		info.findViewById(R.id.mAuditButton).performClick();
		waitFor(() -> prompt(info).equals("已录用"));
		finishes(info);
		// Approving moves the signup from state 1 to state 2, which drops 张三 from the new-signups
		// list.
		assertEquals(2, signupOf("4", "1").getInt("BState"));
		shadowOf(people).receiveResult(asked, 0, new Intent());
		loaded(people);
		assertEquals(List.of("李四"), titles(people));

		rows(people).get(0).findViewById(R.id.mTalentInfoButton).performClick();
		NewsSignupInfoActivity second = open(shadowOf(people).getNextStartedActivityForResult().intent);
		second.findViewById(R.id.mAuditNoButton).performClick();
		waitFor(() -> prompt(second).equals("已忽略"));
		// Ignoring deletes the signup row instead of changing its state. With both handled, job 4
		// no longer appears among jobs awaiting review.
		assertNull(signupOf("4", "2"));
		CompanyWaitVerifyActivity again = start(CompanyWaitVerifyActivity.class, "IsVip", "1");
		loaded(again);
		assertEquals(List.of(), titles(again));
	}

	@Test
	public void newSignupListsLoadOnTheMainThreadAndPageWhileALoadRuns() throws Exception {
		CompanyWaitVerifyActivity jobs = start(CompanyWaitVerifyActivity.class, "IsVip", "1");
		loaded(jobs);
		// The job list's own refresh must empty, lay out and refill on the main thread.
		refreshesOnTheMainThread(jobs, List.of("展会礼仪"));

		addWorkers("4", 1, 44);
		NewsSignupActivity people = start(NewsSignupActivity.class, "IsVip", "1", "id", "4");
		View list = people.findViewById(R.id.mRefreshListView);
		waitFor(() -> titles(list).size() == 20);
		// a refresh while the next page loads shows page 1 alone
		people.onLoadMore(pull(people));
		// While page 2 is still loading, the 20 rows of page 1 stay in the adapter until the
		// result is posted.
		assertEquals(20, rowsBeforeResult(people, list));
		// Refreshing after page 2's result was posted, but before it ran, must end with page 1's
		// 20 rows only.
		people.onRefresh(pull(people));
		waitFor(() -> titles(list).size() == 20 && titles(list).get(0).equals("张三"));
		// a second pull while a page loads skips no page
		people.onLoadMore(pull(people));
		// The second load-more comes while the first is running. The list then reaches 40 rather
		// than 60, so no page is skipped or repeated.
		people.onLoadMore(pull(people));
		waitFor(() -> titles(list).size() == 40);
		people.onLoadMore(pull(people));
		waitFor(() -> titles(list).size() == 45);
		assertEquals("工人43", titles(list).get(44));
	}

	@Test
	public void onlyVipCompaniesViewASignup() {
		// With IsVip "0" the info button only prompts, and no screen is started.
		NewsSignupActivity people = start(NewsSignupActivity.class, "IsVip", "0", "id", "4");
		loaded(people);
		rows(people).get(0).findViewById(R.id.mTalentInfoButton).performClick();
		assertEquals("只有VIP的企业会员才可以浏览！", prompt(people));
		assertNull(started(people));
	}

	@Test
	public void publishedJobSignsOneWorkerIn() throws Exception {
		// State 2 puts 张三's signup on job 4 into the hired list that BaoMinPersonActivity shows.
		signupOf("4", "1").put("BState", 2);
		MyReleaseActivity mine = start(MyReleaseActivity.class);
		loaded(mine);
		assertEquals(List.of("商场导购", "展会礼仪", "现结传单派发", "超市促销员"), titles(mine));
		rows(mine).get(1).findViewById(R.id.mListItemLinearLayout).performClick();
		MyReleaseInfoActivity job = open(started(mine));
		loaded(job);
		assertEquals("展会礼仪", text(job, R.id.mTitleTextView));
		assertEquals("已有1人申请", text(job, R.id.mCountTextView));
		assertEquals("200元/天", text(job, R.id.mUnitNameTextView));
		job.findViewById(R.id.mQDButton).performClick();
		BaoMinPersonActivity hired = open(started(job));
		ViewGroup people = (ViewGroup) hired.findViewById(R.id.mListLinearLayout);
		waitFor(() -> people.getChildCount() == 1);
		assertEquals("张三", text(people.getChildAt(0), R.id.mTitleTextView));

		people.getChildAt(0).findViewById(R.id.mTalentInfoButton).performClick();
		SignActivity sign = open(started(hired));
		assertEquals("天", text(sign, R.id.mUnitNameTextView));
		sign.findViewById(R.id.mBirthdayTextView).performClick();
		Intent asked = shadowOf(sign).getNextStartedActivityForResult().intent;
		assertEquals(SelectCalendarActivity.class.getName(), asked.getComponent().getClassName());
		// The calendar's pick is fed back with result code 4 and a date extra, which the sign
		// screen shows in its date field.
		shadowOf(sign).receiveResult(asked, 4, new Intent().putExtra("date", "2026-12-20"));
		assertEquals("2026-12-20", text(sign, R.id.mBirthdayTextView));
		((EditText) sign.findViewById(R.id.mSignEditText)).setText("2");
		sign.findViewById(R.id.mSignButton).performClick();
		waitFor(() -> prompt(sign).equals("签到成功"));
		finishes(sign);
		JSONObject row = signupOf("4", "1");
		// Signing in moves the signup to state 3 and stores the count and date. The company's
		// WaitMoney of 400 matches 2 days at the job's shown 200元/天.
		assertEquals(3, row.getInt("BState"));
		assertEquals("2", row.getString("Sl"));
		assertEquals("2026-12-20", row.getString("SignTime"));
		assertEquals("400", server.find("users", "UserId", "11").getString("WaitMoney"));
	}

	@Test
	public void publishedJobListsLoadOnTheMainThreadAndPageWhileALoadRuns() throws Exception {
		MyReleaseActivity mine = start(MyReleaseActivity.class);
		loaded(mine);
		refreshesOnTheMainThread(mine, List.of("商场导购", "展会礼仪", "现结传单派发", "超市促销员"));

		// confirm pressed before the job's detail has come back does nothing
		try (ServerSocket silent = new ServerSocket(0)) {
			// The socket is bound but never accepts, so the detail request gets no reply while
			// confirm is pressed. Closing the socket and restoring Basic.Server lets the rest of
			// the test reach the stub again.
			Basic.Server = "http://127.0.0.1:" + silent.getLocalPort();
			MyReleaseInfoActivity job = start(MyReleaseInfoActivity.class, "id", "4");
			job.findViewById(R.id.mQDButton).performClick();
			assertNull(started(job));
		}
		Basic.Server = server.url();

		// a refresh while the next page loads shows page 1 alone; no page is skipped
		signupOf("4", "1").put("BState", 2);
		// These 44 hired workers, plus the seed's 张三 in state 2, make 45 rows for the paging
		// checks below.
		addWorkers("4", 2, 44);
		BaoMinPersonActivity hired = start(BaoMinPersonActivity.class, "id", "4", "UnitName", "天");
		ViewGroup people = (ViewGroup) hired.findViewById(R.id.mListLinearLayout);
		waitFor(() -> people.getChildCount() == 20);
		loaded(hired);
		hired.onLoadMore(pull(hired));
		// Page 2's result is posted but not run before the refresh. The refresh must then discard
		// it and leave exactly page 1.
		resultPosted(hired);
		hired.onRefresh(pull(hired));
		loaded(hired);
		assertEquals(20, people.getChildCount());
		assertEquals("张三", text(people.getChildAt(0), R.id.mTitleTextView));
		hired.onLoadMore(pull(hired));
		hired.onLoadMore(pull(hired));
		waitFor(() -> people.getChildCount() == 40);
		hired.onLoadMore(pull(hired));
		waitFor(() -> people.getChildCount() == 45);
		assertEquals("工人43", text(people.getChildAt(44), R.id.mTitleTextView));
	}

	@Test
	public void signsCheckedWorkersInNeedingOneCheckedADateAndACount() throws Exception {
		signupOf("4", "1").put("BState", 2);
		signup("4", "2", 2, "0");
		BaoMinPersonActivity hired = start(BaoMinPersonActivity.class, "id", "4", "UnitName", "天");
		ViewGroup people = (ViewGroup) hired.findViewById(R.id.mListLinearLayout);
		waitFor(() -> people.getChildCount() == 2);
		loaded(hired);
		// Pressing sign with nothing checked only prompts and starts nothing.
		hired.findViewById(R.id.mSignAllTextView).performClick();
		assertEquals("请至少选择一条人员信息", prompt(hired));
		assertNull(started(hired));
		hired.findViewById(R.id.mAllCheckBox).performClick();
		hired.findViewById(R.id.mSignAllTextView).performClick();
		Intent intent = started(hired);
		// The ids of the checked workers are joined with a comma after each one, including the
		// last.
		assertEquals("1,2,", intent.getStringExtra("UserId"));

		SignActivity sign = open(intent);
		sign.findViewById(R.id.mSignButton).performClick();
		// The count is checked before the date, so an empty count prompts first. A count with an
		// empty date then prompts for the date.
		assertEquals("您还没有输入签到数值哦!", prompt(sign));
		sign.findViewById(R.id.mBirthdayTextView).performClick();
		Intent asked = shadowOf(sign).getNextStartedActivityForResult().intent;
		shadowOf(sign).receiveResult(asked, 4, new Intent().putExtra("date", ""));
		((EditText) sign.findViewById(R.id.mSignEditText)).setText("1");
		sign.findViewById(R.id.mSignButton).performClick();
		assertEquals("请选择签到日期!", prompt(sign));
		sign.findViewById(R.id.mBirthdayTextView).performClick();
		asked = shadowOf(sign).getNextStartedActivityForResult().intent;
		shadowOf(sign).receiveResult(asked, 4, new Intent().putExtra("date", "2026-12-21"));
		sign.findViewById(R.id.mSignButton).performClick();
		waitFor(() -> prompt(sign).equals("签到成功"));
		assertEquals(3, signupOf("4", "1").getInt("BState"));
		assertEquals(3, signupOf("4", "2").getInt("BState"));
		assertEquals("2026-12-21", signupOf("4", "2").getString("SignTime"));
	}

	@Test
	public void wagesPayOneThenAll() throws Exception {
		// 张三 is signed in for 2 days and 李四 for 1. The company starts with 600 waiting to be paid.
		signupOf("4", "1").put("BState", 3).put("Sl", "2");
		signup("4", "2", 3, "1");
		server.find("users", "UserId", "11").put("WaitMoney", "600");
		WaitSalaryActivity jobs = start(WaitSalaryActivity.class);
		loaded(jobs);
		assertEquals(List.of("展会礼仪"), titles(jobs));
		rows(jobs).get(0).findViewById(R.id.mListItemLinearLayout).performClick();
		Intent asked = shadowOf(jobs).getNextStartedActivityForResult().intent;
		PayActivity pay = open(asked);
		loaded(pay);
		assertEquals(List.of("张三", "李四"), titles(pay));

		rows(pay).get(0).findViewById(R.id.mTalentInfoButton).performClick();
		// Paying one worker prompts success, moves that signup to state 4, and the row leaves the
		// list only after a delayed reload.
		waitFor(() -> text(pay, R.id.mPromptMessageTextView).equals("发薪成功!"));
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			return titles(pay).equals(List.of("李四"));
		});
		JSONObject worker = server.find("users", "UserId", "1");
		assertEquals("700", worker.getString("SalaryCount"));
		assertEquals("600", worker.getString("ApplyCount"));
		assertEquals(4, signupOf("4", "1").getInt("BState"));

		pay.findViewById(R.id.mSaveImageView).performClick();
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			return titles(pay).isEmpty();
		});
		// Paying the rest clears 李四 too. The company ends with 600 paid and 0 waiting.
		assertEquals("200", server.find("users", "UserId", "2").getString("SalaryCount"));
		JSONObject company = server.find("users", "UserId", "11");
		assertEquals("600", company.getString("AlreadyMoney"));
		assertEquals("0", company.getString("WaitMoney"));
		// Handing a result back to the wage job list makes it reload, and it is now empty.
		shadowOf(jobs).receiveResult(asked, 0, null);
		loaded(jobs);
		assertEquals(List.of(), titles(jobs));
	}

	@Test
	public void rateAPaidWorker() throws Exception {
		// State 4, paid, puts 张三 among workers awaiting the company's rating.
		signupOf("4", "1").put("BState", 4).put("Sl", "2");
		MyWaitEvaluationForCompanyActivity jobs = start(MyWaitEvaluationForCompanyActivity.class);
		loaded(jobs);
		assertEquals(List.of("展会礼仪"), titles(jobs));
		rows(jobs).get(0).findViewById(R.id.mListItemLinearLayout).performClick();
		EvaluationForCompanyActivity people = open(started(jobs));
		loaded(people);
		assertEquals(List.of("张三"), titles(people));
		assertEquals("兼职1次", text(rows(people).get(0), R.id.mCountTextView));
		rows(people).get(0).findViewById(R.id.mTalentInfoButton).performClick();
		Intent asked = shadowOf(people).getNextStartedActivityForResult().intent;
		EvaluationCompanyActivity rating = open(asked);
		((EditText) rating.findViewById(R.id.mReamrkEditText)).setText("很勤快");
		rate(rating, 5, 4, 3, 2);
		finishes(rating);
		assertEquals("评价成功", text(rating, R.id.mPromptMessageTextView));
		JSONObject comment = server.table("comments").getJSONObject(0);
		assertEquals("2", comment.getString("TypeId"));
		assertEquals("1", comment.getString("UserId"));
		assertEquals("11", comment.getString("CompanyId"));
		assertEquals("很勤快", comment.getString("Content"));
		// GZTD and SFSS hold the first two bars' stars, 5 and 4. TypeId "2" marks a company's
		// rating of a worker.
		assertEquals("5", comment.getString("GZTD"));
		assertEquals("4", comment.getString("SFSS"));
		// Handing back the rating screen's result reloads the people list, and job 4 leaves the
		// pending list.
		shadowOf(people).receiveResult(asked, 0, null);
		loaded(people);
		assertEquals(List.of(), titles(people));
		MyWaitEvaluationForCompanyActivity again = start(MyWaitEvaluationForCompanyActivity.class);
		loaded(again);
		assertEquals(List.of(), titles(again));
	}

	@Test
	public void listsLoadOnTheMainThreadAndRefreshWhilePaying() throws Exception {
		signupOf("4", "1").put("BState", 3).put("Sl", "2");
		signup("4", "2", 3, "1");
		WaitSalaryActivity jobs = start(WaitSalaryActivity.class);
		loaded(jobs);
		refreshesOnTheMainThread(jobs, List.of("展会礼仪"));
		PayActivity pay = start(PayActivity.class, "id", "4");
		loaded(pay);
		refreshesOnTheMainThread(pay, List.of("张三", "李四"));

		// a refresh while a pay request runs (this one fails: 张三 was paid meanwhile) reloads
		signupOf("4", "1").put("BState", 4);
		rows(pay).get(0).findViewById(R.id.mTalentInfoButton).performClick();
		pay.onRefresh(pull(pay));
		waitFor(() -> titles(pay).equals(List.of("李四")));
		assertEquals("该人员不在待发薪名单中", prompt(pay));
	}

	@Test
	public void listsLoadOnTheMainThreadAndAFailedRatingIsShown() throws Exception {
		signupOf("4", "1").put("BState", 4).put("Sl", "2");
		MyWaitEvaluationForCompanyActivity jobs = start(MyWaitEvaluationForCompanyActivity.class);
		loaded(jobs);
		refreshesOnTheMainThread(jobs, List.of("展会礼仪"));
		EvaluationForCompanyActivity people = start(EvaluationForCompanyActivity.class, "id", "4");
		loaded(people);
		refreshesOnTheMainThread(people, List.of("张三"));

		EvaluationCompanyActivity rating = start(EvaluationCompanyActivity.class, "JobId", "4", "UserId", "1");
		// The server is re-pointed only after the screen has started, so only the rating request
		// fails and reports the network error.
		Basic.Server = "http://127.0.0.1:1";
		rate(rating, 5, 4, 3, 2);
		waitFor(() -> prompt(rating).equals("网络连接失败,请稍后再试"));
	}

	@Test
	public void allFourRatingsAreRequired() {
		EvaluationCompanyActivity rating = start(EvaluationCompanyActivity.class, "JobId", "4", "UserId", "1");
		// Each missing rating has its own prompt. With 0 to 3 bars set, the prompt is str_18 to
		// str_21 in turn, and no comment is stored.
		rate(rating);
		assertEquals(rating.getString(R.string.str_18), prompt(rating));
		rate(rating, 1);
		assertEquals(rating.getString(R.string.str_19), prompt(rating));
		rate(rating, 1, 1);
		assertEquals(rating.getString(R.string.str_20), prompt(rating));
		rate(rating, 1, 1, 1);
		assertEquals(rating.getString(R.string.str_21), prompt(rating));
		assertEquals(0, server.table("comments").length());
	}

	@Test
	public void talentPoolListsWorkersAndOpensTheirPage() throws Exception {
		TalentActivity talent = start(TalentActivity.class);
		loaded(talent);
		// The third worker's row has an empty name, and it is still listed.
		assertEquals(List.of("张三", "李四", ""), titles(talent));
		assertEquals("26岁", text(rows(talent).get(1), R.id.mAgeTextView));
		rows(talent).get(1).findViewById(R.id.mTalentInfoButton).performClick();
		Intent web = started(talent);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("人才资料", web.getStringExtra("title"));
		// The worker's page is built from the server address, the Talents.aspx path and the row's
		// UserId.
		assertEquals(server.url() + "/data/web/Talents.aspx?UserId=2", web.getStringExtra("url"));
	}

	@Test
	public void talentListLoadsOnTheMainThread() {
		TalentActivity talent = start(TalentActivity.class);
		loaded(talent);
		refreshesOnTheMainThread(talent, List.of("张三", "李四", ""));
	}

	@Test
	public void incomeShowsPaidAndUnpaidTotals() throws Exception {
		server.find("users", "UserId", "11").put("AlreadyMoney", "600").put("WaitMoney", "250");
		MyIncomeActivity income = start(MyIncomeActivity.class);
		// The totals arrive from a background load, so the test waits until the first field is
		// filled before checking both.
		waitFor(() -> text(income, R.id.mTextView_01).length() > 0);
		assertEquals("600元", text(income, R.id.mTextView_01));
		assertEquals("250元", text(income, R.id.mTextView_02));
	}
}
