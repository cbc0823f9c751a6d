package com.quaranix.android.lib;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mmm_android_lib_v1.R;

/**
 * Shows a loading or an error overlay in one host view and hides it after a delay.
 */
public class PromptMessage
{
	/**
	 * 错误提示控件对象
	 */
	public RelativeLayout mPromptMessageRelativeLayout;
	public ProgressBar mPromptMessageProgressBar;
	public TextView mPromptMessageTextView;
	
	public RelativeLayout mPromptRelativeLayout;
	public ImageView mPromptMessageImageView;
	public ImageView mPromptMessageFaceImageView;
	public TextView mErrorMsgTextView;
	public RelativeLayout mPromptMessageLoadingRelativeLayout;
	/** Posts the delayed hides, so that a new loading prompt can cancel them. */
	private Handler handler = new Handler();
	public PromptMessage(View view)
	{
		mPromptMessageLoadingRelativeLayout=(RelativeLayout) view.findViewById(R.id.mPromptMessageLoadingRelativeLayout);
		//loading组合
		mPromptMessageRelativeLayout=(RelativeLayout) view.findViewById(R.id.mPromptMessageRelativeLayout);
		mPromptMessageProgressBar=(ProgressBar) view.findViewById(R.id.mPromptMessageProgressBar);
		mPromptMessageImageView=(ImageView) view.findViewById(R.id.mPromptMessageImageView);
		mPromptMessageFaceImageView=(ImageView) view.findViewById(R.id.mPromptMessageFaceImageView);
		mPromptMessageTextView=(TextView) view.findViewById(R.id.mPromptMessageTextView);
		//错误组合
		mPromptRelativeLayout=(RelativeLayout) view.findViewById(R.id.mPromptRelativeLayout);
		mErrorMsgTextView=(TextView) view.findViewById(R.id.mErrorMsgTextView);
	}
	/**
	 * loading提示
	 */
	public void LoadingPrompt(boolean flg,String loadingMsg)
	{
		mPromptMessageLoadingRelativeLayout.setVisibility(View.VISIBLE);
		mPromptMessageRelativeLayout.setVisibility(View.VISIBLE);
		mPromptRelativeLayout.setVisibility(View.GONE);
		mPromptMessageTextView.setText(loadingMsg);
		// A hide still pending from an earlier prompt would close this one.
		handler.removeCallbacksAndMessages(null);
		// On the finished path the overlay is hidden 2 seconds later; on the loading path it stays
		// until another call hides it.
		if (flg)//flg true 表示数据加载完成  flg false  表示数据没有加载完成
		{
			mPromptMessageImageView.setVisibility(View.VISIBLE);
			mPromptMessageProgressBar.setVisibility(View.GONE);
			CloseLoadingRelativeLayout(2);
		}
		else
		{
			mPromptMessageProgressBar.setVisibility(View.VISIBLE);
			mPromptMessageImageView.setVisibility(View.GONE);
		}
		// Throws on a null message. The text view is hidden on empty text and shown otherwise.
		if (loadingMsg.equals(""))
		{
			mPromptMessageTextView.setVisibility(View.GONE);
		}
		else
		{
			mPromptMessageTextView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 错误提示
	 * @param errorMsg 错误提示信息
	 */
	public void ErrorPrompt(String errorMsg)
	{
		mPromptMessageLoadingRelativeLayout.setVisibility(View.VISIBLE);
		mPromptMessageRelativeLayout.setVisibility(View.GONE);
		mPromptRelativeLayout.setVisibility(View.VISIBLE);
		mErrorMsgTextView.setText(errorMsg);
		// Hides the overlay after a fixed 1000 ms.
		CloseLoadingRelativeLayout();
	}
	public void CloseLoadingRelativeLayout()
	{
		// handler is bound to the looper of the thread that made this prompt, normally the UI
		// thread.
		handler.postDelayed(new Runnable() 
		{
			@Override
			public void run()
			{
				mPromptMessageLoadingRelativeLayout.setVisibility(View.GONE);
			}
		}, 1000);
	}
	/**
	 * 
	 * @param errorMsg		错误信息
	 * @param seconds		错误消失时间
	 */
	public void ErrorPrompt(String errorMsg,int seconds)
	{
		mPromptMessageLoadingRelativeLayout.setVisibility(View.VISIBLE);
		mPromptMessageRelativeLayout.setVisibility(View.GONE);
		mPromptRelativeLayout.setVisibility(View.VISIBLE);
		mErrorMsgTextView.setText(errorMsg);
		CloseLoadingRelativeLayout(seconds);
	}
	public void ErrorPrompt(String errorMsg,int seconds,int face)
	{
		// The face is set before showing; only 1 and 2 change the image, other values keep the
		// previous face.
		setFaceImageView(face);
		mPromptMessageLoadingRelativeLayout.setVisibility(View.VISIBLE);
		mPromptMessageRelativeLayout.setVisibility(View.GONE);
		mPromptRelativeLayout.setVisibility(View.VISIBLE);
		mErrorMsgTextView.setText(errorMsg);
		CloseLoadingRelativeLayout(seconds);
	}
	public void setFaceImageView(int face)
	{
		switch (face) 
		{
			case 1:
				mPromptMessageFaceImageView.setImageResource(R.drawable.smile);
				break;
			case 2:
				mPromptMessageFaceImageView.setImageResource(R.drawable.face);
				break;
			default:
				break;
		}
	}
	/**
	 * Delay is seconds times 1000 ms; for example 3 gives 3000 ms. A new loading prompt cancels
	 * the hides still pending.
	 */
	public void CloseLoadingRelativeLayout(int seconds)
	{
		handler.postDelayed(new Runnable() 
		{
			@Override
			public void run()
			{
				mPromptMessageLoadingRelativeLayout.setVisibility(View.GONE);
			}
		}, seconds*1000);
	}
}
