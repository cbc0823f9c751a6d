/*
 * Drives the account screens through their views against the server object: logging in as a person
 * or a company from the login screen and from the 个人 tab, registering, recovering and changing a
 * password, logging out, and replacing the profile photo with a camera shot and crop. Each step
 * types into fields and clicks by id. It then waits for a prompt, a screen finishing or a server
 * record, and checks Basic's session fields and the USERINFO preferences. type, text, waitFor,
 * later, started and server come from AppTestBase.
 */
package com.quaranix.android.online.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.quaranix.android.online.data.Basic;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/** Log in, company login, register, passwords, log out and the profile photo. */
public class AccountsTest extends AppTestBase {

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** Waits for the prompt overlay to show the message. */
	private static void shows(View root, String message) {
		// Polls until the prompt text equals message, so each call checks the latest prompt after
		// the previous step.
		waitFor(() -> message.equals(text(root, R.id.mErrorMsgTextView)));
	}

	private static View root(Activity a) {
		// The decor view lets findViewById reach overlays anywhere in the window.
		return a.getWindow().getDecorView();
	}

	/** The 个人 tab of the launcher, as the home screen's user icon opens it. */
	private static View aboutTab(MainFragmentTabActivity home) {
		home.findViewById(R.id.mUserImageView).performClick();
		// Running the main looper lets the tab's fragment transaction commit before the fragment
		// is looked up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		return home.getSupportFragmentManager().findFragmentByTag("个人").getView();
	}

	/** The register screen as it opens, with no field focused. */
	private static RegisterActivity register() {
		return Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	private static void login(View root, String phone, String pwd, int button) {
		type(root, R.id.mLoginNameEditText, phone);
		type(root, R.id.mLoginPwdEditText, pwd);
		click(root, button);
	}

	/** Logged in as worker 1, as a remembered login. */
	private static void worker() {
		Context c = RuntimeEnvironment.getApplication();
		// Writes the keys that IsLogin restores. AUTOLOGIN true makes IsLogin copy them into
		// Basic, which the assert confirms.
		c.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit().putString("USERID", "1").putString("USERNAME", "13800000001")
				.putString("REALNAME", "张三").putInt("USERTYPE", 0).putBoolean("AUTOLOGIN", true).commit();
		assertEquals("1", Basic.IsLogin(c));
	}

	@Test
	public void loginRemembersAndCompanyButton() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) a.findViewById(R.id.mRemberPwdCheckbox)).setChecked(true);
		login(root(a), "13800000001", "123456", R.id.mLoginButton);
		waitFor(a::isFinishing);
		// A successful login finishes the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("1", Basic.UserID);
		assertEquals("张三", Basic.RealName);
		assertEquals(0, Basic.IsUser);

		// Clearing UserID makes IsLogin read the preferences, so a "1" from it proves the remember
		// box saved the login.
		Basic.UserID = "";
		LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A remembered login refills both fields when the screen opens again.
		assertEquals("13800000001", text(b, R.id.mLoginNameEditText));
		assertEquals("123456", text(b, R.id.mLoginPwdEditText));
		assertEquals("1", Basic.IsLogin(b));

		// with the box unchecked no password is kept
		((CheckBox) b.findViewById(R.id.mRemberPwdCheckbox)).setChecked(false);
		// Account 11 uses the company button on the same login screen, which sets IsUser to 1 and
		// stores USERTYPE.
		login(root(b), "13900000011", "123456", R.id.mCompanyLoginButton);
		waitFor(b::isFinishing);
		assertEquals("11", Basic.UserID);
		assertEquals(1, Basic.IsUser);
		assertEquals(1, b.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getInt("USERTYPE", 0));
		assertNull(b.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getString("USERPWD", null));
	}

	@Test
	public void loginOnAboutTab() {
		View tab = aboutTab(Robolectric.buildActivity(MainFragmentTabActivity.class).setup().get());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.mLoginRelativeLayout).getVisibility());
		// an unreachable server is told, and the loading overlay goes
		String up = Basic.Server;
		// Nothing listens on port 1 of loopback, so the login request fails to connect.
		Basic.Server = "http://127.0.0.1:1";
		login(tab, "13800000001", "123456", R.id.mLoginButton);
		shows(tab, tab.getContext().getString(R.string.user_21));
		later(1000);
		assertEquals(View.GONE, tab.findViewById(R.id.mPromptMessageLoadingRelativeLayout).getVisibility());
		Basic.Server = up;
		login(tab, "13800000001", "123456", R.id.mLoginButton);
		// The tab shows the server's name once the login reply arrives.
		waitFor(() -> text(tab, R.id.mNameTextView).equals("张三"));
		assertNull(tab.getContext().getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getString("USERPWD", null));
		// the user's ID card number, in the replies, is not logged
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertTrue(item.msg, !item.msg.contains("440300200001011234"));
		}
		assertEquals("300", text(tab, R.id.mPriceTextView));
		assertEquals("个人中心", text(tab, R.id.mTitleTextView));
		assertEquals(View.GONE, tab.findViewById(R.id.mLoginRelativeLayout).getVisibility());
		ImageView photo = (ImageView) tab.findViewById(R.id.mPhotoImageView);
		// A 16-pixel-wide bitmap is the profile photo the server returns for this account.
		waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 16);

		// Clearing the session and building a new home screen gives a logged-out tab for the
		// company login.
		Basic.UserID = "";
		MainFragmentTabActivity home = Robolectric.buildActivity(MainFragmentTabActivity.class).setup().get();
		View company = aboutTab(home);
		login(company, "13900000012", "123456", R.id.mCompanyLoginButton);
		waitFor(() -> text(company, R.id.mNameTextView).equals("小小家教中心"));
		assertEquals("管理中心", text(company, R.id.mTitleTextView));
		// A company login retitles the tab and shows the extra menu row.
		assertEquals(View.VISIBLE, company.findViewById(R.id.mUserLinearLayout_04).getVisibility());
		click(company, R.id.mMy_07);
		shows(company, "您还不是VIP会员！");
		// A non-VIP company gets a prompt instead of a new screen.
		assertNull(started(home));
	}

	@Test
	public void companyLoginScreen() {
		CompanyLoginActivity a = Robolectric.buildActivity(CompanyLoginActivity.class).setup().get();
		login(root(a), "13900000011", "123456", R.id.mLoginButton);
		waitFor(a::isFinishing);
		assertEquals("11", Basic.UserID);
		assertEquals(1, Basic.IsUser);
	}

	@Test
	public void registerNewAccount() throws Exception {
		RegisterActivity a = register();
		type(root(a), R.id.mLoginNameEditText, "13700000009");
		click(root(a), R.id.mCodeButton);
		shows(root(a), a.getString(R.string.safe_25));
		String code = server.smsCodes.get("13700000009");
		// The server stores the code it sent, which must be six digits.
		assertTrue(code.matches("\\d{6}"));
		later(1000);
		// A second after sending, the code button shows its countdown and cannot be used.
		assertEquals("60秒后,重新发送", text(a, R.id.mCodeButton));

		type(root(a), R.id.mCodeEditText, code);
		type(root(a), R.id.mLoginPwdEditText, "abc123");
		type(root(a), R.id.mLoginConfirmPwdEditText, "abc123");
		type(root(a), R.id.mLoginEditText, "1");
		((CheckBox) a.findViewById(R.id.mIsCheckbox)).setChecked(true);
		click(root(a), R.id.mRegButton);
		shows(root(a), a.getString(R.string.safe_27));
		// Looked up by the field name "Moblie" as the server stores it.
		JSONObject user = server.find("users", "Moblie", "13700000009");
		assertEquals("abc123", user.getString("PassWord"));
		assertEquals("1", user.getString("PUserId"));
		// Registering also logs the new user in under the id the server gave.
		assertEquals(user.getString("UserId"), Basic.IsLogin(a));
		assertNull(a.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getString("USERPWD", null));
		later(1000);
		// A second after success, the resume screen is started.
		assertEquals(MyResumeActivity.class.getName(), started(a).getComponent().getClassName());
	}

	@Test
	public void forgottenPassword() throws Exception {
		BackPwdActivity a = Robolectric.buildActivity(BackPwdActivity.class).setup().get();
		type(root(a), R.id.mLoginNameEditText, "13800000002");
		click(root(a), R.id.mCodeButton);
		shows(root(a), a.getString(R.string.safe_25));
		type(root(a), R.id.mCodeEditText, server.smsCodes.get("13800000002"));
		click(root(a), R.id.mRegButton);
		// A correct code logs the phone in, which sets Basic.UserName.
		waitFor(() -> "13800000002".equals(Basic.UserName));
		later(1000);
		Intent next = started(a);
		assertEquals(ModfiyPwdActivity.class.getName(), next.getComponent().getClassName());

		// Built from the started Intent so that it receives its extras.
		ModfiyPwdActivity m = Robolectric.buildActivity(ModfiyPwdActivity.class, next).setup().get();
		type(root(m), R.id.mLoginNameEditText, "newpwd");
		type(root(m), R.id.mLoginPwdEditText, "newpwd");
		click(root(m), R.id.mLoginButton);
		waitFor(() -> text(m, R.id.mPromptMessageTextView).equals(m.getString(R.string.safe_19)));
		// Two seconds after the success prompt the screen finishes itself.
		later(2000);
		assertTrue(m.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The old password is refused once the new one is saved.
		login(root(login), "13800000002", "123456", R.id.mLoginButton);
		shows(root(login), "手机号或密码错误");
		login(root(login), "13800000002", "newpwd", R.id.mLoginButton);
		waitFor(login::isFinishing);
		assertEquals("2", Basic.UserID);
	}

	@Test
	public void changePasswordAndLogOut() throws Exception {
		// The controller is built before worker() and set up after it, so the tab opens already
		// logged in.
		ActivityController<MainFragmentTabActivity> home = Robolectric.buildActivity(MainFragmentTabActivity.class);
		worker();
		home.setup();
		View tab = aboutTab(home.get());
		waitFor(() -> text(tab, R.id.mNameTextView).equals("张三"));
		click(tab, R.id.mMy_06);
		Intent safe = started(home.get());
		// Paused here so that resume() below makes the tab re-check the session after logout.
		home.pause();

		SafeSettingActivity s = Robolectric.buildActivity(SafeSettingActivity.class, safe).setup().get();
		click(root(s), R.id.mModfiyPwdTextView);
		ModfiyPwdActivity m = Robolectric.buildActivity(ModfiyPwdActivity.class, started(s)).setup().get();
		type(root(m), R.id.mLoginNameEditText, "654321");
		type(root(m), R.id.mLoginPwdEditText, "654321");
		click(root(m), R.id.mLoginButton);
		waitFor(() -> text(m, R.id.mPromptMessageTextView).equals(m.getString(R.string.safe_19)));
		assertEquals("654321", server.find("users", "UserId", "1").getString("PassWord"));

		click(root(s), R.id.mLoginoutTextView);
		// The logout menu item opens a confirm dialog; its button clears the session and finishes
		// the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.mLoginOutButton).performClick();
		assertTrue(s.isFinishing());
		assertEquals("", Basic.IsLogin(s));
		home.resume();
		waitFor(() -> tab.findViewById(R.id.mLoginRelativeLayout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void profilePhoto() throws Exception {
		// Mounted storage lets the tab give the camera a file path to write to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainFragmentTabActivity home = Robolectric.buildActivity(MainFragmentTabActivity.class).setup().get();
		worker();
		View tab = aboutTab(home);
		ImageView photo = (ImageView) tab.findViewById(R.id.mPhotoImageView);
		waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 16);

		Bitmap cropped = newPhoto(home, photo);
		waitFor(() -> {
			Drawable d = photo.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == cropped;
		});
		String logo = server.find("users", "UserId", "1").getString("Logo");
		// The stored Logo begins with the literal {server} prefix; stripping it gives the key into
		// server.files.
		assertTrue(logo.startsWith("{server}/upload/"));
		// the cropped picture is what is uploaded
		byte[] uploaded = server.files.get(logo.substring("{server}".length()));
		// The uploaded image is 250 wide like the crop, not 300 like the camera picture.
		assertEquals(250, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());

		// a failed upload is told, and the loading overlay goes
		Basic.Server = "http://127.0.0.1:1";
		newPhoto(home, photo);
		shows(tab, home.getString(R.string.user_21));
		later(1000);
		assertEquals(View.GONE, tab.findViewById(R.id.mPromptMessageLoadingRelativeLayout).getVisibility());
	}

	/** Takes a photo with the camera and crops it, as the 个人 tab's photo asks; gives the crop. */
	private static Bitmap newPhoto(MainFragmentTabActivity home, ImageView photo) throws Exception {
		photo.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mPhotoButton).performClick();
		// The photo button starts the camera for a result, asking it to write to EXTRA_OUTPUT.
		Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes the picture where it was asked to
		File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The test writes the picture itself, as the camera app would.
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);

		// The camera result makes the tab start a crop of that same file.
		Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(picture), crop.getData());
		Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		// The crop returns its bitmap in the "data" extra, which the tab shows and uploads.
		shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		return cropped;
	}

	@Test
	public void loginChecks() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each check below passes only after the ones before it: an empty phone, an empty
		// password, a ten-digit phone, a wrong password, a company account on the personal button,
		// and a personal account on the company screen. None of them logs anyone in.
		login(root(a), "", "", R.id.mLoginButton);
		shows(root(a), a.getString(R.string.user_08));
		login(root(a), "13800000001", "", R.id.mLoginButton);
		shows(root(a), a.getString(R.string.user_09));
		login(root(a), "1380000000", "123456", R.id.mLoginButton);
		shows(root(a), a.getString(R.string.user_10));
		login(root(a), "13800000001", "654321", R.id.mLoginButton);
		shows(root(a), "手机号或密码错误");
		login(root(a), "13900000011", "123456", R.id.mLoginButton);
		shows(root(a), "企业账号请使用企业登录");
		CompanyLoginActivity c = Robolectric.buildActivity(CompanyLoginActivity.class).setup().get();
		login(root(c), "13800000001", "123456", R.id.mLoginButton);
		shows(root(c), "该账号不是企业账号");
		assertEquals("", Basic.UserID);
	}

	@Test
	public void registerChecks() {
		RegisterActivity a = register();
		View r = root(a);
		// Register validates in a fixed order: phone, code, password, confirm, match, phone
		// length, then the terms box. Each prompt shows until the field before it is filled.
		click(r, R.id.mRegButton);
		shows(r, a.getString(R.string.user_18));
		type(r, R.id.mLoginNameEditText, "13700000009");
		click(r, R.id.mRegButton);
		shows(r, a.getString(R.string.user_39));
		type(r, R.id.mCodeEditText, "000000");
		click(r, R.id.mRegButton);
		shows(r, a.getString(R.string.user_09));
		type(r, R.id.mLoginPwdEditText, "abc123");
		click(r, R.id.mRegButton);
		shows(r, a.getString(R.string.safe_10));
		type(r, R.id.mLoginConfirmPwdEditText, "abc124");
		click(r, R.id.mRegButton);
		shows(r, a.getString(R.string.safe_20));
		type(r, R.id.mLoginConfirmPwdEditText, "abc123");
		type(r, R.id.mLoginNameEditText, "1370000000");
		click(r, R.id.mRegButton);
		shows(r, a.getString(R.string.user_10));
		type(r, R.id.mLoginNameEditText, "13700000009");
		click(r, R.id.mRegButton);
		shows(r, a.getString(R.string.safe_26));

		type(r, R.id.mLoginNameEditText, "13800000001");
		click(r, R.id.mCodeButton);
		shows(r, "该手机号已注册");
		type(r, R.id.mLoginNameEditText, "13700000009");
		click(r, R.id.mCodeButton);
		shows(r, a.getString(R.string.safe_25));
		String code = server.smsCodes.get("13700000009");
		// Picks a six-digit code sure to differ from the one sent.
		type(r, R.id.mCodeEditText, code.equals("000000") ? "000001" : "000000");
		((CheckBox) a.findViewById(R.id.mIsCheckbox)).setChecked(true);
		click(r, R.id.mRegButton);
		shows(r, "验证码错误");
		// A wrong code creates no user record.
		assertNull(server.find("users", "Moblie", "13700000009"));
	}

	@Test
	public void passwordChecks() {
		BackPwdActivity a = Robolectric.buildActivity(BackPwdActivity.class).setup().get();
		View r = root(a);
		// The code button checks the phone before sending: empty, too short, not registered.
		click(r, R.id.mCodeButton);
		shows(r, a.getString(R.string.user_18));
		type(r, R.id.mLoginNameEditText, "1380000000");
		click(r, R.id.mCodeButton);
		shows(r, a.getString(R.string.user_10));
		type(r, R.id.mLoginNameEditText, "13700000009");
		click(r, R.id.mCodeButton);
		shows(r, "该手机号未注册");
		type(r, R.id.mLoginNameEditText, "13800000002");
		click(r, R.id.mRegButton);
		shows(r, a.getString(R.string.user_39));
		type(r, R.id.mCodeEditText, "123");
		click(r, R.id.mRegButton);
		shows(r, "验证码错误");

		// Built with no Intent extras; these checks prompt before any request: empty, then no
		// confirm, then mismatch.
		ModfiyPwdActivity m = Robolectric.buildActivity(ModfiyPwdActivity.class).setup().get();
		View p = root(m);
		click(p, R.id.mLoginButton);
		shows(p, m.getString(R.string.safe_09));
		type(p, R.id.mLoginNameEditText, "abc");
		click(p, R.id.mLoginButton);
		shows(p, m.getString(R.string.safe_10));
		type(p, R.id.mLoginPwdEditText, "abd");
		click(p, R.id.mLoginButton);
		shows(p, m.getString(R.string.safe_20));
	}
}
