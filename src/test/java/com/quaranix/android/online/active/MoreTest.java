/*
 * Robolectric tests cover the 更多 tab's entries, the feedback form, the version check at start and
 * on demand, and two library views used without any activity. home() waits for the first job rows
 * and then settles 500 ms, so start-up loads end before moreTab switches tabs in code. Some tests
 * change the fake server's values or static fields of Basic before they act, because the check
 * reads them when it runs. Dialogs are inspected through Robolectric's latest-dialog shadows.
 */
package com.quaranix.android.online.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaranix.android.lib.AndroidCommonHelper;
import com.quaranix.android.lib.CustomAlertDialog;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.FileHelper;
import com.quaranix.android.online.data.Basic;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The More tab, the update check and the library controls. */
public class MoreTest extends AppTestBase {

	/** Starts the launcher and waits for the home screen. */
	private MainFragmentTabActivity home() {
		// Starts the launcher activity and waits for the home list. The extra settle lets other
		// start-up work finish.
		MainFragmentTabActivity activity = Robolectric.buildActivity(MainFragmentTabActivity.class).setup().get();
		View list = activity.findViewById(R.id.mListLinearLayout);
		waitFor(() -> ((android.view.ViewGroup) list).getChildCount() > 0);
		settle(500);
		return activity;
	}

	/** Switches to the 更多 tab (under Robolectric the tab host keeps its indicators itself, unclickable). */
	private static MainFragmentTabActivity moreTab(MainFragmentTabActivity activity) {
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Idles the looper so the 更多 fragment is attached and its views exist before any lookup.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void moreTabEntries() throws Exception {
		MainFragmentTabActivity activity = home();
		// Empties the cache folder and writes one 2048-byte file, so the size label is expected to
		// read 2KB.
		String root = AndroidCommonHelper.getRootFilePath();
		FileHelper.deleteFolderFile(root, false);
		Files.write(new File(root, "a.cach").toPath(), new byte[2048]);
		moreTab(activity);
		// The phone label is filled in later, so waiting on it also makes sure the tab's load
		// finished before the version and size are read.
		waitFor(() -> text(activity, R.id.mCustomPhone).equals("400-800-1234"));
		assertEquals("当前版本号：1.1", text(activity, R.id.mVersionTextView));
		assertEquals("2KB", text(activity, R.id.mClearTextView));

		// The call intent dials the number shown with its dashes removed.
		activity.findViewById(R.id.mPhoneRelativeLayout).performClick();
		Intent call = started(activity);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());

		activity.findViewById(R.id.mUserRemark).performClick();
		Intent help = started(activity);
		assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("使用说明", help.getStringExtra("title"));
		assertEquals(server.url() + "/data/web/instructions.htm", help.getStringExtra("url"));
		activity.findViewById(R.id.mAboutus).performClick();
		Intent about = started(activity);
		assertEquals("关于我们", about.getStringExtra("title"));
		assertEquals(server.url() + "/data/web/about.htm", about.getStringExtra("url"));
		activity.findViewById(R.id.mFeedBack).performClick();
		assertEquals(FeedBackActivity.class.getName(), started(activity).getComponent().getClassName());

		// Confirming the clear-cache dialog, through its mLoginOutButton view, dismisses it,
		// resets the label to 0B and leaves the folder empty.
		activity.findViewById(R.id.mClearCacheRelativeLayout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.mLoginOutButton).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("0B", text(activity, R.id.mClearTextView));
		assertEquals(0, new File(root).list().length);
	}

	@Test
	public void feedBackRefusesEmptyAndThanks() {
		// An empty submit only shows the error text. After text is entered, the same click shows
		// the prompt overlay with 提交成功.
		FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		activity.findViewById(R.id.mSubmitButton).performClick();
		assertEquals("还没有输入反馈意见哦!", text(activity, R.id.mErrorMsgTextView));
		((EditText) activity.findViewById(R.id.mReamrkEditText)).setText("希望多一些周末的兼职");
		activity.findViewById(R.id.mSubmitButton).performClick();
		assertEquals("提交成功", text(activity, R.id.mPromptMessageTextView));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mPromptMessageLoadingRelativeLayout).getVisibility());
		activity.findViewById(R.id.mBackImageView).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void updateCheckAtStart() throws Exception {
		// The server's version code is raised and IsUpdate is set before setup, so the check at
		// start finds a newer version. IsUpdate is expected to read "0" once the notice is shown.
		server.values.getJSONObject("version").put("VersionCode", 2);
		Basic.IsUpdate = "1";
		MainFragmentTabActivity activity = Robolectric.buildActivity(MainFragmentTabActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(notice).getTitle().toString());
		assertEquals("检测到新版本，立即更新吗？", shadowOf(notice).getMessage().toString());
		assertEquals("0", Basic.IsUpdate);

		// Accepting replaces the notice with a progress dialog. The download runs in the
		// background, so the wait is on the install intent.
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在更新", shadowOf(download).getTitle().toString());
		ProgressBar progress = (ProgressBar) download.findViewById(R.id.update_progress);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = started(activity);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The apk lands as app.apk under the root path with 4096 bytes. The bar ends at 100 and
		// the progress dialog is closed.
		File apk = new File(install.getData().getPath());
		assertEquals(AndroidCommonHelper.getRootFilePath() + "app.apk", apk.getPath());
		assertEquals(4096, apk.length());
		assertEquals(100, progress.getProgress());
		assertFalse(download.isShowing());
	}

	@Test
	public void updateCheckSameVersionAndUnreachableServer() {
		// With the same version on the server, the manual check shows only a prompt and no alert
		// dialog.
		MainFragmentTabActivity activity = moreTab(home());
		activity.findViewById(R.id.mUpdateVersion).performClick();
		waitFor(() -> prompt(activity).equals("已经是最新版本"));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// Nothing listens on port 1 of the loopback address, so the connection fails and the
		// unreachable-server prompt appears.
		Basic.Server = "http://127.0.0.1:1";
		activity.findViewById(R.id.mUpdateVersion).performClick();
		waitFor(() -> prompt(activity).equals("服务器链接中断,请稍后再试"));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void libraryControls() {
		// Records each listener call in order. The last assert checks both which callbacks fired
		// and their order.
		List<String> calls = new ArrayList<String>();
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

		// Inflates the library's own layouts with no parent, so both controls are tested outside
		// any activity.
		View nav = inflater.inflate(com.example.mmm_android_lib_v1.R.layout.custom_navigation, null);
		CustomNavigation navigation = new CustomNavigation(nav);
		navigation.setCustomNavTitleTextView("我的简历", Color.WHITE, 18);
		navigation.setRightTextView("保存", Color.WHITE, 14, View.VISIBLE);
		navigation.setRightImageViewVisibility(View.GONE);
		navigation.setICustomNavigation(new CustomNavigation.ICustomNavigation() {
			public void mRightTextViewClick() { calls.add("right text"); }
			public void mRightImageViewClick() { calls.add("right image"); }
			public void mLeftImageViewClick() { calls.add("left image"); }
		});
		assertEquals("我的简历", text(nav, com.example.mmm_android_lib_v1.R.id.mCustomNavTitleTextView));
		assertEquals("保存", text(nav, com.example.mmm_android_lib_v1.R.id.mRightTextView));
		assertEquals(View.GONE, nav.findViewById(com.example.mmm_android_lib_v1.R.id.mRightImageView).getVisibility());
		nav.findViewById(com.example.mmm_android_lib_v1.R.id.mCustonLeftImageView).performClick();
		nav.findViewById(com.example.mmm_android_lib_v1.R.id.mRightTextView).performClick();
		nav.findViewById(com.example.mmm_android_lib_v1.R.id.mRightImageView).performClick();

		View box = inflater.inflate(com.example.mmm_android_lib_v1.R.layout.custom_alert_dialog, null);
		CustomAlertDialog alert = new CustomAlertDialog(box);
		alert.setTextView("提示", "确定退出登录吗？", "再想想", "退出", Color.RED);
		alert.setICustomAlertDialog(new CustomAlertDialog.ICustomAlertDialog() {
			public void MyAlertDialogSureTextViewClick() { calls.add("sure"); }
			public void MyAlertDialogCancelTextViewClick() { calls.add("cancel"); }
			public void MyAlertDialogButtonClick() { calls.add("button"); }
		});
		alert.show();
		assertEquals(View.VISIBLE, box.getVisibility());
		// The texts shown are listed in layout order. The fifth, 知道了, is not one passed to
		// setTextView.
		assertEquals("[提示, 确定退出登录吗？, 再想想, 退出, 知道了]", shownTexts(box).toString());
		assertEquals(Color.RED, ((TextView) box.findViewById(com.example.mmm_android_lib_v1.R.id.mAlterDialogSureTextView)).getCurrentTextColor());
		box.findViewById(com.example.mmm_android_lib_v1.R.id.mAlterDialogSureTextView).performClick();
		box.findViewById(com.example.mmm_android_lib_v1.R.id.mAlterDialogCancelTextView).performClick();
		box.findViewById(com.example.mmm_android_lib_v1.R.id.mAlertDialogButton).performClick();
		alert.hide();
		assertEquals(View.GONE, box.getVisibility());
		assertEquals("[left image, right text, right image, sure, cancel, button]", calls.toString());
	}
}
