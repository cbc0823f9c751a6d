/*
 * Decides whether a newer build exists by comparing the installed versionCode with the one the
 * server reports, then offers, downloads and hands the package to the system installer. isUpdate
 * must run first: its worker thread, which the caller waits for, is the only code that sets
 * serviceCode and mUrl. showNoticeDialog leads to showDownloadDialog, whose download thread writes
 * to the app's root folder and posts progress and finish messages to mHandler on the thread that
 * built this object. cancelUpdate is shared between the dialog's cancel button and the download
 * loop.
 */
package com.quaranix.android.online.active;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.quaranix.android.lib.AndroidCommonHelper;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件更新：比较本机与服务器的版本号，有新版本时提示下载并安装
 */
public class UpdateManager {
	/**
	 * Message codes understood by mHandler; other what values are ignored.
	 */
	private static final int DOWNLOAD = 1;// 下载中
	private static final int DOWNLOAD_FINISH = 2;// 下载结束
	private Context mContext;
	/**
	 * Stays 0 when the check fails, which never counts as newer than a local versionCode of 0 or
	 * more.
	 */
	private int serviceCode = 0;// 服务器上的版本号
	/**
	 * Set only by a successful isUpdate; both the download and getApkName read it.
	 */
	private String mUrl = "";// 安装包地址
	private String mSavePath;// 下载保存路径
	/**
	 * Written by the download thread as 0-100 and read by the handler when a DOWNLOAD message is
	 * handled.
	 */
	private int progress;// 下载进度
	/**
	 * Checked before each read in the download loop, so cancelling stops within one 1024-byte
	 * chunk and skips the install.
	 */
	private boolean cancelUpdate = false;// 是否取消下载
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * UpdateManager must be built on the UI thread for the dialog updates.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// Reads the field when the message is handled, so several queued messages can show
				// the same latest value.
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查是否有新版本；连不上服务器时为false，Basic.msg说明原因
	 */
	public boolean isUpdate() {
		// The installed version is read before the request, and on NameNotFoundException it is 0.
		int versionCode = getVersionCode(mContext);
		// The callers run this on the UI thread, where no request may be made, so it runs on a
		// worker thread that is waited for.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json = BasicDataSource.GetVersion();
					if (!json.equals("")) {
						JSONObject JSON = new JSONObject(json);
						if (JSON.getString("state").equals("yes")) {
							// "data" holds a JSON array as a string; only its first element is
							// used, e.g. VersionCode 12 against an installed 11 makes isUpdate
							// true.
							JSONObject jsonObject = new JSONArray(JSON.getString("data")).getJSONObject(0);
							serviceCode = jsonObject.getInt("VersionCode");
							mUrl = jsonObject.getString("Url");
						} else {
							// Basic.msg is set only when the server answers with a state other
							// than "yes"; an empty reply leaves it unchanged.
							Basic.msg = JSON.getString("errorMsg");
						}
					}
				} catch (JSONException e) {
					Log.i("mlog", "isUpdate异常信息:" + e.getMessage());
				}
			}
		});
		thread.start();
		try {
			// Blocks the calling thread until the request finishes, with no timeout of its own.
			thread.join();
		} catch (InterruptedException e) {
			Log.i("mlog", "isUpdate异常信息:" + e.getMessage());
		}
		// Equal codes give false, as do 11 on the server against 12 installed.
		return serviceCode > versionCode;
	}

	/**
	 * 本机软件的版本号
	 */
	private int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 显示软件更新对话框
	 */
	public void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		// 更新
		builder.setPositiveButton(R.string.soft_update_updatebtn, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The download starts right away inside showDownloadDialog, not on a later tap.
				showDownloadDialog();
			}
		});
		// 稍后更新
		builder.setNegativeButton(R.string.soft_update_later, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 显示下载进度对话框，并开始下载
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton(R.string.soft_update_cancel, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The loop sees the flag at its next check; bytes already written stay in the
				// file.
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		downloadApk();
	}

	/**
	 * 在子线程中下载安装包到应用的文件夹
	 */
	private void downloadApk() {
		// getRootFilePath creates the folder if it is missing.
		mSavePath = AndroidCommonHelper.getRootFilePath();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
					conn.connect();
					// getContentLength gives the byte count the server reports, used as the
					// denominator for progress below.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(new File(mSavePath, getApkName()));
					int count = 0;
					int numread;
					byte buf[] = new byte[1024];
					// 下载到结束或者被取消
					while (!cancelUpdate && (numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						// Example: after 524288 of 2097152 bytes, 0.25 × 100 gives 25.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWNLOAD);
					}
					fos.close();
					is.close();
					// Only a download that read to the end without cancel leads to installation.
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} catch (Exception e) {
					Log.i("mlog", "downloadApk异常信息:" + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * 安装包的文件名：下载地址的最后一段
	 */
	private String getApkName() {
		// Takes the text after the last slash, e.g. "a/b/app.apk" gives "app.apk"; with no slash,
		// lastIndexOf is -1 and the whole string is used.
		return mUrl.substring(mUrl.lastIndexOf("/") + 1);
	}

	/**
	 * 交给系统安装下载的安装包
	 */
	private void installApk() {
		File apkfile = new File(mSavePath, getApkName());
		// If the file is missing, nothing is launched.
		if (!apkfile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type with a file Uri is what lets the system installer open the
		// download.
		intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
