/*
 * Robolectric tests drive the job search screens end to end: each builds or starts an activity,
 * waits with waitFor for its asynchronous load, then clicks views and checks rows, texts and
 * started intents. Jobs, signups and collections are seeded or inspected through the inherited
 * server tables. The helpers loaded and pick wrap an action in a wait for the list adapter's next
 * data-change notice, so no assertion reads rows left over from before a reload.
 * pagesAndPicksWhileALoadRuns is shared by the filtered list and the search tab to check paging
 * and filtering while a load is still in flight. Most tests set the static Basic.AreaID first so
 * the screens start in a known city.
 */
package com.quaranix.android.online.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaranix.android.online.data.Basic;
import com.quaranix.android.widget.PullToRefreshListView;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** City, filtered lists, search tab, nearby, job detail, share, call, favourite, web page. */
public class SearchJobsTest extends AppTestBase {

	/**
	 * Runs the action and waits until the list's adapter is told of new data, after any notice
	 * the action itself gave (a filter that empties the list at once).
	 */
	private static void loaded(View list, Runnable action) {
		// A one-slot array lets the anonymous observer count notices while the local stays
		// effectively final.
		int[] changes = { 0 };
		DataSetObserver o = new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		};
		((ListView) list).getAdapter().registerDataSetObserver(o);
		action.run();
		// Example: a filter click that clears the list gives one notice at once, so atOnce is 1
		// and the wait holds until the load's result brings the count to 2.
		int atOnce = changes[0];
		waitFor(() -> changes[0] > atOnce);
		((ListView) list).getAdapter().unregisterDataSetObserver(o);
	}

	/** Opens a filter panel by its header and picks the option with that label. */
	private static void pick(View root, int header, int items, String label) {
		// The panel is checked before and after the pick, so a header that fails to open it, or a
		// choice that leaves it open, fails here.
		View panel = root.findViewById(R.id.mSearchQueryRelativeLayout);
		root.findViewById(header).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		ViewGroup options = (ViewGroup) root.findViewById(items);
		// Options are matched by the text of each row's mTextView, not by position, so reordered
		// options still resolve.
		for (int i = 0; i < options.getChildCount(); i++) {
			TextView option = (TextView) options.getChildAt(i).findViewById(R.id.mTextView);
			if (option.getText().toString().equals(label)) {
				// The click runs inside loaded so pick returns only after the filtered rows have
				// reached the adapter.
				loaded(root.findViewById(R.id.mRefreshListView), () -> option.performClick());
				assertEquals(View.GONE, panel.getVisibility());
				return;
			}
		}
		// A label with no matching option fails the test instead of passing silently.
		throw new AssertionError("no option " + label);
	}

	/**
	 * Each copy is parsed from the template's string form, so puts on the copy leave the stored
	 * job unchanged. Ids start at 100, titles gain the index, and the UpdateTime seconds run from
	 * 10 upward, so a later copy is newer.
	 */
	private void addJobs(String fromId, int n, String title) throws Exception {
		for (int i = 0; i < n; i++) {
			JSONObject job = new JSONObject(server.find("jobs", "Id", fromId).toString());
			job.put("Id", String.valueOf(100 + i)).put("Title", title + i).put("UpdateTime", "2026-11-01T00:00:" + (10 + i));
			server.table("jobs").put(job);
		}
	}

	/**
	 * AreaID is set before the broadcast, so any receiver that reads it already sees the new city.
	 */
	private static void cityChange(Context c, String id, String name) {
		// as AreaActivity does
		Basic.AreaID = id;
		c.sendBroadcast(new Intent("action.refresh").putExtra("AreaID", id).putExtra("AreaName", name));
	}

	private static MessageInfoActivity detail(String id) {
		MessageInfoActivity a = start(MessageInfoActivity.class, "id", id);
		// A non-empty title is the sign that the job detail has loaded.
		waitFor(() -> text(a, R.id.mTitleTextView).length() > 0);
		return a;
	}

	@Test
	public void cityPickedOnAreaScreenReloadsHome() {
		MainFragmentTabActivity home = Robolectric.buildActivity(MainFragmentTabActivity.class).setup().get();
		ViewGroup homeRows = (ViewGroup) home.findViewById(R.id.mListLinearLayout);
		// Home must show its rows before the area screen opens; the intent home started is then
		// used to build that screen.
		waitFor(() -> homeRows.getChildCount() > 0);
		home.findViewById(R.id.mAreaTextView).performClick();
		AreaActivity area = Robolectric.buildActivity(AreaActivity.class, started(home)).setup().get();
		View list = area.findViewById(R.id.mRefreshListView);
		waitFor(() -> ((ListView) list).getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("深圳", "广州"), texts(list, R.id.mTextView));

		((ListView) list).getAdapter().getView(1, null, (ListView) list).findViewById(R.id.mTextView).performClick();
		assertEquals("1002", Basic.AreaID);
		assertTrue(area.isFinishing());
		// Home reloads for the picked city and keeps only that city's single job.
		waitFor(() -> text(home, R.id.mAreaTextView).equals("广州") && homeRows.getChildCount() == 1);
		assertEquals("数学家教", text(homeRows.getChildAt(0), R.id.mTitleTextView));
		android.content.SharedPreferences prefs = home.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
		assertEquals("1002 广州", prefs.getString("AREAID", "") + " " + prefs.getString("AREANAME", ""));
	}

	@Test
	public void areaRowsReachTheListOnTheMainThread() {
		// Only create runs. rowsBeforeResult must report 0, showing that the loaded cities reach
		// the adapter only through the main thread, after which the wait sees both.
		AreaActivity area = Robolectric.buildActivity(AreaActivity.class).create().get();
		View list = area.findViewById(R.id.mRefreshListView);
		assertEquals(0, rowsBeforeResult(area, list));
		waitFor(() -> ((ListView) list).getAdapter().getCount() == 2);
	}

	@Test
	public void filteredListPanelsLoadMoreAndCityChange() throws Exception {
		// 20 copies of job 1 plus job 99, a VIP copy of job 5, which is later the only row left
		// once the city changes to 1002.
		addJobs("1", 20, "推荐");
		JSONObject gz = new JSONObject(server.find("jobs", "Id", "5").toString());
		server.table("jobs").put(gz.put("Id", "99").put("Title", "广州推荐").put("ISVIP", "1"));
		Basic.AreaID = "1001";
		// as the home shortcut 推荐兼职 opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndexSearchActivity.class)
				.putExtra("title", "推荐兼职").putExtra("ClassId", "").putExtra("ISVIP", "1");
		IndexSearchActivity a = Robolectric.buildActivity(IndexSearchActivity.class, intent).setup().get();
		View root = a.getWindow().getDecorView();
		View list = a.findViewById(R.id.mRefreshListView);
		waitFor(() -> ((ViewGroup) a.findViewById(R.id.mAreaItemLinearLayout)).getChildCount() > 0);
		assertEquals("推荐兼职", text(a, R.id.mTitleTextView));
		// A page holds 20 rows; the 21st matching job appears only after load-more.
		assertEquals(20, titles(list).size());
		assertEquals(Arrays.asList("展会礼仪", "超市促销员"), titles(list).subList(0, 2));

		pick(root, R.id.mSexLinearLayout, R.id.mSexItemLinearLayout, "男");
		assertEquals("男", text(a, R.id.mSexTextView));
		assertEquals("超市促销员", titles(list).get(0));
		pick(root, R.id.mTypeLinearLayout, R.id.mTypeItemLinearLayout, "家教");
		// A filter with no match empties the list; pick still returns, because the reply brings a
		// notice.
		assertEquals(0, titles(list).size());
		pick(root, R.id.mTypeLinearLayout, R.id.mTypeItemLinearLayout, "所有类别");
		pick(root, R.id.mAreaLinearLayout, R.id.mAreaItemLinearLayout, "南山区");
		assertEquals(0, titles(list).size());
		pick(root, R.id.mAreaLinearLayout, R.id.mAreaItemLinearLayout, "福田区");
		assertEquals(20, titles(list).size());

		PullToRefreshRelativeLayout pull = (PullToRefreshRelativeLayout) a.findViewById(R.id.mRefreshRelativeLayout);
		loaded(list, () -> a.onLoadMore(pull));
		assertEquals(21, titles(list).size());
		// 推荐0 has the smallest UpdateTime of the copies, so it ends up last on page 2.
		assertEquals("推荐0", titles(list).get(20));

		// a new city: its page 1, with the district filter dropped and its districts offered
		loaded(list, () -> cityChange(a, "1002", "广州"));
		assertEquals(Arrays.asList("广州推荐"), titles(list));
		assertEquals(Arrays.asList("区域不限", "天河区", "越秀区"), shownTexts(a.findViewById(R.id.mAreaItemLinearLayout)));
	}

	@Test
	public void rowsPagesAndSearchesWhileALoadRuns() throws Exception {
		// Together with the city's own jobs, the helper expects 49 rows: two full pages and 9
		// more.
		addJobs("1", 45, "推荐");
		Basic.AreaID = "1001";
		IndexSearchActivity a = start(IndexSearchActivity.class, "title", "兼职", "ClassId", "", "ISVIP", "");
		pagesAndPicksWhileALoadRuns(a, a.getWindow().getDecorView(), R.id.mSexLinearLayout, R.id.mSexItemLinearLayout, "男", "现结传单派发");
	}

	/**
	 * Pages on while a page loads, then picks a filter while a refresh loads, in a city of 49
	 * jobs: the rows reach the list on the main thread, no page is skipped, the emptied list is
	 * told at once, and the filter's page 1 shows, with load-more on again.
	 */
	private static void pagesAndPicksWhileALoadRuns(Object screen, View root, int header, int items, String label, String first) {
		// The screen is used through the refresh listener, which both callers implement.
		PullToRefreshRelativeLayout.OnRefreshListener a = (PullToRefreshRelativeLayout.OnRefreshListener) screen;
		View list = root.findViewById(R.id.mRefreshListView);
		PullToRefreshListView pullable = (PullToRefreshListView) list;
		PullToRefreshRelativeLayout pull = (PullToRefreshRelativeLayout) root.findViewById(R.id.mRefreshRelativeLayout);
		waitFor(() -> titles(list).size() == 20);
		// The second call lands while the first page is still loading. The list must still hold 20
		// rows until the result reaches the main thread, then 40, and the third call brings the
		// last 9 (20 + 20 + 9 = 49).
		a.onLoadMore(pull);
		a.onLoadMore(pull);
		assertEquals(20, rowsBeforeResult(screen, list));
		waitFor(() -> titles(list).size() == 40);
		a.onLoadMore(pull);
		waitFor(() -> titles(list).size() == 49);
		// Once the final, partial page has come, load-more is switched off.
		assertTrue(!pullable.isLoadMore);

		// The filter is picked while the refresh is still in flight; the list must end on that
		// filter's page 1, with load-more on again.
		a.onRefresh(pull);
		layOut(list);
		pick(root, header, items, label);
		waitFor(() -> titles(list).size() == 20 && titles(list).get(0).equals(first));
		assertTrue(pullable.isLoadMore);
	}

	/** The launcher's 搜索 tab, opened once home has loaded its city. */
	private static SearchActivity searchTab() {
		MainFragmentTabActivity a = Robolectric.buildActivity(MainFragmentTabActivity.class).setup().get();
		// The tab is switched only after home has set the city, so the search fragment starts in
		// city 1001.
		waitFor(() -> Basic.AreaID.equals("1001"));
		((FragmentTabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Idling the main looper lets the tab switch commit its fragment before the lookup by tag.
		shadowOf(Looper.getMainLooper()).idle();
		return (SearchActivity) a.getSupportFragmentManager().findFragmentByTag("搜索");
	}

	@Test
	public void searchTabFiltersRefreshesAndLoadsMore() throws Exception {
		// 20 家教 copies of job 2, so the 家教 type has 21 matches: a full page and one more.
		addJobs("2", 20, "家教");
		SearchActivity search = searchTab();
		View root = search.getView();
		View list = root.findViewById(R.id.mRefreshListView);
		waitFor(() -> ((ViewGroup) root.findViewById(R.id.mTypeItemLinearLayout)).getChildCount() > 0);
		assertEquals(20, titles(list).size());
		assertEquals("展会礼仪", titles(list).get(0));

		pick(root, R.id.mTypeLinearLayout, R.id.mTypeItemLinearLayout, "家教");
		assertEquals("周末家教", titles(list).get(0));
		PullToRefreshRelativeLayout pull = (PullToRefreshRelativeLayout) root.findViewById(R.id.mRefreshRelativeLayout);
		loaded(list, () -> search.onLoadMore(pull));
		assertEquals(21, titles(list).size());

		JSONObject job = new JSONObject(server.find("jobs", "Id", "2").toString());
		// Job 98 gets the latest UpdateTime, so a refresh must bring it to the top of page 1.
		server.table("jobs").put(job.put("Id", "98").put("Title", "新家教").put("UpdateTime", "2026-12-31T00:00:00"));
		loaded(list, () -> search.onRefresh(pull));
		assertEquals(20, titles(list).size());
		assertEquals("新家教", titles(list).get(0));
		loaded(list, () -> search.onLoadMore(pull));
		// 22 = job 2, its 20 copies and job 98, all 家教 in city 1001.
		assertEquals(22, titles(list).size());

		// a city change after load-more shows the new city's first page
		loaded(list, () -> cityChange(search.getActivity(), "1002", "广州"));
		assertEquals(Arrays.asList("数学家教"), titles(list));
		// the home tab heard the city change too: its load ends here, not in the next test
		android.content.SharedPreferences prefs = search.getActivity().getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
		// Waiting for home's saved city lets that tab's own reload finish inside this test.
		waitFor(() -> prefs.getString("AREAID", "").equals("1002"));
	}

	@Test
	public void searchTabRowsPagesAndSearchesWhileALoadRuns() throws Exception {
		addJobs("2", 45, "家教");
		SearchActivity search = searchTab();
		View root = search.getView();
		View list = root.findViewById(R.id.mRefreshListView);
		pagesAndPicksWhileALoadRuns(search, root, R.id.mTypeLinearLayout, R.id.mTypeItemLinearLayout, "家教", "周末家教");

		// a city change replaces the rows on the main thread
		cityChangeNow(search, search.getActivity(), "1002", "广州");
		// Right after the city change the old 20 rows stay; the new city's rows arrive only
		// through the main thread.
		assertEquals(20, rowsBeforeResult(search, list));
		waitFor(() -> titles(list).equals(Arrays.asList("数学家教")));
	}

	@Test
	public void nearbyListsJobsByDistanceFromDeviceLocation() {
		// The last known GPS fix is handed to the shadow location manager before the screen is
		// built.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// the screen takes off Baidu's offset: the search point is job 1's place
		fix.setLatitude(22.543 + 0.003280);
		fix.setLongitude(114.057 + 0.011850);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Basic.AreaID = "1001";

		NearbyActivity a = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		View list = a.findViewById(R.id.mRefreshListView);
		waitFor(() -> ((ViewGroup) a.findViewById(R.id.mTypeItemLinearLayout)).getChildCount() > 0);
		// Rows come nearest first, and each row's time field starts with its distance in km.
		assertEquals(Arrays.asList("超市促销员", "现结传单派发", "展会礼仪", "周末家教"), titles(list));
		List<String> when = texts(list, R.id.mTimeTextView);
		assertTrue(when.get(0), when.get(0).startsWith("0.0km"));
		assertTrue(when.get(1), when.get(1).startsWith("4.5km"));

		pick(a.getWindow().getDecorView(), R.id.mTypeLinearLayout, R.id.mTypeItemLinearLayout, "家教");
		// The type filter keeps only the 家教 job, still with its distance shown.
		assertEquals(Arrays.asList("周末家教"), titles(list));
		assertTrue(texts(list, R.id.mTimeTextView).get(0).startsWith("13.1km"));
	}

	@Test
	public void nearbyWaitsForARealFixAndLoadsOnTheMainThread() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// An empty Location has zero latitude and longitude; the screen must not search on it.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
		Basic.AreaID = "1001";

		// a zero fix starts no search and asks for another
		ActivityController<NearbyActivity> c = Robolectric.buildActivity(NearbyActivity.class).create();
		NearbyActivity a = c.get();
		// Five posted main-looper tasks run one at a time, without moving the lifecycle past
		// create.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// With no usable fix, the location client must still be running to wait for another.
		assertTrue(a.locationClient.isStarted());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.543 + 0.003280);
		fix.setLongitude(114.057 + 0.011850);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The lifecycle goes on only once the real fix is set, so the first search uses that fix.
		c.start().postCreate(null).resume().visible();
		View list = a.findViewById(R.id.mRefreshListView);
		waitFor(() -> titles(list).size() == 4);
		assertTrue(texts(list, R.id.mTimeTextView).get(0).startsWith("0.0km"));

		// a refresh's rows reach the adapter on the main thread
		PullToRefreshRelativeLayout pull = (PullToRefreshRelativeLayout) a.findViewById(R.id.mRefreshRelativeLayout);
		a.onRefresh(pull);
		// Right after onRefresh the adapter holds no rows until the result is handed to the main
		// thread.
		assertEquals(0, rowsBeforeResult(a, list));
		waitFor(() -> titles(list).size() == 4);

		// a filter picked while a refresh loads shows its own rows; the emptied list is told at once
		a.onRefresh(pull);
		layOut(list);
		pick(a.getWindow().getDecorView(), R.id.mTypeLinearLayout, R.id.mTypeItemLinearLayout, "家教");
		waitFor(() -> titles(list).equals(Arrays.asList("周末家教")));
	}

	@Test
	public void detailShowsJobAndWorkerSignsUp() throws Exception {
		// A worker account (last argument 0) that has not yet signed up for job 1.
		logIn("2", "李四", 0);
		MessageInfoActivity a = detail("1");
		assertEquals("超市促销员", text(a, R.id.mTitleTextView));
		assertEquals("已有0人报名", text(a, R.id.mCountTextView));
		assertEquals("120元/天", text(a, R.id.mUnitNameTextView));
		assertEquals("发布时间:2026-12-02", text(a, R.id.mCreatedtTextView));
		assertEquals("结算类型：日结", text(a, R.id.mSCTextView));
		assertEquals(server.url() + "/data/web/JobInfoDetail.aspx?JobId=1",
				shadowOf((WebView) a.findViewById(R.id.mWebView)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.mBMButton).getVisibility());

		a.findViewById(R.id.mBMButton).performClick();
		waitFor(() -> text(a, R.id.mErrorMsgTextView).equals("报名成功"));
		// The count rises at once and the server holds the new signup row with BState 1.
		assertEquals("已有1人报名", text(a, R.id.mCountTextView));
		JSONObject signup = server.table("signups").getJSONObject(server.table("signups").length() - 1);
		assertEquals("1 2 1", signup.getString("JobId") + " " + signup.getString("UserId") + " " + signup.getInt("BState"));
	}

	@Test
	public void signUpNeedsLoginWorkerRealNameAndOnlyOnce() {
		MessageInfoActivity a = detail("4");
		View overlay = a.findViewById(R.id.mLoginRelativeLayout);
		a.findViewById(R.id.mBMButton).performClick();
		// Signed out, the click shows the login overlay instead of sending anything.
		assertEquals(View.VISIBLE, overlay.getVisibility());
		a.findViewById(R.id.mLoginTextView).performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		// The login link hides the overlay and opens LoginActivity for a result.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

		logIn("11", "王经理", 1);
		a.findViewById(R.id.mBMButton).performClick();
		// An account logged in with 1 as the last argument is refused.
		assertEquals("您是企业账号,不可以参加报名", text(a, R.id.mErrorMsgTextView));

		logIn("3", "", 0);
		a.findViewById(R.id.mBMButton).performClick();
		// A worker with no real name is sent to the resume screen, and no signup is stored.
		assertEquals(MyResumeActivity.class.getName(), started(a).getComponent().getClassName());
		assertEquals(1, server.table("signups").length());

		logIn("1", "张三", 0);
		a.findViewById(R.id.mBMButton).performClick();
		// The seeded signup for this user and job makes the server answer that they have already
		// signed up, leaving count and table unchanged.
		waitFor(() -> text(a, R.id.mErrorMsgTextView).equals("您已经报过名了"));
		assertEquals("已有1人报名", text(a, R.id.mCountTextView));
		assertEquals(1, server.table("signups").length());
	}

	@Test
	public void shareHandsTitleAndLinkToChooser() {
		MessageInfoActivity a = detail("1");
		a.findViewById(R.id.mCompanyRemarkTextView).performClick();
		// The share view starts a chooser wrapping an ACTION_SEND with the job title as subject
		// and the job link at the end of the text.
		Intent chooser = started(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("超市促销员", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("jobshow.asp?Id=1"));
	}

	@Test
	public void callDialsJobPhone() {
		MessageInfoActivity a = detail("2");
		a.findViewById(R.id.mCallPhoneLinearLayout).performClick();
		Intent call = started(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call view dials the job's phone number directly with ACTION_CALL.
		assertEquals("tel:13900000012", call.getDataString());
	}

	private static int scIcon(Activity a) {
		// The shadow reports which drawable resource the left compound drawable was made from,
		// which tells the favourite icon apart.
		return shadowOf(((TextView) a.findViewById(R.id.mSCTextView)).getCompoundDrawables()[0]).getCreatedFromResId();
	}

	private boolean collected() {
		// Matches the serialized collections table as text, so the check depends on the key order
		// and spacing of toString.
		return server.table("collections").toString().contains("{\"UserId\":\"1\",\"JobId\":\"2\"}");
	}

	@Test
	public void favouriteAndUnfavourite() {
		logIn("1", "张三", 0);
		WaitSalaryInfoActivity a = start(WaitSalaryInfoActivity.class, "id", "2");
		// User 1 starts with job 2 already favourited, shown by the scok icon.
		waitFor(() -> text(a, R.id.mTitleTextView).equals("周末家教") && scIcon(a) == R.drawable.scok);
		assertEquals("已有0人收藏", text(a, R.id.mCountTextView));

		a.findViewById(R.id.mSCTextView).performClick();
		// The first click removes the favourite: the prompt shows, the icon turns to sc, and the
		// pair leaves the server table.
		waitFor(() -> text(a, R.id.mPromptMessageTextView).equals("已取消收藏"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.mPromptMessageTextView).getVisibility());
		assertEquals(R.drawable.sc, scIcon(a));
		assertTrue(!collected());

		a.findViewById(R.id.mSCTextView).performClick();
		// A second click adds it back.
		waitFor(() -> text(a, R.id.mPromptMessageTextView).equals("收藏成功"));
		assertEquals(R.drawable.scok, scIcon(a));
		assertTrue(collected());
	}

	@Test
	public void favouriteAsksToLogInThenShowsState() {
		WaitSalaryInfoActivity a = start(WaitSalaryInfoActivity.class, "id", "2");
		waitFor(() -> text(a, R.id.mTitleTextView).equals("周末家教"));
		a.findViewById(R.id.mSCTextView).performClick();
		// Signed out, the favourite click shows the login overlay and the icon stays sc.
		assertEquals(View.VISIBLE, a.findViewById(R.id.mLoginRelativeLayout).getVisibility());
		a.findViewById(R.id.mLoginTextView).performClick();
		Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(R.drawable.sc, scIcon(a));

		logIn("1", "张三", 0);
		// Delivering RESULT_OK from the login screen makes the screen load the favourite state and
		// show scok.
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, new Intent());
		waitFor(() -> scIcon(a) == R.drawable.scok);
	}

	@Test
	public void webPageShowsTitleLoadsUrlAndBackCloses() {
		String url = server.url() + "/data/web/about.htm";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("title", "关于我们").putExtra("url", url);
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("关于我们", text(a, R.id.mTitleTextView));
		assertEquals(url, shadowOf((WebView) a.findViewById(R.id.mWebView)).getLastLoadedUrl());
		// The back image only finishes the activity.
		a.findViewById(R.id.mBackImageView).performClick();
		assertTrue(a.isFinishing());
	}
}
