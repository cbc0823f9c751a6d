/*
 * Lets the user pick up to four gallery images, keeps their Uris in order and shows each in the
 * next free preview slot. On submit it checks that there is at least one photo and a description,
 * then uploads them on one worker thread as a multipart POST. The worker hands the server's reply
 * to MyHandler on the main thread, which reads the JSON state and either closes the screen with a
 * result code or shows the server's error. The thread field is shared state: while it is set,
 * further submit taps start no new upload.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：发布晒单，从相册选最多四张照片，写描述后上传；成功时返回结果码4
 */
public class BuildActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code sent with the gallery pick and checked again in onActivityResult, so results
	 * for other requests are ignored.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int MAX_PHOTOS = 4;// 最多照片数
	private ImageView mBackImageView;// 返回图标
	private TextView mBuildTextView;// 发布
	private EditText mRemarkEditText;// 描述
	private LinearLayout mAddLinearLayout;// 添加照片
	/**
	 * Slots fill in pick order: the next free slot's index always equals photos.size() before the
	 * add.
	 */
	private ImageView[] mImageViews = new ImageView[MAX_PHOTOS];// 已选的照片
	private PromptMessage mPromptMessage;
	// 已选照片的地址
	private ArrayList<Uri> photos = new ArrayList<Uri>();
	/**
	 * Read from the edit box on the UI thread at submit time and later read by the upload thread
	 * inside uploadFile.
	 */
	private String descrip = "";
	/**
	 * Non-null from the start of an upload until MyHandler or onDestroy calls stopThread, so a
	 * second tap meanwhile does nothing.
	 */
	private Thread thread;
	/**
	 * Created during field setup on the UI thread, so the no-argument Handler binds to the main
	 * looper and handleMessage runs there.
	 */
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_build);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		initView();
	}

	private void initView() {
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mBuildTextView = (TextView) findViewById(R.id.mBuildTextView);
		mBuildTextView.setOnClickListener(this);
		mRemarkEditText = (EditText) findViewById(R.id.mReamrkEditText);
		mAddLinearLayout = (LinearLayout) findViewById(R.id.mAddLinearLayout);
		mAddLinearLayout.setOnClickListener(this);
		mImageViews[0] = (ImageView) findViewById(R.id.mImageView_01);
		mImageViews[1] = (ImageView) findViewById(R.id.mImageView_02);
		mImageViews[2] = (ImageView) findViewById(R.id.mImageView_03);
		mImageViews[3] = (ImageView) findViewById(R.id.mImageView_04);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mAddLinearLayout:
			if (photos.size() >= MAX_PHOTOS) {
				mPromptMessage.ErrorPrompt("最多只能选择" + MAX_PHOTOS + "张照片");
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			}
			break;
		case R.id.mBuildTextView:
			descrip = mRemarkEditText.getText().toString();
			// Photos are checked before the description, and only an exactly empty string is
			// rejected, so a description of spaces passes.
			if (photos.size() == 0) {
				mPromptMessage.ErrorPrompt("请选择照片");
			} else if (descrip.equals("")) {
				mPromptMessage.ErrorPrompt("还没有输入描述哦!");
			} else {
				UploadImage();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The size check keeps the index below four; e.g. with two photos chosen the new Uri shows
		// in mImageViews[2] and the count becomes 3. The view is set before photos.add because the
		// index is the current size.
		if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == RESULT_OK && data != null
				&& data.getData() != null && photos.size() < MAX_PHOTOS) {
			// 获得图片的uri，显示在下一个空位
			Uri uri = data.getData();
			Log.i("mlog", "uri:" + uri);
			mImageViews[photos.size()].setImageURI(uri);
			mImageViews[photos.size()].setVisibility(View.VISIBLE);
			photos.add(uri);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传图片
	 */
	private void UploadImage() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在上传...");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the UI thread; uploadFile returns "" on any failure, which the
					// handler reports as a lost connection.
					String result = uploadFile();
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
	 * 向服务器上传照片和描述，返回服务器的回复，失败时为""
	 */
	private String uploadFile() {
		String result = "";

		// A multipart body starts each part with "--*****\r\n" and ends with "--*****--\r\n"; the
		// boundary must match the one sent in Content-Type.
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
			con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

			DataOutputStream ds = new DataOutputStream(con.getOutputStream());

			String[][] fields = { { "method", "AddSharePhoto" }, { "UserId", Basic.UserID },
					{ "Descrip", descrip } };
			// For {"method","AddSharePhoto"} this writes "--*****", then "Content-Disposition:
			// form-data; name=\"method\"", a blank line and "AddSharePhoto", each ended by \r\n.
			for (String[] field : fields) {
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"" + field[0] + "\"" + end);
				ds.writeBytes(end);
				// The description may be Chinese, so the text is written as UTF-8 bytes.
				ds.write(field[1].getBytes("UTF-8"));
				ds.writeBytes(end);
			}

			byte[] buffer = new byte[1024];
			int length = -1;
			for (int i = 0; i < photos.size(); i++) {
				ds.writeBytes(twoHyphens + boundary + end);
				// Files go out in pick order as 1.jpg to 4.jpg, all under the same field name
				// "image", with no per-part Content-Type.
				ds.writeBytes("Content-Disposition: form-data; name=\"image\";filename=\"" + (i + 1) + ".jpg\"" + end);
				ds.writeBytes(end);
				// 照片通过ContentResolver读取
				InputStream fStream = getContentResolver().openInputStream(photos.get(i));
				// Copies the image in 1024-byte chunks straight into the request body.
				while ((length = fStream.read(buffer)) != -1) {
					ds.write(buffer, 0, length);
				}
				fStream.close();
				ds.writeBytes(end);
			}
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			ds.flush();

			// HttpURLConnection throws an IOException here for an error status, which the catch
			// below turns into the "" result.
			InputStream is = con.getInputStream();
			result = BasicDataSource.readString(is).trim();
		} catch (Exception e) {
			Log.d("mlog", "上傳异常：" + e.getMessage());
		}

		return result;
	}

	private void stopThread() {
		// Clearing the field is what lets a later tap start a new upload.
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

	/**
	 * Holds the activity only weakly, so a queued message does not keep a finished activity from
	 * being collected.
	 */
	static class MyHandler extends Handler {
		WeakReference<BuildActivity> mActivity;

		public MyHandler(BuildActivity activity) {
			mActivity = new WeakReference<BuildActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BuildActivity activity = mActivity.get();
			// The field is cleared before the reply is judged, so after an error the user can tap
			// submit again.
			activity.stopThread();
			String result = msg.obj.toString();
			if (result.equals("")) {
				activity.mPromptMessage.ErrorPrompt("服务器链接中断,请稍后再试");
			} else {
				try {
					// The reply is expected as JSON with "state"; on anything but "yes" the
					// "errorMsg" text is shown. A reply that is not JSON is only printed.
					JSONObject jsonObject = new JSONObject(result);
					// 发布成功，照片墙收到结果码4后重新加载
					if (jsonObject.getString("state").equals("yes")) {
						activity.mPromptMessage.CloseLoadingRelativeLayout();
						activity.setResult(4);
						activity.finish();
						activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						activity.mPromptMessage.ErrorPrompt(jsonObject.getString("errorMsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
	}
}
