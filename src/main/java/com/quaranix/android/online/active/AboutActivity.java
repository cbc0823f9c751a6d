/*
 * Shows either a login form or an account center, depending on whether Basic.IsLogin returns an
 * empty string and on Basic.IsUser (0 for a personal account, 1 for a company). Network work runs
 * on one background thread at a time, held in the field thread. That thread posts a Message to
 * MyHandler with what 0 (login reply), 1 (personal info), 2 (avatar upload reply) or 3 (company
 * info), and the handler clears the thread field before it updates the views. Changing the avatar
 * runs as a chain: a dialog, then the camera or gallery, then a crop activity, then a JPEG written
 * to disk, then a hand-built multipart upload, and last the cropped bitmap shown in the photo
 * view.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaranix.android.lib.AndroidCommonHelper;
import com.quaranix.android.lib.ImageLoader;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the click listener for every clickable view wired in initLoginView and
 * initUserView. onClick dispatches on the view id.
 */
public class AboutActivity extends Fragment implements View.OnClickListener {
	/**
	 * Cached across onCreateView calls, so inflation and listener setup happen once per fragment
	 * instance.
	 */
	private View view;

	/**
	 * Set from getActivity in onCreateView. CheckIsLogin and the photo dialog use it.
	 */
	private Context context;

	public ImageView mPhotoImageView;
	public TextView mTitleTextView;

	// 用户信息界面
	private TextView mForgetPwdTextView;
	public Button mSignButton;
	private TextView mNameTextView;
	private TextView mPriceTextView;
	private TextView mMyResume;
	private TextView mMy_01;
	private TextView mMy_02;
	private TextView mMy_03;
	private TextView mMy_04;
	private TextView mMy_05;
	private TextView mMy_06;
	private TextView mMy_07;
	private TextView mMy_08;
	private TextView mMy_09;
	private TextView mMy_10;
	private TextView mMy_11;
	private TextView mMy_12;

	private LinearLayout mUserLinearLayout_01;
	private LinearLayout mUserLinearLayout_02;
	private LinearLayout mUserLinearLayout_03;
	private LinearLayout mUserLinearLayout_04;

	// 登录界面
	private RelativeLayout mLoginRelativeLayout;
	public EditText mLoginNameEditText;
	public EditText mLoginPwdEditText;
	public Button mLoginButton;
	public Button mCompanyLoginButton;
	public Button mRegButton;
	public CheckBox mRememberPwdCheckbox;

	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private static final String PHOTO_FILE_NAME = "jzzx_temp_photo.jpg";// 头像名称
	/**
	 * The file that uploadFile sends. The gallery and camera results set it, and the crop result
	 * points it at a fresh file in the root path. A non-null value is what lets the crop result go
	 * on to the upload.
	 */
	private File tempFile;

	/**
	 * The cropped image returned by the crop activity. It is put into the photo view only after
	 * the server answers the upload with state "yes" (what 2).
	 */
	private Bitmap bitmap;// 头像Bitmap

	/**
	 * Created with the fragment, so it runs its messages on the looper of the thread that
	 * constructed the fragment. The workers post to it instead of touching views themselves.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * The single in-flight request. Every starter method does nothing while this is non-null, so a
	 * second request made before the first reply arrives is dropped without a message.
	 * handleMessage clears it through stopThread.
	 */
	private Thread thread;
	private PromptMessage mPromptMessage; // 消息提示

	private boolean flg = true;
	/**
	 * The "USERINFO" preferences, opened in initLoginView. They hold ISCHECK, USERNAME, USERPWD,
	 * USERID, USERTYPE, REALNAME and AUTOLOGIN.
	 */
	private SharedPreferences sharedPreferences;

	public ImageLoader mImageLoader = null;

	/**
	 * Written by the worker threads and read by the handler in cases 1 and 3. If the data-source
	 * call throws, the field keeps its previous value, which is null on the first request.
	 */
	public ListItemModel model;

	public String loginName;
	public String loginPwd;
	/**
	 * Empty until company info arrives, then copied from model.getRemark(). Only the value "1"
	 * opens the talent pool entry, and the value is passed on to CompanyWaitVerifyActivity.
	 */
	private String IsVip = ""; // 该用户是否为VIP

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation and view lookups happen only the first time; later calls reuse the cached view
		// and its listeners.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_about, container, false);
			mPromptMessage = new PromptMessage(view.findViewById(R.id.mPromprMessage));

			flg = true;

			context = getActivity();

			mImageLoader = new ImageLoader(getActivity());

			initLoginView(view);
			initUserView(view);
		}
		// A cached view can still be attached to the previous container, and Android refuses to
		// add a view that already has a parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	@Override
	public void onResume() {
		// Runs on every resume, so coming back from another screen re-selects the panel and asks
		// for the account info again, unless a request is still pending.
		CheckIsLogin();
		super.onResume();
	}

	// 验证用户是否已登录、是用户还公司
	private void CheckIsLogin() {
		Log.i("mlog", "Basic.IsLogin():" + Basic.IsLogin(context));
		// An empty string means no one is logged in, and the login form is shown. Otherwise
		// Basic.IsUser picks the panel.
		if (Basic.IsLogin(context).equals("")) {
			mLoginRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			Log.i("mlog", "Basic.IsUser:" + Basic.IsUser);
			ShowOrHide();

			if (flg) {
				flg = false;
			}
		}
	}

	// 根据用户类型显示或隐藏界面
	public void ShowOrHide() {
		// Layouts 01 and 03 belong to a personal account, and 02 and 04 to a company. Any IsUser
		// value other than 0 or 1 leaves every panel as it was.
		if (Basic.IsUser == 0) {// 用户
			mUserLinearLayout_01.setVisibility(View.VISIBLE);
			mUserLinearLayout_03.setVisibility(View.VISIBLE);
			mUserLinearLayout_02.setVisibility(View.GONE);
			mUserLinearLayout_04.setVisibility(View.GONE);
			mLoginRelativeLayout.setVisibility(View.GONE);

			mTitleTextView.setText("个人中心");
			mMyResume.setText("我的简历");
			mSignButton.setVisibility(View.GONE);
			// The personal info comes back to the handler as what 1, and the company info
			// (GetCompanyInfo below) as what 3.
			GetUserInfo();
		} else if (Basic.IsUser == 1) {// 公司
			mUserLinearLayout_01.setVisibility(View.GONE);
			mUserLinearLayout_03.setVisibility(View.GONE);
			mUserLinearLayout_02.setVisibility(View.VISIBLE);
			mUserLinearLayout_04.setVisibility(View.VISIBLE);
			mLoginRelativeLayout.setVisibility(View.GONE);

			mSignButton.setVisibility(View.VISIBLE);

			mTitleTextView.setText("管理中心");
			mMyResume.setText("最新报名");
			GetCompanyInfo();
		}
	}

	// 获取个人的基本信息
	private void GetUserInfo() {
		// While another request is pending, this call does nothing and the info is not refreshed.
		if (thread == null) {
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// On a JSONException the message is still sent, so the handler hides the
						// login form and closes the loading prompt even without new data.
						model = BasicDataSource.GetUserInfo();
					} catch (JSONException e) {
						Log.i("mlog", "报名发生异常:" + e.getMessage());
					}
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				}
			});

			// 判断线程是否存在且线程的状态是否正在运行
			// 如果当前线程存在容器中，但是线程处于已消耗状态，那么该线程不会运行
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	// 获取公司信息
	private void GetCompanyInfo() {
		// Same guard and flow as GetUserInfo, but the data source is GetCompanyInfo and the reply
		// carries what 3.
		if (thread == null) {
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						model = BasicDataSource.GetCompanyInfo();
					} catch (JSONException e) {
						Log.i("mlog", "报名发生异常:" + e.getMessage());
					}
					Message message = new Message();
					message.what = 3;
					mHandler.sendMessage(message);
				}
			});

			// 判断线程是否存在且线程的状态是否正在运行
			// 如果当前线程存在容器中，但是线程处于已消耗状态，那么该线程不会运行
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	// 关闭线程
	private void stopThread() {
		// Clearing the field is what lets the starter methods create the next thread. A worker
		// that is still running is not interrupted and still posts its message.
		if (thread != null) {
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	@Override
	public void onDestroy() {
		// After this, a worker still in flight can still deliver its message to mHandler.
		stopThread();
		super.onDestroy();
	}

	// 初始化登录界面
	private void initLoginView(View view) {
		mForgetPwdTextView = (TextView) view.findViewById(R.id.mForgetPwdTextView);
		mForgetPwdTextView.setOnClickListener(this);

		mLoginNameEditText = (EditText) view.findViewById(R.id.mLoginNameEditText);
		mLoginPwdEditText = (EditText) view.findViewById(R.id.mLoginPwdEditText);
		mLoginButton = (Button) view.findViewById(R.id.mLoginButton);
		mLoginButton.setOnClickListener(this);

		mRegButton = (Button) view.findViewById(R.id.mRegButton);

		mCompanyLoginButton = (Button) view.findViewById(R.id.mCompanyLoginButton);
		mRememberPwdCheckbox = (CheckBox) view.findViewById(R.id.mRemberPwdCheckbox);

		// Must run before any login reply is handled, because case 0 of the handler writes through
		// this field.
		sharedPreferences = getActivity().getSharedPreferences("USERINFO", Context.MODE_PRIVATE);

		// When "remember" was ticked earlier, the saved name and password are put back into the
		// form.
		if (sharedPreferences.getBoolean("ISCHECK", false)) {
			mRememberPwdCheckbox.setChecked(true);
			mLoginNameEditText.setText(sharedPreferences.getString("USERNAME", ""));
			mLoginPwdEditText.setText(sharedPreferences.getString("USERPWD", ""));
		}

		// The checkbox state is stored at once with commit, which writes synchronously,
		// independent of any login attempt.
		mRememberPwdCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mRememberPwdCheckbox.isChecked()) {
					sharedPreferences.edit().putBoolean("ISCHECK", true).commit();
				} else {
					sharedPreferences.edit().putBoolean("ISCHECK", false).commit();
				}

			}
		});

		// The same two buttons are looked up again and get their click listeners here. The earlier
		// lookups only stored the references.
		mRegButton = (Button) view.findViewById(R.id.mRegButton);
		mRegButton.setOnClickListener(this);

		mCompanyLoginButton = (Button) view.findViewById(R.id.mCompanyLoginButton);
		mCompanyLoginButton.setOnClickListener(this);

		mLoginRelativeLayout = (RelativeLayout) view.findViewById(R.id.mLoginRelativeLayout);
	}

	// 初始化用户信息
	private void initUserView(View view) {
		// Every entry in the account center uses this fragment as its listener. Which screen opens
		// is decided in onClick by view id.
		mSignButton = (Button) view.findViewById(R.id.mSignButton);
		mSignButton.setOnClickListener(this);

		mTitleTextView = (TextView) view.findViewById(R.id.mTitleTextView);

		mPriceTextView = (TextView) view.findViewById(R.id.mPriceTextView);
		mPriceTextView.setOnClickListener(this);

		mMyResume = (TextView) view.findViewById(R.id.mMyResume);
		mMyResume.setOnClickListener(this);
		mMy_01 = (TextView) view.findViewById(R.id.mMy_01);
		mMy_01.setOnClickListener(this);
		mMy_02 = (TextView) view.findViewById(R.id.mMy_02);
		mMy_02.setOnClickListener(this);
		mMy_03 = (TextView) view.findViewById(R.id.mMy_03);
		mMy_03.setOnClickListener(this);
		mMy_04 = (TextView) view.findViewById(R.id.mMy_04);
		mMy_04.setOnClickListener(this);
		mMy_05 = (TextView) view.findViewById(R.id.mMy_05);
		mMy_05.setOnClickListener(this);
		mMy_06 = (TextView) view.findViewById(R.id.mMy_06);
		mMy_06.setOnClickListener(this);

		mMy_07 = (TextView) view.findViewById(R.id.mMy_07);
		mMy_07.setOnClickListener(this);
		mMy_08 = (TextView) view.findViewById(R.id.mMy_08);
		mMy_08.setOnClickListener(this);
		mMy_09 = (TextView) view.findViewById(R.id.mMy_09);
		mMy_09.setOnClickListener(this);
		mMy_10 = (TextView) view.findViewById(R.id.mMy_10);
		mMy_10.setOnClickListener(this);
		mMy_11 = (TextView) view.findViewById(R.id.mMy_11);
		mMy_11.setOnClickListener(this);
		mMy_12 = (TextView) view.findViewById(R.id.mMy_12);
		mMy_12.setOnClickListener(this);

		// Tapping the avatar opens the camera/album dialog in showDialogPhoto.
		mPhotoImageView = (ImageView) view.findViewById(R.id.mPhotoImageView);
		mPhotoImageView.setOnClickListener(this);
		mNameTextView = (TextView) view.findViewById(R.id.mNameTextView);

		mUserLinearLayout_01 = (LinearLayout) view.findViewById(R.id.mUserLinearLayout_01);
		mUserLinearLayout_02 = (LinearLayout) view.findViewById(R.id.mUserLinearLayout_02);
		mUserLinearLayout_03 = (LinearLayout) view.findViewById(R.id.mUserLinearLayout_03);
		mUserLinearLayout_04 = (LinearLayout) view.findViewById(R.id.mUserLinearLayout_04);
	}

	// 验证登录信息
	private void ValiLogin() {
		// The values go into public fields because the worker thread reads loginName and loginPwd,
		// not the widgets.
		loginName = mLoginNameEditText.getText().toString();
		loginPwd = mLoginPwdEditText.getText().toString();

		// The name is checked first, so when both fields are empty only the name error is shown.
		if ("".equals(loginName)) {
			mPromptMessage.ErrorPrompt(getString(R.string.user_08));
		} else if ("".equals(loginPwd)) {
			mPromptMessage.ErrorPrompt(getString(R.string.user_09));
		} else {
			// While another request is pending, the click is ignored without any prompt. The
			// loading prompt is shown before the worker starts.
			if (thread == null) {
				mPromptMessage.LoadingPrompt(false, getString(R.string.loading_02));
				thread = new Thread(new Runnable() {

					@Override
					public void run() {
						// If UserLogin throws, the empty string is sent on. In case 0, new
						// JSONObject("") then throws JSONException, and the user sees the user_21
						// error.
						String result = "";

						try {
							result = BasicDataSource.UserLogin(loginName, loginPwd);

						} catch (JSONException e) {
							Log.i("mlog", "异常信息为:" + e.getMessage());
						}

						Message message = new Message();
						message.what = 0;
						message.obj = result;

						mHandler.sendMessage(message);
					}
				});

				// 判断线程是否存在且线程的状态是否正在运行
				// 如果当前线程存在容器中，但是线程处于已消耗状态，那么该线程不会运行
				if (!thread.isAlive()) {
					thread.start();
				}
			}
		}
	}

	// 验证公司登录信息
	private void ValiLoginCompany() {
		// The same as ValiLogin except that it calls CompanyLogin. Both post what 0 to one handler
		// branch, and the account type was already stored in Basic.IsUser by onClick.
		loginName = mLoginNameEditText.getText().toString();
		loginPwd = mLoginPwdEditText.getText().toString();

		if ("".equals(loginName)) {
			mPromptMessage.ErrorPrompt(getString(R.string.user_08));
		} else if ("".equals(loginPwd)) {
			mPromptMessage.ErrorPrompt(getString(R.string.user_09));
		} else {
			if (thread == null) {
				mPromptMessage.LoadingPrompt(false, getString(R.string.loading_02));
				thread = new Thread(new Runnable() {

					@Override
					public void run() {
						String result = "";

						try {
							result = BasicDataSource.CompanyLogin(loginName, loginPwd);

						} catch (JSONException e) {
							Log.i("mlog", "异常信息为:" + e.getMessage());
						}

						Message message = new Message();
						message.what = 0;
						message.obj = result;

						mHandler.sendMessage(message);
					}
				});

				// 判断线程是否存在且线程的状态是否正在运行
				// 如果当前线程存在容器中，但是线程处于已消耗状态，那么该线程不会运行
				if (!thread.isAlive()) {
					thread.start();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Most entries start another screen and then replace the transition with the push-left
		// animations.
		switch (v.getId()) {
		case R.id.mPhotoImageView:
			showDialogPhoto();
			break;
		case R.id.mForgetPwdTextView:
			// 忘记密码
			startActivity(new Intent().setClass(getActivity(), BackPwdActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mSignButton:
			// 我的发布
			startActivity(new Intent().setClass(getActivity(), MyReleaseActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mPriceTextView:
			// 我的账户
			startActivity(new Intent().setClass(getActivity(), MyAccountActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mMyResume:
			// The same entry opens the résumé screen for a personal account and the
			// latest-applications screen for a company, which also receives the IsVip value.
			if (Basic.IsUser == 0) {
				// 我的简历
				startActivity(new Intent().setClass(getActivity(), MyResumeActivity.class));
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else if (Basic.IsUser == 1) {
				// 最新报名
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("IsVip", IsVip);
				intent.putExtras(bundle);
				startActivity(intent.setClass(getActivity(), CompanyWaitVerifyActivity.class));
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.mMy_01:
			// 我的报名
			startActivity(new Intent().setClass(getActivity(), MyApplyActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mMy_02:
			// 待录用
			startActivity(new Intent().setClass(getActivity(), MyWaitConfirmActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mMy_03:
			// 待上岗
			startActivity(new Intent().setClass(getActivity(), MyWaitPostsActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mMy_04:
			// 待结算
			startActivity(new Intent().setClass(getActivity(), MyWaitBalanceActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mMy_05:
			// 待评价
			startActivity(new Intent().setClass(getActivity(), MyWaitEvaluationActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mMy_06:
			// 安全设置
			startActivity(new Intent().setClass(getActivity(), SafeSettingActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mMy_07:
			// 人才库
			if (IsVip.equals("1")) {
				startActivity(new Intent().setClass(getActivity(), TalentActivity.class));
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				mPromptMessage.ErrorPrompt("您还不是VIP会员！");
			}
			break;
		case R.id.mMy_08:
			// 待评价
			startActivity(new Intent().setClass(getActivity(), MyWaitEvaluationForCompanyActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mMy_09:
			// 我的发布
			startActivity(new Intent().setClass(getActivity(), MyReleaseActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mMy_10:
			// 待发薪
			startActivity(new Intent().setClass(getActivity(), WaitSalaryActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mMy_11:
			// 收支明细
			startActivity(new Intent().setClass(getActivity(), MyIncomeActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mMy_12:
			// 安全设置
			startActivity(new Intent().setClass(getActivity(), SafeSettingActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mLoginButton:
			// IsUser is set before validation, so even a login that fails validation leaves the
			// new type in place. On success, case 0 stores it as USERTYPE.
			Basic.IsUser = 0;
			ValiLogin();
			break;
		case R.id.mCompanyLoginButton:
			Basic.IsUser = 1;
			ValiLoginCompany();
			break;
		case R.id.mRegButton:
			// 注册
			startActivity(new Intent().setClass(getActivity(), RegisterActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the fragment only through a WeakReference, so a queued message does not keep the
	 * fragment reachable.
	 */
	static class MyHandler extends Handler {
		WeakReference<AboutActivity> mActivity;

		public MyHandler(AboutActivity activity) {
			mActivity = new WeakReference<AboutActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AboutActivity activity = mActivity.get();
			// Each message first clears the thread field, so whatever the branch does next, for
			// example ShowOrHide starting an info request, can create a new worker.
			activity.stopThread();

			switch (msg.what) {
			case 0:
				SharedPreferences.Editor editor;

				try {
					// The reply is expected to be a JSON object with "state". For "yes", "data"
					// holds a JSON array whose first object carries UserId and TrueName. Any other
					// state shows "errorMsg".
					String result = msg.obj.toString();

					JSONObject jsonObject = new JSONObject(result);

					String state = jsonObject.getString("state");

					if ("yes".equals(state)) {
						JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));

						// An empty "data" array makes getJSONObject(0) throw, and the catch below
						// shows the user_21 error.
						JSONObject object = jsonArray.getJSONObject(0);

						Basic.UserID = object.getString("UserId");
						Basic.UserName = activity.mLoginNameEditText.getText().toString();
						Basic.RealName = object.getString("TrueName");

						// The user id, name, type and real name are stored on every successful
						// login. ISCHECK is left to the checkbox listener.
						editor = activity.sharedPreferences.edit();
						editor.putString("USERID", object.getString("UserId"));
						editor.putString("USERNAME", activity.mLoginNameEditText.getText().toString());
						editor.putInt("USERTYPE", Basic.IsUser);
						editor.putString("REALNAME", object.getString("TrueName"));

						// The password is kept only while the remember box asks for it.
						if (activity.mRememberPwdCheckbox.isChecked()) {
							editor.putString("USERPWD", activity.mLoginPwdEditText.getText().toString());
							// AUTOLOGIN is only ever set to true here. The unchecked branch
							// removes the password but leaves AUTOLOGIN as it was.
							editor.putBoolean("AUTOLOGIN", true);
						} else {
							editor.remove("USERPWD");
						}

						editor.commit();

						// ShowOrHide then starts the info request for the chosen account type, and
						// its reply (what 1 or 3) closes the loading prompt that the login opened.
						activity.flg = false;

						// 根据用户类型显示或隐藏界面
						activity.ShowOrHide();
					} else {
						String errorMsg = jsonObject.getString("errorMsg");
						activity.mPromptMessage.ErrorPrompt(errorMsg);
					}

				} catch (JSONException e) {
					Log.i("mlog", "JSON解析异常信息为:" + e.getMessage());
					activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.user_21));
				}
				break;
			case 1:
				// Personal info: the login form is hidden and loading closed even if model is
				// null. The salary value goes into the price view, and the logo URL into the photo
				// view.
				activity.mLoginRelativeLayout.setVisibility(View.GONE);
				activity.mPromptMessage.CloseLoadingRelativeLayout();

				if (activity.model != null) {

					activity.mNameTextView.setText(activity.model.getTrueName());
					activity.mPriceTextView.setText(activity.model.getSalary());

					// The image loader is recreated here when it is null.
					if (activity.mImageLoader == null) {
						activity.mImageLoader = new ImageLoader(activity.getActivity());
					}
					activity.mImageLoader.DisplayImage(activity.model.getLogo(), activity.mPhotoImageView, false);
				}

				// A non-empty Basic.msg is shown as an error after the views are filled.
				if (!Basic.msg.equals("")) {
					activity.mPromptMessage.ErrorPrompt(Basic.msg);
				}

				break;
			case 2:
				// An upload reply. uploadFile returns an empty string on any exception, and that
				// case gets the generic user_21 error.
				String result = msg.obj.toString();

				if (!result.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("state").equals("yes")) {
							// The bitmap is shown only after the server confirms, so a rejected
							// upload leaves the old avatar.
							activity.mPhotoImageView.setImageBitmap(activity.bitmap);
							activity.mPromptMessage.CloseLoadingRelativeLayout();
						} else {
							activity.mPromptMessage.ErrorPrompt(jsonObject.getString("errorMsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.user_21));
					}
				} else {
					activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.user_21));
				}
				break;
			// Company info: IsVip is refreshed from the remark, which controls the talent pool
			// entry and the extra passed on to CompanyWaitVerifyActivity.
			case 3:
				activity.mLoginRelativeLayout.setVisibility(View.GONE);
				activity.mPromptMessage.CloseLoadingRelativeLayout();

				if (activity.model != null) {
					Log.i("mlog", "activity.model.getRemark():" + activity.model.getRemark());
					activity.IsVip = activity.model.getRemark();

					activity.mNameTextView.setText(activity.model.getCompany());

					if (activity.mImageLoader == null) {
						activity.mImageLoader = new ImageLoader(activity.getActivity());
					}
					activity.mImageLoader.DisplayImage(activity.model.getLogo(), activity.mPhotoImageView, false);
				}

				if (!Basic.msg.equals("")) {
					activity.mPromptMessage.ErrorPrompt(Basic.msg);
				}
			// Case 3 has no break and runs on into default, which only breaks.
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 弹出框
	 */
	private void showDialogPhoto() {
		// Builds a full-width dialog with a slide animation. Its y offset is set to the screen
		// width in pixels, and tapping outside closes it.
		final View photo_or_album = getActivity().getLayoutInflater().inflate(R.layout.photo_or_album,
				new LinearLayout(context), false);
		final Dialog dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		dialog.setContentView(photo_or_album, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = AndroidCommonHelper.getScreenWidthPixels(getActivity());
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围消散
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();

		Button mCancelButton = (Button) photo_or_album.findViewById(R.id.mCalcelButton);// 取消按钮
		Button mAlbumButton = (Button) photo_or_album.findViewById(R.id.mAlbumButton);// 相册选取
		mAlbumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picks any image. onActivityResult checks only that the returned intent is
				// non-null, not the result code.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				dialog.cancel();
			}
		});

		Button mPhotoButton = (Button) photo_or_album.findViewById(R.id.mPhotoButton);// 拍照上传
		mPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// The camera writes to the external file only when an SD card is present. The
				// camera result is likewise cropped only with RESULT_OK and a present card.
				if (AndroidCommonHelper.hasSDCard()) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
				}
				startActivityForResult(intent, PHOTO_REQUEST_CAMERA);

				dialog.cancel();
			}
		});

		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				// 获得图片的uri
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };

				// 好像是android多媒体数据库的封装接口，具体的看Android文档
				Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);

				// 按我个人理解 这个是获得用户选择的图片的索引值
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				cursor.moveToFirst();

				// 根据索引值获取图片路径
				String path = cursor.getString(column_index);
				cursor.close();
				Log.i("mlog", "path:" + path);

				// Because the crop result replaces tempFile, this value matters here only as the
				// non-null condition for uploading.
				tempFile = new File(path);

				crop(uri);

				// 1.获取相册-->2.裁剪图片-->3.上传后台-->4.重新设置头像
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			if (resultCode == Activity.RESULT_OK && AndroidCommonHelper.hasSDCard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
				// 1.拍照-->2.--裁剪图片-->3.上传后台-->4.重新设置头像
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				// With return-data set in crop, the cropped bitmap arrives in the "data" extra.
				// Any exception in this branch, such as a missing result intent, is printed and no
				// upload happens.
				bitmap = data.getParcelableExtra("data");

				if (tempFile != null) {
					// The cropped picture is uploaded, from a file of its own: tempFile may be the
					// user's own picture in the album.
					tempFile = new File(AndroidCommonHelper.getRootFilePath(), PHOTO_FILE_NAME);
					FileOutputStream out = new FileOutputStream(tempFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
					// 上传文件
					UploadImage();
				}

				// 1.裁剪图片-->2.上传后台-->3.重新设置头像
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传图片
	 */
	private void UploadImage() {
		// While another request is pending, the cropped image is neither uploaded nor shown.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_05));
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					String result = uploadFile();

					Message message = new Message();
					message.what = 2;
					message.obj = result;

					mHandler.sendMessage(message);
				}
			});

			// 判断线程是否存在且线程的状态是否正在运行
			// 如果当前线程存在容器中，但是线程处于已消耗状态，那么该线程不会运行
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * 向服务器上传文件
	 */
	private String uploadFile() {
		// Sends the UserId field and then the image as "a.jpg" in one multipart POST, and returns
		// the trimmed reply, or an empty string on any exception.
		String result = "";

		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";

		try {
			URL url = new URL(Basic.Server + "/data/version/api.aspx");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();

			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);

			con.setRequestMethod("POST");

			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			// This boundary must match the delimiters written below. Each part starts with "--"
			// plus the boundary plus CRLF, and the body ends with "--" plus the boundary plus "--"
			// plus CRLF.
			con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

			DataOutputStream ds = new DataOutputStream(con.getOutputStream());

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"UserId\"" + end);
			ds.writeBytes(end);
			// writeBytes keeps only the low eight bits of each char, so only ASCII text arrives
			// unchanged.
			ds.writeBytes(String.valueOf(Basic.UserID));
			ds.writeBytes(end);

			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"image\";filename=\"a.jpg\"" + end);
			ds.writeBytes(end);

			FileInputStream fStream = new FileInputStream(tempFile);

			// The file is copied in 1024-byte chunks. read returns -1 at end of file.
			while ((length = fStream.read(buffer)) != -1) {
				// 将资料写入DataOutputStream中
				ds.write(buffer, 0, length);
			}

			ds.writeBytes(end);
			fStream.close();
			ds.flush();
			// The closing delimiter is written before getInputStream, which completes the request
			// and reads the reply.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

			InputStream is = con.getInputStream();
			StringBuffer b = new StringBuffer();
			int ch;
			// Each byte becomes one char by a direct cast, so a reply made of two bytes comes out
			// as two chars.
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}

			result = b.toString().trim();

		} catch (Exception e) {
			Log.d("mlog", "上傳异常：" + e.getMessage());
		}

		return result;
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		Log.i("mlog", "uri:" + uri);
		// Asks for a 1:1 crop scaled to 250 by 250 pixels. With return-data set, the result comes
		// back to onActivityResult under PHOTO_REQUEST_CUT as a bitmap extra, not as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

}
