/*
 * Robolectric tests cover the photo wall's two-column layout and its load on scroll, the login
 * rules for posting, a new post with album images, a post's detail with comments and likes, and
 * the gallery pager. Tests seed or count the fake server's photos, likes and shareComments tables
 * directly, and logIn sets the current user before a screen opens. Screens are started from the
 * intent the previous screen launched, so a flow runs wall to post and back to the wall with a
 * result, or wall to detail to gallery.
 */
package com.quaranix.android.online.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.quaranix.android.online.photowallfalls.MyScrollView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayInputStream;

/** The photo wall, a new post, a post's detail and the gallery. */
public class PhotoWallTest extends AppTestBase {
	/** A 1x1 PNG, the image the album hands back. */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	/** The wall, with its first page shown. */
	private static BuildPhotoIndexActivity wall(int posts) {
		// Waits until the scroll view's list holds exactly the given number of posts, so the first
		// page has been loaded and laid out.
		BuildPhotoIndexActivity a = start(BuildPhotoIndexActivity.class);
		waitFor(() -> scroll(a).list.size() == posts);
		return a;
	}

	private static MyScrollView scroll(Activity a) {
		return (MyScrollView) a.findViewById(R.id.my_scroll_view);
	}

	private static ViewGroup group(Activity a, int id) {
		return (ViewGroup) a.findViewById(id);
	}

	/**
	 * Text of the prompt overlay, where the messages for a comment or a like appear.
	 */
	private static String loaded(Activity a) {
		return text(a, R.id.mPromptMessageTextView);
	}

	@Test
	public void wallInTwoColumnsMoreOnScroll() throws Exception {
		// Posts 2 to 25 join the seed post, 25 posts in all. The first page shows 20, split 10 and
		// 10 between the columns, and the scroll loads the last 5.
		for (int i = 2; i <= 25; i++) {
			server.table("photos").put(new JSONObject().put("Id", "" + i).put("UserId", "2").put("Descrip", "晒单" + i)
					.put("CreateTime", "2026-12-04T10:00:00").put("Photos", "{server}/img/p" + i + ".png"));
		}
		BuildPhotoIndexActivity a = wall(20);
		assertEquals("晒单25", scroll(a).list.get(0).getRemark());
		assertEquals(10, group(a, R.id.first_column).getChildCount());
		assertEquals(10, group(a, R.id.second_column).getChildCount());

		MyScrollView wall = scroll(a);
		// Scrolling by the child's full height reaches the bottom, which starts the next page.
		wall.scrollTo(0, wall.getChildAt(0).getHeight());
		waitFor(() -> wall.list.size() == 25);
		// 晒单3 at index 22 shows the new page continues the same order. Thirteen views in the first
		// column show the new posts were laid out too.
		assertEquals("晒单3", wall.list.get(22).getRemark());
		assertEquals(13, group(a, R.id.first_column).getChildCount());

		// Child 12 of the first column is the seed post, id 1. Its click passes the name, the date
		// part of the time, the remark, and the photo urls joined by commas.
		group(a, R.id.first_column).getChildAt(12).performClick();
		Intent post = started(a);
		assertEquals(BuildMessageActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("1", post.getStringExtra("id"));
		assertEquals("张三", post.getStringExtra("name"));
		assertEquals("2026-12-03", post.getStringExtra("time"));
		assertEquals("今天的促销活动很顺利", post.getStringExtra("remark"));
		assertEquals(server.url() + "/img/photo1.png," + server.url() + "/img/photo2.png", post.getStringExtra("photos"));
	}

	@Test
	public void postNeedsLoginAndPersonalAccount() {
		BuildPhotoIndexActivity a = wall(1);
		View login = a.findViewById(R.id.mLoginRelativeLayout);
		// With no user logged in, posting shows the login overlay. Cancel hides it, and the login
		// choice opens LoginActivity.
		a.findViewById(R.id.mBuildTextView).performClick();
		assertEquals(View.VISIBLE, login.getVisibility());
		a.findViewById(R.id.mCancelLoginTextView).performClick();
		assertEquals(View.GONE, login.getVisibility());
		a.findViewById(R.id.mBuildTextView).performClick();
		a.findViewById(R.id.mLoginTextView).performClick();
		assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());

		// User 11, logged in this way, is refused with the personal-account message and no screen
		// is started.
		logIn("11", "", 1);
		a.findViewById(R.id.mBuildTextView).performClick();
		assertEquals("请用个人账号登录", text(a, R.id.mErrorMsgTextView));
		assertNull(started(a));
	}

	@Test
	public void newPostReloadsWallWithItFirst() throws Exception {
		logIn("2", "", 0);
		BuildPhotoIndexActivity a = wall(1);
		a.findViewById(R.id.mBuildTextView).performClick();
		// The post screen is opened for a result with request code 2 and is started from that
		// captured intent.
		IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(2, open.requestCode);
		BuildActivity b = start(BuildActivity.class, open.intent);

		b.findViewById(R.id.mBuildTextView).performClick();
		assertEquals("请选择照片", text(b, R.id.mErrorMsgTextView));
		// The content resolver returns the decoded PNG bytes for the album uri, so each pick
		// yields an image that can be read.
		Uri album = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		shadowOf(b.getContentResolver()).registerInputStreamSupplier(album,
				() -> new ByteArrayInputStream(Base64.decode(PNG, Base64.DEFAULT)));
		// Two picks, each answered with RESULT_OK and the album uri, are expected to fill the
		// second image slot.
		for (int i = 0; i < 2; i++) {
			b.findViewById(R.id.mAddLinearLayout).performClick();
			IntentForResult pick = shadowOf(b).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			shadowOf(b).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(album));
		}
		assertEquals(View.VISIBLE, b.findViewById(R.id.mImageView_02).getVisibility());
		b.findViewById(R.id.mBuildTextView).performClick();
		assertEquals("还没有输入描述哦!", text(b, R.id.mErrorMsgTextView));
		((EditText) b.findViewById(R.id.mReamrkEditText)).setText("新的晒单");
		b.findViewById(R.id.mBuildTextView).performClick();
		// Result code 4 marks a finished post. The server then holds two uploaded files, and
		// /upload/2.jpg has 70 bytes.
		waitFor(b::isFinishing);
		assertEquals(4, shadowOf(b).getResultCode());
		assertEquals(2, server.files.size());
		assertEquals(70, server.files.get("/upload/2.jpg").length);

		// Passing result 4 back to the wall reloads it with the new post first, its photo urls
		// pointing at the uploaded files.
		shadowOf(a).receiveResult(open.intent, 4, null);
		waitFor(() -> scroll(a).list.size() == 2);
		assertEquals("新的晒单", scroll(a).list.get(0).getRemark());
		assertEquals("李四", scroll(a).list.get(0).getTrueName());
		String[] photos = scroll(a).list.get(0).getAddress().split(",");
		assertEquals(2, photos.length);
		assertEquals(server.url() + "/upload/1.jpg", photos[0]);
	}

	/** The detail of the seed post, opened from the wall as user 1. */
	private BuildMessageActivity detail() {
		// Logs in as user 1, opens the seed post from the wall, and starts the detail screen with
		// that intent. It then waits for the post's single comment row.
		logIn("1", "", 0);
		BuildPhotoIndexActivity a = wall(1);
		group(a, R.id.first_column).getChildAt(0).performClick();
		BuildMessageActivity d = start(BuildMessageActivity.class, started(a));
		waitFor(() -> group(d, R.id.mBuildLinearLayout_03).getChildCount() == 1);
		return d;
	}

	@Test
	public void postDetailCommentsAndLikes() {
		BuildMessageActivity d = detail();
		assertEquals("张三", text(d, R.id.mNameTextView));
		assertEquals("今天的促销活动很顺利", text(d, R.id.mTitleNameTextView));
		assertEquals("1", text(d, R.id.mCountTextView));
		assertEquals("0", text(d, R.id.mZhanCountTextView));
		assertEquals("[李四, 2026-12-03, 加油！]", shownTexts(group(d, R.id.mBuildLinearLayout_03)).toString());
		assertEquals(1, group(d, R.id.mImageLinearLayout).getChildCount());

		((EditText) d.findViewById(R.id.mBuildEditText)).setText("拍得真好");
		d.findViewById(R.id.mBuildTextView).performClick();
		// After the success prompt the test advances 1000 ms before waiting for the second
		// comment. The new comment then heads the list, the count reads 2 and the input is
		// cleared.
		waitFor(() -> loaded(d).equals("评论成功"));
		later(1000);
		waitFor(() -> group(d, R.id.mBuildLinearLayout_03).getChildCount() == 2);
		assertEquals("拍得真好", text(group(d, R.id.mBuildLinearLayout_03).getChildAt(0), R.id.mBuildRemarkTextView));
		assertEquals("2", text(d, R.id.mCountTextView));
		assertEquals("", text(d, R.id.mBuildEditText));

		d.findViewById(R.id.mZhanImageView).performClick();
		// After 点赞成功 and the same delay, the count reads 1, the icon shows zan_ok and the likes
		// table holds one row.
		waitFor(() -> loaded(d).equals("点赞成功"));
		later(1000);
		waitFor(() -> text(d, R.id.mZhanCountTextView).equals("1"));
		ImageView zan = (ImageView) d.findViewById(R.id.mZhanImageView);
		assertEquals(R.drawable.zan_ok, shadowOf(zan.getDrawable()).getCreatedFromResId());
		assertEquals(1, server.table("likes").length());

		// The first image row's first child holds mImageView_01. Its click opens the gallery with
		// the exact photos string the detail received.
		ImageView photo = (ImageView) group(group(d, R.id.mImageLinearLayout), 0).findViewById(R.id.mImageView_01);
		photo.performClick();
		Intent gallery = started(d);
		assertEquals(GalleryUrlActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(d.getIntent().getStringExtra("photos"), gallery.getStringExtra("photos"));
		d.findViewById(R.id.mBackImageView).performClick();
		// Back is expected to set result code 3 for the wall.
		assertEquals(3, shadowOf(d).getResultCode());
	}

	/**
	 * Returns child i of a parent. Used to reach the nested image rows.
	 */
	private static ViewGroup group(ViewGroup g, int i) {
		return (ViewGroup) g.getChildAt(i);
	}

	@Test
	public void emptyCommentAndSecondLikeRefused() throws Exception {
		// A like already stored for user 1 on post 1 makes the icon show as liked when the screen
		// opens, and makes the next like be refused.
		server.table("likes").put(new JSONObject().put("SId", "1").put("UserId", "1"));
		BuildMessageActivity d = detail();
		assertEquals(R.drawable.zan_ok, shadowOf(((ImageView) d.findViewById(R.id.mZhanImageView)).getDrawable()).getCreatedFromResId());
		d.findViewById(R.id.mBuildTextView).performClick();
		assertEquals("请输入评论的内容", text(d, R.id.mErrorMsgTextView));
		d.findViewById(R.id.mZhanImageView).performClick();
		waitFor(() -> loaded(d).equals("您已经赞过了"));
		assertEquals(1, server.table("likes").length());
		// Neither refused action wrote a row: the tables still hold one like and one comment.
		assertEquals(1, server.table("shareComments").length());
	}

	@Test
	public void galleryTitleFollowsPage() {
		String photos = server.url() + "/img/a.png," + server.url() + "/img/b.png," + server.url() + "/img/c.png";
		// The title reads the current page plus one over the photo count. settle gives the
		// page-change callback time to update it after each setCurrentItem.
		GalleryUrlActivity g = start(GalleryUrlActivity.class, "photos", photos);
		assertEquals("1/3", text(g, R.id.mTitleTextView));
		ViewPager pager = (ViewPager) g.findViewById(R.id.viewer);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		settle(100);
		assertEquals("3/3", text(g, R.id.mTitleTextView));
		pager.setCurrentItem(1);
		settle(100);
		assertEquals("2/3", text(g, R.id.mTitleTextView));
		g.findViewById(R.id.mBackImageView).performClick();
		assertTrue(g.isFinishing());
	}
}
