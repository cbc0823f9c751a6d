/*
 * A feedback form: the submit button shows an error prompt when the remark box is empty and a
 * success prompt otherwise, and the back icon finishes the activity.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quaranix.android.lib.PromptMessage;

/**
 * 意见反馈
 * 
 */
public class FeedBackActivity extends Activity {

	private EditText mRemarkEditText;
	private Button mSubmitButton;
	public PromptMessage mPromptMessage;
	private ImageView mBackImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feed_back);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		mRemarkEditText = (EditText) findViewById(R.id.mReamrkEditText);
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});
		mSubmitButton = (Button) findViewById(R.id.mSubmitButton);
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty text triggers the error; text made only of spaces counts
				// as filled in.
				if ("".equals(mRemarkEditText.getText().toString())) {
					mPromptMessage.ErrorPrompt("还没有输入反馈意见哦!");
				} else {
					// The success prompt is opened and then closed at once, and the activity stays
					// open.
					mPromptMessage.LoadingPrompt(true, "提交成功");
					mPromptMessage.CloseLoadingRelativeLayout();
				}
			}
		});

	}
}
