/*
 * Runs the "more" tab as a fragment. It shows the app version, the size of the cache folder, and a
 * customer phone number loaded in the background, and it links to feedback, web pages, an update
 * check and a cache-clearing dialog. Each onResume starts a thread that calls
 * BasicDataSource.GetTel and sends the reply string to MyHandler. MyHandler clears the thread
 * field, parses the JSON and stores the number in tel, which the phone row then dials. The
 * `thread` field is the only guard against overlapping loads, so it must be cleared after each
 * reply for the next resume to fetch again.
 */
package com.quaranix.android.online.active;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaranix.android.lib.AndroidCommonHelper;
import com.quaranix.android.lib.FileHelper;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends Fragment implements View.OnClickListener {

	/**
	 * 版本号
	 */
	public TextView mVersionTextView;
	/**
	 * 版本更新
	 */
	public TextView mUpdateVersion;
	/** Dialog加载提示 */
	public PromptMessage mPromptMessage;
	/**
	 * Set from getActivity() when the view is first built, and read by getVersionCode and the
	 * clear-cache dialog.
	 */
	public Context context;

	public RelativeLayout mPhoneRelativeLayout;
	public TextView mUserRemark;
	public TextView mAboutus;
	public TextView mFeedBack;
	public TextView mCustomPhone;
	public RelativeLayout mClearCacheRelativeLayout;
	public TextView mClearTextView;

	/**
	 * Built when the fragment is constructed, so it is bound to that thread's looper, and replies
	 * are handled there.
	 */
	public MyHandler mHandler = new MyHandler(this);
	public Thread thread;
	/**
	 * Empty until a reply with state "yes" arrives, so the phone row dials an empty number before
	 * then.
	 */
	public String tel = "";

	private View view;
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused, so inflation and initView run only the first time
		// the view is requested.
		if (view == null) {
			super.onCreate(savedInstanceState);
			view = inflater
					.inflate(R.layout.activity_more, container, false);
			mPromptMessage = new PromptMessage(view.findViewById(R.id.mPromprMessage));
			// Must be set before initView, because initView calls getVersionCode, which uses
			// context.
			context = getActivity();
			initView(view);
		}
		// A View can have only one parent, so the cached view is detached from its old container
		// before it is returned again, or adding it would fail.
		ViewGroup parent = (ViewGroup) view.getParent();  
		if (parent != null) {  
		parent.removeView(view);  
		}  
		return view;
	}

	/**
	 * 初始化组件
	 */
	private void initView(View view) {
		mUserRemark = (TextView) view.findViewById(R.id.mUserRemark);
		mUserRemark.setOnClickListener(this);

		mUpdateVersion = (TextView) view.findViewById(R.id.mUpdateVersion);
		mUpdateVersion.setOnClickListener(this);

		mAboutus = (TextView) view.findViewById(R.id.mAboutus);
		mAboutus.setOnClickListener(this);

		mFeedBack = (TextView) view.findViewById(R.id.mFeedBack);
		mFeedBack.setOnClickListener(this);

		mCustomPhone = (TextView) view.findViewById(R.id.mCustomPhone);

		mClearTextView = (TextView) view.findViewById(R.id.mClearTextView);

		// 版本号
		mVersionTextView = (TextView) view.findViewById(R.id.mVersionTextView);
		// Prefixes "1." to the integer version code: a code of 7 shows "当前版本号：1.7", and a failed
		// lookup shows "1.0".
		mVersionTextView.setText("当前版本号：1." + getVersionCode());

		mPhoneRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.mPhoneRelativeLayout);
		mPhoneRelativeLayout.setOnClickListener(this);

		mClearCacheRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.mClearCacheRelativeLayout);
		mClearCacheRelativeLayout.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		// Both values are refreshed on every resume, so a phone change or a cache cleared
		// elsewhere shows up on return.
		GetTel();
		getAutoFileOrFilesSize();
		super.onResume();
	}

	private void getAutoFileOrFilesSize() {
		mClearTextView.setText(FileHelper.getAutoFileOrFilesSize(AndroidCommonHelper.getRootFilePath()));
	}
	
	private void clearFile() {
		// After deleting, the size is read again so the label reflects the emptied folder.
		FileHelper.deleteFolderFile(AndroidCommonHelper.getRootFilePath(), false);
		getAutoFileOrFilesSize();
	}
	
	/**
	 * Looks up the package by its literal name; any exception is logged and the default 0 is
	 * returned.
	 */
	private int getVersionCode() {
		PackageInfo packInfo;
		int versionCode = 0;
		try {
			packInfo = context.getPackageManager().getPackageInfo(
					"com.quaranix.android.online.active", 0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("mlog", ":" + e.getMessage());
		}
		return versionCode;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mFeedBack:
			startActivity(new Intent().setClass(getActivity(),
					FeedBackActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.mUserRemark:
			IntentToActivity("使用说明",
					Basic.Server + "/data/web/instructions.htm");
			break;
		case R.id.mUpdateVersion:
			// A new Handler on the UI thread posts checkUpdateRunnable. The update check therefore runs
			// on the main thread, just after this click returns.
			new Handler().post(checkUpdateRunnable);
			break;
		case R.id.mAboutus:
			IntentToActivity("关于我们",
					Basic.Server + "/data/web/about.htm");
			break;
		case R.id.mPhoneRelativeLayout:
			// Dashes are stripped before dialing, so "400-123-4567" becomes "4001234567".
			startActivity(AndroidCommonHelper.CallPhone(tel.replace("-", "")));
			break;
		case R.id.mClearCacheRelativeLayout:
			showDialogClearCache();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens WebViewActivity with the page title and address passed as "title" and "url" extras,
	 * using the same slide animation as feedback.
	 */
	private void IntentToActivity(String title, String url) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("url", url);
		intent.putExtras(bundle);
		intent.setClass(getActivity(), WebViewActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	private void GetTel() {
		// A non-null thread means a load is still pending, and the call does nothing until the
		// handler or onDestroy clears the field.
		if (thread == null) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// If GetTel throws, the empty string is sent, and the handler's JSON parse
					// then fails and is only logged.
					String result = "";
					try {
						result = BasicDataSource.GetTel();
					} catch (JSONException e) {
						Log.i("mlog", "异常信息为:" + e.getMessage());
					}

					Message message = new Message();
					message.what = 0;
					message.obj = result;

					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	
	/**
	 * Only drops the reference: a running thread is not interrupted, and it still sends its reply.
	 */
	private void stopThread() {
		if (thread != null) {
			thread = null;
		}
	}

	@Override
	public void onDestroy() {
		stopThread();
		super.onDestroy();
	}

	/**
	 * When no update is found, a non-empty Basic.msg is shown in place of the standard "no update"
	 * text.
	 */
	Runnable checkUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			UpdateManager updateManager = new UpdateManager(getActivity());
			if (updateManager.isUpdate()) {
				updateManager.showNoticeDialog();
			} else {
				if (!Basic.msg.equals("")) {
					mPromptMessage.ErrorPrompt(Basic.msg);
				} else {
					mPromptMessage.ErrorPrompt(getString(R.string.soft_update_no));
				}
			}
		}
	};
	
	private void showDialogClearCache() {
		
		
		// A throwaway LinearLayout serves as the parent only so the root's layout params are
		// resolved; the view is not attached to it.
		View view = getActivity().getLayoutInflater().inflate(R.layout.clear_cache, new LinearLayout(context), false);
		final Dialog dialog = new Dialog(context, R.style.transparentFrameWindowStyle);  
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 
        
        Window window = dialog.getWindow();  
        window.setWindowAnimations(R.style.main_menu_animstyle);//设置弹窗进入退出动画  
        WindowManager.LayoutParams wl = window.getAttributes();  
        wl.x = 0;  //这两行设置了dialog的位置  
        wl.y = AndroidCommonHelper.getScreenWidthPixels(getActivity());
        // The width spans the whole screen, and onWindowAttributesChanged below applies these
        // attributes to the dialog window.
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;    
        dialog.onWindowAttributesChanged(wl);      
  
        dialog.setCanceledOnTouchOutside(true);  
  
        dialog.show();
		
		// This button confirms: it clears the cache folder, refreshes the size label, then closes
		// the dialog.
		Button mLoginOutButton = (Button) view
				.findViewById(R.id.mLoginOutButton);
		mLoginOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFile();
				dialog.cancel();
			}
		});

		Button mCancelButton = (Button) view.findViewById(R.id.mCalcelButton);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Holds the fragment through a WeakReference and turns the GetTel reply into the displayed
	 * number.
	 */
	static class MyHandler extends Handler {// 加static是为了防止内存泄露
		WeakReference<MoreActivity> mActivity;

		public MyHandler(MoreActivity activity) {
			mActivity = new WeakReference<MoreActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MoreActivity activity = mActivity.get();
			// Clearing the thread first lets the next onResume start a new load, even if parsing
			// below fails.
			activity.stopThread();
			String result = msg.obj.toString();
			switch (msg.what) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(result);
					String state = jsonObject.getString("state");
					// Only a "yes" state updates tel and the label; any other reply leaves the
					// previous number in place.
					if ("yes".equals(state)) {
						activity.tel = jsonObject.getString("tel");
						activity.mCustomPhone.setText(activity.tel);
					}
				} catch (JSONException e) {
					Log.i("mlog", "JSON解析异常信息为:" + e.getMessage());
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
}
