/*
 * Collects four star ratings and a remark for the job and person named in the launching intent,
 * then submits them as one comment on a background thread. The add button checks the ratings in
 * turn and calls AddComments only when all four are at least 1. AddComments sends the request off
 * the UI thread and passes the raw reply string to MyHandler, which parses it on the UI thread. On
 * success the handler shows the server's message and finishes with result 0 a second later;
 * otherwise it shows an error. The thread field is the busy flag: AddComments sets it, and the
 * handler or onDestroy clears it.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 评价企业
 */
public class EvaluationCompanyActivity extends Activity {

	/**
	 * Each bar is read as an int when the add button is tapped, so a fractional rating is
	 * truncated; 0.5 becomes 0 and counts as not rated.
	 */
	private RatingBar mRatingBar_01, mRatingBar_02, mRatingBar_03,
			mRatingBar_04;

	public EditText mRemarkEditText;
	private Button mAddButton;
	/**
	 * JobId and UserId stay null when the intent has no extras. remark and the scores are written
	 * on the UI thread just before the request thread reads them.
	 */
	private String JobId, UserId, remark;
	private int score_01, score_02, score_03, score_04;
	private ImageView mBackImageView;
	public PromptMessage mPromptMessage;
	/**
	 * Non-null while a submit is running, which makes further taps on the add button do nothing.
	 */
	public Thread thread;
	/**
	 * MyHandler holds the activity only weakly, so a reply that arrives after the activity is gone
	 * is dropped.
	 */
	public MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_evaluation_company);
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is the same result code a successful submit returns, so the caller cannot
				// tell a cancel from a submit by the code.
				EvaluationCompanyActivity.this.setResult(0);
				finish();
			}
		});
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			JobId = bundle.getString("JobId");
			UserId = bundle.getString("UserId");
		}

		mRatingBar_01 = (RatingBar) findViewById(R.id.mRatingBar_01);
		mRatingBar_02 = (RatingBar) findViewById(R.id.mRatingBar_02);
		mRatingBar_03 = (RatingBar) findViewById(R.id.mRatingBar_03);
		mRatingBar_04 = (RatingBar) findViewById(R.id.mRatingBar_04);

		mRemarkEditText = (EditText) findViewById(R.id.mReamrkEditText);
		mAddButton = (Button) findViewById(R.id.mAddButton);
		mAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				score_01 = (int) mRatingBar_01.getRating();
				score_02 = (int) mRatingBar_02.getRating();
				score_03 = (int) mRatingBar_03.getRating();
				score_04 = (int) mRatingBar_04.getRating();
				remark = mRemarkEditText.getText().toString();
				// Only the first zero rating gets a prompt. For ratings 3,0,0,2 only the second
				// bar's message shows.
				if (score_01 == 0) {
					mPromptMessage
							.ErrorPrompt(EvaluationCompanyActivity.this
									.getString(R.string.str_18));
				} else if (score_02 == 0) {
					mPromptMessage
							.ErrorPrompt(EvaluationCompanyActivity.this
									.getString(R.string.str_19));
				} else if (score_03 == 0) {
					mPromptMessage
							.ErrorPrompt(EvaluationCompanyActivity.this
									.getString(R.string.str_20));
				} else if (score_04 == 0) {
					mPromptMessage
							.ErrorPrompt(EvaluationCompanyActivity.this
									.getString(R.string.str_21));
				} else {
					AddComments();
				}
			}
		});

	}

	public void AddComments() {

		// A tap while a request is still running is ignored; the handler clears thread so that a
		// later tap can submit again.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String result = "";
					try {
						result = BasicDataSource.AddComments(UserId, JobId,
								"2", Basic.UserID, remark, "", "", "", "",
								String.valueOf(score_01),
								String.valueOf(score_03),
								String.valueOf(score_02),
								String.valueOf(score_04));
					} catch (Exception e) {

					}
					// On an exception the result stays "", so the handler's JSON parse fails and
					// it shows the network failure prompt.
					Message message = new Message();
					message.obj = result;
					mHandler.sendMessage(message);
				}
			});
			// A freshly created thread is never alive, so this always starts it.
			if (!thread.isAlive()) {
				thread.start();
			}
		}

	}

	private void stopThread() {
		if (thread != null) {
			// Dropping the reference is what lets AddComments start a new request.
			this.mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	static class MyHandler extends Handler {
		WeakReference<EvaluationCompanyActivity> mActivity;

		public MyHandler(EvaluationCompanyActivity activity) {
			mActivity = new WeakReference<EvaluationCompanyActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final EvaluationCompanyActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// thread is cleared before the reply is parsed, so the user can retry after either an
			// error or a failed parse.
			activity.stopThread();
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());

				// Only a state of exactly "yes" counts as success. Any other state shows the
				// reply's errorMsg, and a missing key or unparseable reply falls into the catch.
				if ("yes".equals(jsonObject.getString("state"))) {
					activity.mPromptMessage.LoadingPrompt(true,
							jsonObject.getString("msg"));
					activity.mPromptMessage.CloseLoadingRelativeLayout();
					// This Handler is created on the UI thread, so the delayed finish runs there
					// after 1000 ms and the success message stays visible for about a second.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Finishing here triggers the caller's onActivityResult, which reloads
							// its list.
							activity.setResult(0);
							activity.finish();
						}
					}, 1000);
				} else {
					activity.mPromptMessage.ErrorPrompt(jsonObject
							.getString("errorMsg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				activity.mPromptMessage.ErrorPrompt(activity
						.getString(R.string.user_21));
			}

			super.handleMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}

}
