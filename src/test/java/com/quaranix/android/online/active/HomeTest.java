/*
 * Robolectric tests drive MainFragmentTabActivity through its tab host and the 首页 screen, against
 * the fake server inherited from AppTestBase. Tests that need more data add rows to the server's
 * tables before starting the activity. Every test starts through start(), which blocks until the
 * job list has rows, so no assertion runs before the first page arrives. After a click, the tests
 * use waitFor or an idle main looper wherever a reload or tab change finishes later. The city test
 * also writes the static Basic.AreaID, so that state lives beyond the activity.
 */
package com.quaranix.android.online.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.quaranix.android.online.data.Basic;
import com.quaranix.android.widget.HorizontalSlide;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;


/** The shell and the home screen. */
public class HomeTest extends AppTestBase {

	/**
	 * Builds and sets up the activity, then waits until the list holds at least one row. Without
	 * this wait the first page's load could still be pending and every count would read zero.
	 */
	private MainFragmentTabActivity start() {
		MainFragmentTabActivity a = Robolectric.buildActivity(MainFragmentTabActivity.class).setup().get();
		waitFor(() -> rows(a).getChildCount() > 0);
		return a;
	}

	/**
	 * The container whose children are the job rows. Each row count in these tests is this view's
	 * child count.
	 */
	private static ViewGroup rows(MainFragmentTabActivity a) {
		return (ViewGroup) a.findViewById(R.id.mListLinearLayout);
	}

	/**
	 * Reads the title view inside row i itself, so a title in another row cannot match by
	 * accident.
	 */
	private static String rowTitle(MainFragmentTabActivity a, int i) {
		return text(rows(a).getChildAt(i), R.id.mTitleTextView);
	}

	/**
	 * Returns the resource id that dot i's background was created from, read through its
	 * Robolectric shadow. The banner test compares it with dot_normal and dot_focused.
	 */
	private static int dot(MainFragmentTabActivity a, int i) {
		View dot = ((ViewGroup) a.findViewById(R.id.mCustomSpace)).getChildAt(i);
		return shadowOf(dot.getBackground()).getCreatedFromResId();
	}

	@Test
	public void tabsSwitchAndBackAsksBeforeExit() {
		MainFragmentTabActivity a = start();
		FragmentTabHost host = (FragmentTabHost) a.findViewById(android.R.id.tabhost);
		assertEquals(0, host.getCurrentTab());
		Class<?>[] fragments = { IndexActivity.class, SearchActivity.class, AboutActivity.class, MoreActivity.class };
		String[] labels = { "首页", "搜索", "个人", "更多" };
		// Walks the tabs from last to first. For each tab it checks the current tag and that the
		// fragment stored under that tag has the expected class.
		for (int i = 3; i >= 0; i--) {
			// Robolectric's TabHost keeps the tab buttons out of the TabWidget: switch as a tap does
			host.setCurrentTab(i);
			// Idles the main looper so the fragment transaction from the tab change commits before
			// findFragmentByTag runs.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(labels[i], host.getCurrentTabTag());
			assertTrue(fragments[i].isInstance(a.getSupportFragmentManager().findFragmentByTag(labels[i])));
		}
		// The first back press shows this overlay instead of finishing, and cancel hides it. A
		// second back press followed by the login view's click then finishes the activity.
		View overlay = a.findViewById(R.id.mLoginRelativeLayout);
		a.onBackPressed();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		a.findViewById(R.id.mCancelLoginTextView).performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		a.onBackPressed();
		a.findViewById(R.id.mLoginTextView).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void homeLoadsCityBannersCountersAndJobs() throws Exception {
		// Adds ten copies of job 1 with ids 100 to 109 and their own titles and update times. This
		// gives the list a second page to load: 10 rows first, then 12.
		for (int i = 0; i < 10; i++) {
			JSONObject job = new JSONObject(server.find("jobs", "Id", "1").toString());
			job.put("Id", String.valueOf(100 + i)).put("Title", "加页" + i).put("UpdateTime", "2026-11-01T00:00:0" + i);
			server.table("jobs").put(job);
		}
		MainFragmentTabActivity a = start();
		// The city, both counters and the AREAID saved in USERINFO all come from the start-up
		// load. The expected values follow the fixture tables.
		assertEquals("深圳", text(a, R.id.mAreaTextView));
		assertEquals("3", text(a, R.id.mUserCountTetView));
		assertEquals("16", text(a, R.id.mCountTetView));
		assertEquals("1", text(a, R.id.mCountTetView_01));
		assertEquals("1001", a.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getString("AREAID", ""));
		// Ten rows means only the first page is shown, not all the jobs.
		assertEquals(10, rows(a).getChildCount());
		assertEquals("周末家教", rowTitle(a, 0));
		assertEquals("150元/天", text(rows(a).getChildAt(0), R.id.mPriceTextView));

		// a row opens the job's detail
		rows(a).getChildAt(1).performClick();
		Intent detail = started(a);
		assertEquals(MessageInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));

		// banners: a job's opens its job's detail, one with JobId "0" its web page
		ViewPager pager = (ViewPager) a.findViewById(R.id.horizontalslide_viewpager);
		// The current city has two banners. Child 0 is clicked before and after paging to item 1,
		// and the test expects a job's detail first and then the web page of the banner whose
		// JobId is "0".
		assertEquals(2, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		Intent banner = started(a);
		assertEquals(MessageInfoActivity.class.getName(), banner.getComponent().getClassName());
		assertEquals("2", banner.getStringExtra("id"));
		pager.setCurrentItem(1);
		pager.getChildAt(0).performClick();
		Intent web = started(a);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The url is the server's base url plus a fixed path, so it follows whatever address the
		// fake server was given.
		assertEquals(server.url() + "/data/web/about.htm", web.getStringExtra("url"));

		// the shortcuts
		a.findViewById(R.id.mImageView_01).performClick();
		Intent cash = started(a);
		assertEquals(IndexSearchActivity.class.getName(), cash.getComponent().getClassName());
		assertEquals("1009", cash.getStringExtra("ClassId"));
		a.findViewById(R.id.mImageView_02).performClick();
		assertEquals("1", started(a).getStringExtra("ISVIP"));
		a.findViewById(R.id.mImageView_03).performClick();
		assertEquals(BuildPhotoIndexActivity.class.getName(), started(a).getComponent().getClassName());
		a.findViewById(R.id.mImageView_04).performClick();
		assertEquals(NearbyActivity.class.getName(), started(a).getComponent().getClassName());

		// load-more appends the next page
		IndexActivity home = (IndexActivity) a.getSupportFragmentManager().findFragmentByTag("首页");
		// Calls onLoadMore directly with the refresh layout instead of a pull gesture. The next
		// page is appended, so 10 rows grow to 12 and the last row is 加页0.
		home.onLoadMore((PullToRefreshRelativeLayout) a.findViewById(R.id.mRefreshRelativeLayout));
		waitFor(() -> rows(a).getChildCount() == 12);
		assertEquals("加页0", rowTitle(a, 11));

		// tabs 2 and 3 load page 1 of their own jobs, and tab 1 its page 1 again
		a.findViewById(R.id.mIndexTextView_02).performClick();
		waitFor(() -> rows(a).getChildCount() > 0);
		assertEquals("现结传单派发", rowTitle(a, 0));
		a.findViewById(R.id.mIndexTextView_03).performClick();
		waitFor(() -> rows(a).getChildCount() > 0);
		assertEquals("展会礼仪", rowTitle(a, 0));
		a.findViewById(R.id.mIndexTextView_01).performClick();
		waitFor(() -> rows(a).getChildCount() == 10);
		assertEquals("周末家教", rowTitle(a, 0));

		// the user icon switches to the 个人 tab
		a.findViewById(R.id.mUserImageView).performClick();
		// Idles the looper so any posted tab change has run before the current tab is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((FragmentTabHost) a.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void homePagesAndSwitchesTabsAndCitiesWhileALoadRuns() throws Exception {
		// Adds twenty-three jobs, so tab 1's pages end at 10, 20 and 25 rows.
		for (int i = 0; i < 23; i++) {
			JSONObject job = new JSONObject(server.find("jobs", "Id", "1").toString());
			job.put("Id", String.valueOf(100 + i)).put("Title", "加页" + i).put("UpdateTime", "2026-11-01T00:00:" + (10 + i));
			server.table("jobs").put(job);
		}
		MainFragmentTabActivity a = start();
		IndexActivity home = (IndexActivity) a.getSupportFragmentManager().findFragmentByTag("首页");
		PullToRefreshRelativeLayout pull = (PullToRefreshRelativeLayout) a.findViewById(R.id.mRefreshRelativeLayout);

		// a second pull while a page loads skips no page
		home.onLoadMore(pull);
		home.onLoadMore(pull);
		waitFor(() -> rows(a).getChildCount() == 20);
		home.onLoadMore(pull);
		waitFor(() -> rows(a).getChildCount() == 25);
		assertEquals("加页0", rowTitle(a, 24));

		// a tab picked while a load runs shows its own rows
		a.findViewById(R.id.mIndexTextView_01).performClick();
		a.findViewById(R.id.mIndexTextView_02).performClick();
		waitFor(() -> rows(a).getChildCount() == 1 && rowTitle(a, 0).equals("现结传单派发"));

		// a city picked while a load runs shows its own rows and banners
		a.findViewById(R.id.mIndexTextView_01).performClick();
		resultPosted(home);
		cityChangeNow(home, a, "1002", "广州");
		ViewPager pager = (ViewPager) a.findViewById(R.id.horizontalslide_viewpager);
		waitFor(() -> rows(a).getChildCount() == 1 && rowTitle(a, 0).equals("数学家教") && pager.getAdapter().getCount() == 1);
		assertEquals("广州", text(a, R.id.mAreaTextView));
	}

	@Test
	public void bannersRotateWhileShownAndKeepTheirDotsAcrossCities() throws Exception {
		// Copies banner 1 twice: id 4 in the same city and id 5 in city 1002. That gives three
		// pages here and two after the switch.
		JSONObject banner = new JSONObject(server.find("banners", "Id", "1").toString());
		server.table("banners").put(new JSONObject(banner.toString()).put("Id", "4"));
		server.table("banners").put(new JSONObject(banner.toString()).put("Id", "5").put("CId", "1002"));
		MainFragmentTabActivity a = start();
		FragmentTabHost host = (FragmentTabHost) a.findViewById(android.R.id.tabhost);
		HorizontalSlide slide = (HorizontalSlide) a.findViewById(R.id.mHorizontalSlide);
		ViewPager pager = (ViewPager) a.findViewById(R.id.horizontalslide_viewpager);
		assertEquals(3, pager.getAdapter().getCount());

		// the rotation stops while another tab is shown and runs again on 首页
		assertTrue(slide.handler.hasMessagesOrCallbacks());
		host.setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!slide.handler.hasMessagesOrCallbacks());
		host.setCurrentTab(0);
		shadowOf(Looper.getMainLooper()).idle();
		// After returning to 首页 and advancing 3000 ms, the pager is expected to move from item 0
		// to item 1, so the rotation resumed.
		later(3000);
		assertEquals(1, pager.getCurrentItem());

		// a city with fewer banners: its dots follow the pages picked
		pager.setCurrentItem(2);
		Basic.AreaID = "1002";
		a.sendBroadcast(new Intent("action.refresh").putExtra("AreaID", "1002").putExtra("AreaName", "广州"));
		waitFor(() -> pager.getAdapter().getCount() == 2);
		// With page 1 picked in the shorter set, dot 1 must be focused and dot 0 normal.
		pager.setCurrentItem(1);
		assertEquals(R.drawable.dot_normal, dot(a, 0));
		assertEquals(R.drawable.dot_focused, dot(a, 1));
	}
}
