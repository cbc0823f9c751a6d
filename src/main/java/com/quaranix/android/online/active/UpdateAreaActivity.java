package com.quaranix.android.online.active;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.online.data.BasicDataSource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
    * @ClassName: UpdateAreaActivity
    * @Description:修改区域
 */
public class UpdateAreaActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_area);
		final View mPromptView = findViewById(R.id.mPromprMessage);
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			AreaId = extras.getString("AreaId");
			CityId = extras.getString("CityId");
		}
		country = (WheelView) findViewById(R.id.country);
		city = (WheelView) findViewById(R.id.city);
		mPromptMessage = new PromptMessage(mPromptView);
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mSaveImageView = (ImageView) findViewById(R.id.mSaveImageView);
		mSaveImageView.setOnClickListener(this);
		// "0" requests the top-level list: results go to list and the handler gets message 0,
		// which builds the first wheel.
		loadCityArea("0");
	}

	/**
	 * 返回按钮
	 */
	public ImageView mBackImageView;

	/**
	 * 保存按钮
	 */
	public ImageView mSaveImageView;
	/**
	 * 城市
	 */
	public WheelView country;
	/**
	 * 区域
	 */
	public WheelView city;

	private boolean scrolling = false;

	public String AreaId;
	public String CityId;
	public int FROM_STATE = 0;

	/**
	 * 提示选件
	 */
	private PromptMessage mPromptMessage;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			finish();
			break;
		case R.id.mSaveImageView:
			// Ids are read from the current wheel positions. Nothing is saved while a list is
			// empty: after a failed load, or while the districts of a newly picked city load.
			if (list.isEmpty() || list_01.isEmpty()) {
				break;
			}
			UpdateArea(
					list.get(country.getCurrentItem()).getId(),
					list_01.get(city.getCurrentItem()).getId());
			break;
		}
	}

	private Thread thread;
	/** The city wheel moved while a load or save ran: the chosen city's districts load next. */
	private boolean reload = false;

	/**
	 * The parameters shadow the CityId and AreaId fields, so the values sent are those picked on
	 * the wheels.
	 */
	private void UpdateArea(final String CityId, final String AreaId) {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				String result = "";

				@Override
				public void run() {
					try {
						result = BasicDataSource.UpdateUserArea(CityId, AreaId);
					} catch (JSONException e) {
						Log.i("mlog", "UpdateArea异常信息:" + e.getMessage());
					}
					Message message = new Message();
					message.obj = result;
					// what 2 routes the reply to the save branch of the handler; 0 and 1 belong to
					// the area loads.
					message.what = 2;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Shares the single thread field with UpdateArea, so a load or a save started while another is
	 * running is dropped. A district load asked for then is kept in reload, and the handler starts
	 * it for the city the wheel shows.
	 */
	private void loadCityArea(final String id) {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<ListItemModel> _list = new ArrayList<ListItemModel>();
					try {
						_list = BasicDataSource
								.GetAreaListByPId(id);
					} catch (JSONException e) {
						Log.i("mlog", "loadCityArea异常信息:" + e.getMessage());
					}
					// The id picks the target, which the handler fills on the main thread: "0"
					// the top-level list, any other id list_01, the child list.
					if (id.equals("0")) {
						mHandler.obtainMessage(0, _list).sendToTarget();
					} else {
						mHandler.obtainMessage(1, _list).sendToTarget();
					}
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		} else {
			reload = true;
		}
	}

	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	private ArrayList<ListItemModel> list_01 = new ArrayList<ListItemModel>();

	private class CountryAdapter extends AbstractWheelTextAdapter {
		/**
		 * Constructor
		 */
		protected CountryAdapter(Context context) {
			super(context, R.layout.country_layout, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index).getName();
		}
	}

	public int cityIndex = 0;
	public int areaIndex = 0;

	private void loadParentArea() {
		// Keeps the last match; with no match cityIndex stays at its previous value, 0 at first.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId().equals(CityId)) {
				cityIndex = i;
			}
		}
		Log.i("mlog", "cityIndex:" + cityIndex);
		country.setViewAdapter(new CountryAdapter(this));
		country.setCurrentItem(cityIndex);
		country.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Changes during a fling are ignored; the scroll-finished listener reloads once at
				// the end instead.
				if (!scrolling) {
					list_01.clear();
					loadCityArea(list.get(country.getCurrentItem()).getId());
				}
			}
		});
		country.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				list_01.clear();
				loadCityArea(list.get(country.getCurrentItem()).getId());
			}
		});
		// Assumes CityId was passed in; with an empty value the first top-level entry's children
		// are loaded.
		if (CityId.equals("")) {
			loadCityArea(list.get(0).getId());
		} else {
			loadCityArea(CityId);
		}
	}

	private class CityAdapter extends AbstractWheelTextAdapter {
		/**
		 * Constructor
		 */
		protected CityAdapter(Context context) {
			super(context, R.layout.country_layout, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return list_01.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return list_01.get(index).getName();
		}
	}

	/**
	 * The parameter is unused; the adapter and the search both read list_01.
	 */
	private void updateCities(ArrayList<ListItemModel> list) {
		city.setViewAdapter(new CityAdapter(this));
		for (int i = 0; i < list_01.size(); i++) {
			String _AreaId = list_01.get(i).getId();
			// Keeps the last match against the AreaId extra; with no match the previous areaIndex is
			// reused.
			if (_AreaId.equals(AreaId)) {
				areaIndex = i;
			}
		}
		city.setCurrentItem(areaIndex);
	}

	private MyHandler mHandler = new MyHandler(this);

	static class MyHandler extends Handler {
		WeakReference<UpdateAreaActivity> mActivity;

		public MyHandler(UpdateAreaActivity activity) {
			mActivity = new WeakReference<UpdateAreaActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			final UpdateAreaActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// Clears the busy thread before dispatching, so loadParentArea can start the child
			// load it needs.
			activity.stopThread();
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// The city wheel moved while this load or save ran: a district load's rows belong to
			// the city shown before and are dropped, and the chosen city's load starts below.
			boolean reload = activity.reload;
			switch (msg.what) {
			case 0:
				activity.list.addAll((ArrayList<ListItemModel>) msg.obj);
				// The top list always has cities, so an empty one means the load failed.
				if (activity.list.isEmpty()) {
					activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.user_21));
				} else {
					activity.loadParentArea();
				}
				break;
			case 1:
				if (!reload) {
					activity.list_01.addAll((ArrayList<ListItemModel>) msg.obj);
					// Every city has districts, so an empty list means the load failed.
					if (activity.list_01.isEmpty()) {
						activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.user_21));
					}
				}
				activity.loadChildArea();
				break;
			case 2:
				try {
					final String result = msg.obj.toString();
					if (!result.equals("")) {
						JSONObject mJSONObject = new JSONObject(result);
						if (mJSONObject.getString("state").equals("yes")) {
							activity.mPromptMessage.LoadingPrompt(true, "区域保存成功");
							// 用postDelayed方式延迟执行跳转界面处理
							new Handler().postDelayed(new Runnable() {
								public void run() {
									Intent mIntent = new Intent();
									activity.setResult(7, mIntent);
									activity.finish();
								}
							}, 2000);
						} else {
							activity.mPromptMessage.LoadingPrompt(true,
									mJSONObject.getString("errorMsg"));
						}
					} else {
						// A failed request sends an empty result.
						activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.user_21));
					}
				} catch (JSONException e) {
					activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.user_21));
				}
				break;
			}
			if (reload) {
				activity.reload = false;
				activity.loadCityArea(activity.list.get(activity.country.getCurrentItem()).getId());
			}
			super.handleMessage(msg);
		}
	}

	private void loadChildArea() {
		updateCities(list_01);
	}

	private void stopThread() {
		if (thread != null) {
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}
}
