/*
 * Lets the user rate with four rating bars plus a remark and submits the result through
 * BasicDataSource.AddComments on a background thread. The JobId and "UserId" intent extras
 * identify what is rated, and Basic.UserID identifies who rates it. The submit button requires
 * every bar to be at least 1 before AddComments runs. The thread field blocks a second submission
 * until MyHandler receives the reply, which finishes the screen a second later on state "yes" and
 * otherwise shows an error.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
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

public class EvaluationActivity extends Activity{
	
	private ImageView mBackImageView;
	private RatingBar mRatingBar_01,mRatingBar_02,mRatingBar_03,mRatingBar_04;
	public EditText mRemarkEditText;
	private Button mAddButton;

	/**
	 * CompanyId comes from the "UserId" extra; both ids stay null when the intent has no extras.
	 */
	private String JobId,CompanyId,remark;
	private int score_01,score_02,score_03,score_04;
	
	public MyHandler mHandler = new MyHandler(this);
	public Thread thread;
	public PromptMessage mPromptMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_evaluation);
		mBackImageView = (ImageView)this.findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				EvaluationActivity.this.finish();
			}
		});
		
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		
		Bundle bundle= this.getIntent().getExtras();
		if(bundle!=null){
			JobId = bundle.getString("JobId");
			CompanyId = bundle.getString("UserId");
		}
		
		mRatingBar_01 = (RatingBar)findViewById(R.id.mRatingBar_01);
		mRatingBar_02 = (RatingBar)findViewById(R.id.mRatingBar_02);
		mRatingBar_03 = (RatingBar)findViewById(R.id.mRatingBar_03);
		mRatingBar_04 = (RatingBar)findViewById(R.id.mRatingBar_04);
		mRemarkEditText  = (EditText)findViewById(R.id.mReamrkEditText);
		mAddButton = (Button)findViewById(R.id.mAddButton);
		mAddButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The cast truncates, so a rating of 0.5 becomes 0 and counts as unrated, and 3.5
				// becomes 3.
				score_01 = (int)mRatingBar_01.getRating();
				score_02 = (int)mRatingBar_02.getRating();
				score_03 = (int)mRatingBar_03.getRating();
				score_04 = (int)mRatingBar_04.getRating();
				remark = mRemarkEditText.getText().toString();
				// The bars are checked in order and only the first zero is reported.
				if(score_01==0){
					mPromptMessage.ErrorPrompt(getString(R.string.str_10));
				}else if(score_02==0){
					mPromptMessage.ErrorPrompt(getString(R.string.str_11));
				}else if(score_03==0){
					mPromptMessage.ErrorPrompt(getString(R.string.str_12));
				}else if(score_04==0){
					mPromptMessage.ErrorPrompt(getString(R.string.str_13));
				}else{
					AddComments();
				}
			}
		});
	}
	/**
	 * 添加评论
	 */
	public void AddComments(){
		if(thread==null){
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String result = "";
					try{
						// Scores are sent as decimal strings; "1" and the four trailing empty
						// strings are fixed arguments.
						result = BasicDataSource.AddComments(Basic.UserID,JobId,"1",CompanyId,remark,String.valueOf(score_01),String.valueOf(score_03),String.valueOf(score_02),String.valueOf(score_04),"","","","");
					}catch(Exception e){}
					Message message = new Message();
					message.obj = result;
					mHandler.sendMessage(message);
				}
			});
			if(!thread.isAlive()){ 
				thread.start();
			}
		}
	}
	/**
	 * 停止线程方法
	 */
	private void stopThread(){
		if(thread!=null){
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}
	@Override
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}
	static class MyHandler extends Handler {
		WeakReference<EvaluationActivity> mActivity;
		public MyHandler(EvaluationActivity activity) {
			mActivity = new WeakReference<EvaluationActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final EvaluationActivity activity = mActivity.get();
			if(activity==null){
				return;
			}
			// Cleared before parsing, so the user can submit again after an error reply.
			activity.stopThread();
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			try{
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				if("yes".equals(jsonObject.getString("state"))){
					activity.mPromptMessage.LoadingPrompt(true, jsonObject.getString("msg"));
					activity.mPromptMessage.CloseLoadingRelativeLayout();
					// Created on the main thread inside handleMessage, so finish runs there 1000
					// ms later.
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							activity.finish();
						}
					},1000);
				}
				else{
					// A reply with state other than "yes" must carry errorMsg; if it is missing,
					// the catch shows the generic message instead.
					activity.mPromptMessage.ErrorPrompt(jsonObject.getString("errorMsg"));
				}
			}catch(Exception e){
				e.printStackTrace();
				// A failed request sends an empty result, which lands here: the user is told.
				activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.user_21));
			}
			super.handleMessage(msg);
		}
			
	}
}
