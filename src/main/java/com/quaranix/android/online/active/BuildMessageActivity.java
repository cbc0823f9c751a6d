/*
 * Shows one shared post with its author, time, cover image and photo grid, and lets the user list,
 * add and like its comments. Each network call runs on a new worker thread that calls
 * BasicDataSource and posts a coded Message to MyHandler, which updates the views on the main
 * thread. The single thread field acts as a busy flag: a new request starts only while it is null,
 * and the handler clears it before acting on each result. Successful posts chain a delayed reload,
 * and the result code records whether a like succeeded.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.lib.ImageLoader;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.online.data.BasicDataSource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildMessageActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds the activity weakly so a queued message does not keep a finished screen alive. Message
	 * codes: 0 means comments were loaded into list, 1 is the add-comment reply, 2 the like reply,
	 * 5 the like count and state; 1, 2 and 5 carry a JSON string in obj.
	 */
	static class MyHandler extends Handler {
		WeakReference<BuildMessageActivity> mActivity;

		public MyHandler(BuildMessageActivity activity) {
			mActivity = new WeakReference<BuildMessageActivity>(activity);
		}

		public void handleMessage(Message msg) {
			BuildMessageActivity activity = mActivity.get();
			// Closing the prompt and clearing the thread field first reopens the request guard, so
			// the delayed reloads below and any later request can start.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			JSONObject jsonObject = null;
			String result = "";
			switch (msg.what) {
			case 0:
				activity.BindDataView();
				break;

			case 1: // 添加评论
				result = msg.obj.toString();
				try {
					// The reply must hold "msg" and "state"; a reply that is not such JSON throws
					// JSONException, which is only printed, so no message reaches the user.
					jsonObject = new JSONObject(result);
					activity.mPromptMessage.LoadingPrompt(true,
							jsonObject.getString("msg"));
					if (jsonObject.getString("state").equals("yes")) {
						activity.mBuildEditText.setText("");
						// The Runnable runs on the main thread one second later; if another
						// request is in flight by then, the guard in loadDataSource skips the
						// reload.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								activity.loadDataSource();
							}
						}, 1000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 2: // 添加点赞
				try {
					result = msg.obj.toString();
					jsonObject = new JSONObject(result);
					activity.mPromptMessage.LoadingPrompt(true,
							jsonObject.getString("msg"));
					if (jsonObject.getString("state").equals("yes")) {
						// 3 replaces the default 1 and is handed back through setResult when the
						// user taps back.
						activity.resultCode = 3;
						new Handler().postDelayed(new Runnable() {
						public void run() {
							activity.loadDataSource_01();
						}
					}, 1000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
				
			case 5: // 加载点赞数量和点赞状态
				try {
					result = msg.obj.toString();
					jsonObject = new JSONObject(result);
					activity.mZhanCountTextView.setText(jsonObject
							.getString("ZhanCount"));

					// Reset to the empty icon first so a repeated load reflects the current state;
					// only the exact string "true" gives the filled icon.
					activity.mZhanImageView
							.setImageResource(R.drawable.zan_no);
					if (jsonObject.getString("IsZhan").equals("true")) {
						activity.mZhanImageView
								.setImageResource(R.drawable.zan_ok);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			}
			super.handleMessage(msg);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features can't be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_build_message);
		context = this;
		// 加载显示提示信息
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));

		mNameTextView = (TextView) findViewById(R.id.mNameTextView);
		mTimeTextView = (TextView) findViewById(R.id.mTimeTextView);
		mCountTextView = (TextView) findViewById(R.id.mCountTextView);
		mZhanCountTextView = (TextView) findViewById(R.id.mZhanCountTextView);
		mZhanImageView = (ImageView) findViewById(R.id.mZhanImageView);
		mZhanImageView.setOnClickListener(this);

		mAddLinearLayout = (LinearLayout) findViewById(R.id.mImageLinearLayout);
		mBuildLinearLayout_03 = (LinearLayout) findViewById(R.id.mBuildLinearLayout_03);
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mTitleNameTextView = (TextView) findViewById(R.id.mTitleNameTextView);
		mClassImageView = (ImageView) findViewById(R.id.mClassImageView);
		mBuildEditText = (EditText) findViewById(R.id.mBuildEditText);

		// All six values are read as strings; without extras they all stay null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			name = bundle.getString("name");
			photos = bundle.getString("photos");
			pic = bundle.getString("pic");
			time = bundle.getString("time");
			id = bundle.getString("id");
			remark = bundle.getString("remark");
		}
		Log.i("mlog", "photos:" + photos);
		Log.i("mlog", "pic:" + pic);
		mTitleNameTextView.setText(remark);
		// Comma-separated URLs; for example "a,b,c,d" gives four entries, which AddImage lays out
		// as two rows.
		String[] photoUrls = photos.split(",");
		mNameTextView.setText(name);
		mTimeTextView.setText(time);
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(context);
		}
		mImageLoader.DisplayImage(pic, mClassImageView, false);

		mBuildTextView = (TextView) findViewById(R.id.mBuildTextView);
		mBuildTextView.setOnClickListener(this);
		AddImage(photoUrls);

		loadDataSource();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView: // 返回
			// resultCode is 1 unless a like succeeded during this visit, in which case it is 3.
			setResult(resultCode);
			finish();
			break;
		case R.id.mZhanImageView: // 点赞
			AddZhan();
			break;
		case R.id.mBuildTextView: // 添加评论
			String remark = mBuildEditText.getText().toString();
			// Only an exactly empty field is rejected; whitespace-only text is still sent.
			if ("".equals(remark)) {
				mPromptMessage.ErrorPrompt("请输入评论的内容");
			} else {
				AddBuild();
			}
			break;
		}
	}

	// 提交评论
	private void AddBuild() {
		// Does nothing while another request is running, so a tap during a load is dropped without
		// notice.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_09));
			thread = new Thread(new Runnable() {
				public void run() {
					String result = "";
					try {
						// The text is read on the worker thread when the request runs. If the call
						// throws, the message is still sent, so the handler still clears the
						// guard.
						result = BasicDataSource.AddShareCommentBySId(id,
								mBuildEditText.getText().toString());
					} catch (Exception e) {
						Log.i("mlog",
								"loadCityArea异常信息:" + e.getMessage());
					}
					Message message = new Message();
					message.what = 1;
					message.obj = result;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	// 提交点赞
	private void AddZhan() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				public void run() {
					String result = "";
					try {
						// Only JSONException is caught here; after it the message is still sent
						// and the guard is cleared.
						result = BasicDataSource.AddZhanBySId(id);
					} catch (JSONException e) {
						Log.i("mlog",
								"loadDataSource异常信息:" + e.getMessage());
					}
					Message message = new Message();
					message.what = 2;
					message.obj = result;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	// 每行显示三张图片
	private void AddImage(String[] photoUrls) {
		LayoutInflater inflater;
		mAddLinearLayout.removeAllViews();

		// Each pass fills one row of three slots, advancing i inside the body. With 4 URLs: pass
		// one shows 0, 1, 2 (i ends at 2, the loop makes it 3); pass two shows 3 in slot one,
		// leaves slots two and three empty, and the loop ends at 5.
		for (int i = 0; i < photoUrls.length; i++) {
			inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.build_photo_item_01,
					new LinearLayout(context), false);
			if (i < photoUrls.length) {
				ImageView imageView_01 = (ImageView) view
						.findViewById(R.id.mImageView_01);

				if (mImageLoader != null) {
					mImageLoader
							.DisplayImage(photoUrls[i], imageView_01, false);
				}
				// Only the first image of each row opens the gallery, and it passes the whole
				// photos string rather than the tapped URL, with request code 1.
				imageView_01.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("photos", photos);
						intent.putExtras(bundle);
						intent.setClass(BuildMessageActivity.this,
								GalleryUrlActivity.class);
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				});
				i++;
			}

			if (i < photoUrls.length) {
				ImageView mImageView_02 = (ImageView) view
						.findViewById(R.id.mImageView_02);

				if (mImageLoader != null) {
					mImageLoader
							.DisplayImage(photoUrls[i], mImageView_02, false);
				}
				i++;
			}

			if (i < photoUrls.length) {
				ImageView mImageView_03 = (ImageView) view
						.findViewById(R.id.mImageView_03);
				if (mImageLoader != null) {
					mImageLoader
							.DisplayImage(photoUrls[i], mImageView_03, false);
				}
			}
			mAddLinearLayout.addView(view);
		}
	}

	// 加载评论列表
	final void loadDataSource() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				public void run() {
					try {
						// list is replaced on the worker thread and read by BindDataView on the
						// main thread after message 0; on JSONException the previous list is kept.
						list = BasicDataSource.GetShareCommentBySId(id);
					} catch (JSONException e) {
						Log.i("mlog",
								"loadCityArea异常信息:" + e.getMessage());
					}
					mHandler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	// 加载评论和点赞信息
	final void loadDataSource_01() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				public void run() {
					String result = "";
					try {
						result = BasicDataSource.GetShareCommentCount(id);
					} catch (JSONException e) {
						Log.i("mlog",
								"loadCityArea异常信息:" + e.getMessage());
					}
					Message message = new Message();
					message.obj = result;
					message.what = 5;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	private void BindDataView() {
		LayoutInflater inflater;
		mBuildLinearLayout_03.removeAllViews();
		inflater = LayoutInflater.from(context);

		// With no comments the header counts can't come from a comment model, so they are fetched
		// separately; handleMessage already cleared the guard, so this request starts.
		if(list.size()==0){
			loadDataSource_01();
		}
		
		for (ListItemModel model : list) {
			View view = inflater.inflate(R.layout.add_buil_item,
					new LinearLayout(context), false);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.mBuildImageView);

			if (mImageLoader == null) {
				mImageLoader = new ImageLoader(context);
			}
			mImageLoader.DisplayImage(model.getImgUrl(), imageView, false);

			TextView mBuildNameTextView = (TextView) view
					.findViewById(R.id.mBuildNameTextView);
			mBuildNameTextView.setText(model.getName());

			TextView mBuildTimeTextView = (TextView) view
					.findViewById(R.id.mBuildTimeTextView);
			mBuildTimeTextView.setText(model.getCreatedt());

			TextView mBuildRemarkTextView = (TextView) view
					.findViewById(R.id.mBuildRemarkTextView);
			mBuildRemarkTextView.setText(model.getRemark());
			// Every comment overwrites the header's like count, comment count and like icon, so
			// the values from the last model in the list are the ones left on screen.
			mZhanCountTextView.setText(model.getCount());

			mCountTextView.setText(model.getBmCount());
			
			mZhanImageView.setImageResource(R.drawable.zan_no);
			if (model.getUnitName().equals("true")) {
				mZhanImageView.setImageResource(R.drawable.zan_ok);
			}
			mBuildLinearLayout_03.addView(view);
		}
	}

	// 停止线程
	private void stopThread() {
		if (thread != null) {
			// Nulling the field reopens the guard for the next request; the worker thread itself
			// is not interrupted.
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}

	private Context context;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * its handleMessage may touch views.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private PromptMessage mPromptMessage;
	private TextView mNameTextView;
	private TextView mTimeTextView;
	private TextView mCountTextView;
	private TextView mZhanCountTextView;
	private LinearLayout mBuildLinearLayout_03;
	private TextView mTitleNameTextView;
	private LinearLayout mAddLinearLayout;
	private TextView mBuildTextView;
	/**
	 * Starts empty so BindDataView can size and iterate it even if the first load fails.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();

	private ImageView mBackImageView;
	private ImageView mClassImageView;
	private ImageView mZhanImageView;

	private EditText mBuildEditText;
	/**
	 * The single in-flight request; non-null means busy, and only stopThread, called from the
	 * handler and onDestroy, clears it.
	 */
	private Thread thread;
	private ImageLoader mImageLoader;
	private String photos;
	private String pic;
	private String time;
	private String name;
	private String id;
	private String remark;
	/**
	 * 1 by default and 3 after a successful like; returned to the caller when the back image is
	 * tapped.
	 */
	private int resultCode = 1;
}
