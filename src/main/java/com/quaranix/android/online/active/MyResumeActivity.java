/*
 * Shows the user's resume profile for editing and saves it back to the server. GetUserInfo and
 * UpdateUserInfo each run one network call on a worker thread and post the result to MyHandler:
 * message 1 fills the views from the loaded model, and message 0 reports the save. Both share the
 * single thread field, so a new request is ignored while one is pending; the handler clears that
 * field on every reply. Leaving with the back icon is blocked until IsOut is set, either by a
 * loaded non-empty real name or by a successful save. The pickers for school, birthday and area
 * report back through onActivityResult by result code.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaranix.android.lib.AndroidCommonHelper;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简历资料
 */
public class MyResumeActivity extends Activity implements View.OnClickListener {

	/**
	 * Holds the activity only weakly and receives what=1 after a load and what=0 after a save.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Non-null while a load or save runs; GetUserInfo and UpdateUserInfo start nothing while it is
	 * set, so only one request runs at a time.
	 */
	private Thread thread;

	private ImageView mBackImageView;
	private EditText mRealNameEditText, mHeightEditText, mWeightEditText, mPhoneEditText, mCardEditText, mRemarkEditText, mQQEditText;
	public TextView mSexBoyTextView, mSexGirlTextView, mBirthdayTextView, mRCTextView;

	private Button mRegButton;

	private PromptMessage mPromptMessage;
	private RelativeLayout mTimeLinearLayout, mLoveLinearLayout, mAreaLinearLayout;
	private SharedPreferences sharedPreferences;
	public ListItemModel model;

	/**
	 * "1" selects the boy option and "2" the girl option; setSex redraws both icons from this
	 * value, and the save sends it.
	 */
	public String SEX = "1";
	/**
	 * The worker thread reads these fields rather than the views. id and name hold the chosen
	 * school, start empty, and are filled from the loaded model or from ChooseSchoolActivity; id
	 * is sent on save.
	 */
	private String realName, birthday, height, weight, remark, phone, card, qq, id = "", name = "";
	/**
	 * Filled from the loaded model and passed to UpdateAreaActivity so it can open on the current
	 * area.
	 */
	private String AreaId, CityId;

	/**
	 * Gates the back icon; true once a real name is known to exist on the server.
	 */
	private boolean IsOut = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_resume);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));

		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);

		mRegButton = (Button) findViewById(R.id.mRegButton);
		mRegButton.setOnClickListener(this);

		mRealNameEditText = (EditText) findViewById(R.id.mRealNameEditText);
		mHeightEditText = (EditText) findViewById(R.id.mHeightEditText);
		mWeightEditText = (EditText) findViewById(R.id.mWeightEditText);
		mPhoneEditText = (EditText) findViewById(R.id.mPhoneEditText);
		mCardEditText = (EditText) findViewById(R.id.mCardEditText);
		mRemarkEditText = (EditText) findViewById(R.id.mReamrkEditText);
		mQQEditText = (EditText) findViewById(R.id.mQQEditText);

		mSexBoyTextView = (TextView) findViewById(R.id.mSexBoyTextView);
		mSexBoyTextView.setOnClickListener(this);

		mSexGirlTextView = (TextView) findViewById(R.id.mSexGirlTextView);
		mSexGirlTextView.setOnClickListener(this);

		mBirthdayTextView = (TextView) findViewById(R.id.mBirthdayTextView);
		mBirthdayTextView.setOnClickListener(this);

		mRCTextView = (TextView) findViewById(R.id.mRCTextView);
		mRCTextView.setOnClickListener(this);

		mTimeLinearLayout = (RelativeLayout) findViewById(R.id.mTimeLinearLayout);
		mTimeLinearLayout.setOnClickListener(this);

		mLoveLinearLayout = (RelativeLayout) findViewById(R.id.mLoveLinearLayout);
		mLoveLinearLayout.setOnClickListener(this);

		mAreaLinearLayout = (RelativeLayout) findViewById(R.id.mAreaLinearLayout);
		mAreaLinearLayout.setOnClickListener(this);

		// The real name is written here under REALNAME after a successful save.
		sharedPreferences = this.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);

		// Only starts the load; the views are filled later, when the handler gets message 1.
		GetUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mRegButton:
			// The save sends fields of model, so it does nothing while the user info has not loaded.
			if (model == null) {
				return;
			}
			// The current text is copied into fields because the save thread reads the fields, not
			// the views.
			realName = mRealNameEditText.getText().toString();
			height = mHeightEditText.getText().toString();
			weight = mWeightEditText.getText().toString();
			phone = mPhoneEditText.getText().toString();
			card = mCardEditText.getText().toString();
			// Holds either the loaded birthday or the date picked in SelectCalendarActivity.
			birthday = mBirthdayTextView.getText().toString();
			remark = mRemarkEditText.getText().toString();
			qq = mQQEditText.getText().toString();

			// Real name is required: an empty name shows resume_17 and sends nothing.
			if (realName.equals("")) {
				mPromptMessage.ErrorPrompt(getString(R.string.resume_17));
				return;
			} else {
				UpdateUserInfo();
			}

			break;
		case R.id.mBackImageView:
			// Until a name is loaded or saved the user is kept on this screen with a prompt.
			if (IsOut) {
				finish();
			} else {
				mPromptMessage.ErrorPrompt("请先完善资料");
			}
			break;
		case R.id.mAreaLinearLayout:
			Intent intent3 = new Intent();
			Bundle bundle3 = new Bundle();
			bundle3.putString("AreaId", AreaId);
			bundle3.putString("CityId", CityId);
			intent3.putExtras(bundle3);
			intent3.setClass(this, UpdateAreaActivity.class);
			// Request code 1 is shared with the school picker; onActivityResult tells them apart
			// by result code, and result 7 reloads the profile.
			startActivityForResult(intent3, 1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mSexBoyTextView:
			// Tapping the already selected option changes nothing; only a switch updates SEX and
			// the icons.
			if (SEX.equals("2")) {
				SEX = "1";
				setSex();
			}
			break;
		case R.id.mSexGirlTextView:
			if (SEX.equals("1")) {
				SEX = "2";
				setSex();
			}
			break;
		case R.id.mBirthdayTextView:
			Intent intent = new Intent();
			intent.setClass(this, SelectCalendarActivity.class);
			// The picker's reply is expected with result code 4 and the date in the "date" extra.
			startActivityForResult(intent, 0);
			break;
		case R.id.mRCTextView:
			Intent intent2 = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			bundle.putString("name", name);
			intent2.putExtras(bundle);
			intent2.setClass(this, ChooseSchoolActivity.class);
			// The picker's reply is expected with result code 5 and the school in the "id" and
			// "name" extras.
			startActivityForResult(intent2, 1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mTimeLinearLayout:
			// Free time and job preference are edited in web pages addressed by the user id, and
			// nothing is returned to this screen.
			IntentToActivity("空余时间", Basic.Server + "/data/web/Time.aspx?UserId=" + Basic.UserID);
			break;
		case R.id.mLoveLinearLayout:
			IntentToActivity("求职意向", Basic.Server + "/data/web/Love.aspx?UserId=" + Basic.UserID);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens WebViewActivity with a title and URL and does not wait for a result.
	 */
	private void IntentToActivity(String title, String url) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("url", url);
		intent.putExtras(bundle);
		intent.setClass(this, WebViewActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, not requestCode: 5 is a school, 4 a birthday date, 7 a reload. A
		// reply without data is ignored.
		if (data != null) {
			if (resultCode == 5) {
				Bundle bundle = data.getExtras();
				id = bundle.getString("id");
				name = bundle.getString("name");
				mRCTextView.setText(name);
			} else if (resultCode == 4) {
				birthday = data.getStringExtra("date");
				mBirthdayTextView.setText(birthday);
			} else if (resultCode == 7) {
				// Reloads the profile; if a request is still running, this call starts nothing.
				GetUserInfo();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void GetUserInfo() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// On JSONException, model keeps its earlier value (null on the first
						// load), yet the message is still sent so the loading prompt closes.
						model = BasicDataSource.GetUserInfo();
					} catch (JSONException e) {
						Log.i("mlog", "报名发生异常:" + e.getMessage());
					}
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	private void UpdateUserInfo() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Stays empty if the call throws; the handler then shows user_21.
					String result = "";
					try {
						// The address is taken from the loaded model rather than an edit field;
						// onClick ensures model is not null here.
						result = BasicDataSource.UpdateUserInfo(realName, SEX, birthday, height, weight, model.getAddress(), remark, phone, card, qq, id);
					} catch (JSONException e) {
						Log.i("mlog", "报名发生异常:" + e.getMessage());
					}
					Message message = new Message();
					message.obj = result;
					message.what = 0;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Runs on the thread that created it, so it may touch the views; the weak reference lets a
	 * finished activity be collected while a request is still running.
	 */
	static class MyHandler extends Handler {
		WeakReference<MyResumeActivity> mActivity;

		public MyHandler(MyResumeActivity activity) {
			mActivity = new WeakReference<MyResumeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The activity may already be collected, in which case the reply is dropped.
			final MyResumeActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// Every reply closes the loading prompt and clears thread, so the next load or save
			// can start.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what) {
			case 0:
				try {
					String result = msg.obj.toString();
					if (!result.equals("")) {
						JSONObject object = new JSONObject(result);
						// The reply is JSON whose "state" is "yes" on success; otherwise its
						// "errorMsg" is shown.
						if (object.getString("state").equals("yes")) {
							activity.IsOut = true;
							activity.mPromptMessage.LoadingPrompt(true, activity.getString(R.string.resume_24));

							// The saved name is stored in preferences and in Basic.RealName before
							// the screen closes.
							SharedPreferences.Editor editor = activity.sharedPreferences.edit();
							editor.putString("REALNAME", activity.realName);
							editor.commit();
							Basic.RealName = activity.realName;

							// The finish is delayed by 1000 ms so the resume_24 prompt stays
							// visible before the screen closes.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									activity.finish();
								}
							}, 1000);
						} else {
							activity.mPromptMessage.LoadingPrompt(true, object.getString("errorMsg"));
						}
					} else {
						// A failed request sends an empty result.
						activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.user_21));
					}
				} catch (JSONException e) {
					// Covers malformed JSON and a missing "state" or "errorMsg" key.
					activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.user_21));
				}
				break;
			case 1:
				// model is null when the load failed, and the fields then stay as they were.
				if (activity.model != null) {
					activity.mRealNameEditText.setText(activity.model.getTrueName());
					activity.mHeightEditText.setText(activity.model.getHeight());
					activity.mWeightEditText.setText(activity.model.getWeight());
					activity.mPhoneEditText.setText(activity.model.getMobile());
					activity.mCardEditText.setText(activity.model.getCardId());
					activity.mRemarkEditText.setText(activity.model.getRemark());
					activity.mQQEditText.setText(activity.model.getName());
					activity.mRCTextView.setText(activity.model.getSchoolname());

					// The school and area ids are kept so the pickers and the save start from the
					// stored values.
					activity.id = activity.model.getSchoolId();
					activity.name = activity.model.getSchoolname();
					activity.AreaId = activity.model.getAreaId();
					activity.CityId = activity.model.getCityId();
					// The stored birthday is cut by subStringDateTimeToT before display.
					activity.mBirthdayTextView.setText(AndroidCommonHelper.subStringDateTimeToT(activity.model.getBirthday()));
					// A sex of "0" is treated as "1", so one of the two options is always
					// selected.
					if (activity.model.getSex().equals("0")) {
						activity.model.setSex("1");
					}
					activity.SEX = activity.model.getSex();
					activity.setSex();

					// A profile that already has a real name lets the user leave with the back
					// icon.
					if (!activity.model.getTrueName().equals("")) {
						activity.IsOut = true;
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Clearing thread lets GetUserInfo or UpdateUserInfo start a new request.
	 */
	private void stopThread() {
		if (thread != null) {
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}

	/**
	 * The selected option gets its _01 icon and the other its _02 icon: SEX "1" shows boy_01 and
	 * girl_02, and any other value shows boy_02 and girl_01.
	 */
	private void setSex() {
		if (SEX.equals("1")) {
			Drawable drawable = getResources().getDrawable(R.drawable.boy_01);
			drawable.setBounds(0, 0, drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth());
			mSexBoyTextView.setCompoundDrawables(drawable, null, null, null);

			Drawable drawable2 = getResources().getDrawable(R.drawable.girl_02);
			drawable2.setBounds(0, 0, drawable2.getIntrinsicHeight(), drawable2.getIntrinsicWidth());
			mSexGirlTextView.setCompoundDrawables(drawable2, null, null, null);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.boy_02);
			drawable.setBounds(0, 0, drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth());
			mSexBoyTextView.setCompoundDrawables(drawable, null, null, null);

			Drawable drawable2 = getResources().getDrawable(R.drawable.girl_01);
			drawable2.setBounds(0, 0, drawable2.getIntrinsicHeight(), drawable2.getIntrinsicWidth());
			mSexGirlTextView.setCompoundDrawables(drawable2, null, null, null);
		}
	}
}
