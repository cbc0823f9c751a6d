/*
 * Drives an alert panel that already exists in a given view hierarchy. The constructor finds two
 * layouts, a title, a message, cancel and confirm text views and a button by resource id. It also
 * attaches click listeners to the button and the cancel and confirm views. Each click passes
 * through a small inner listener class to the matching method of the ICustomAlertDialog field,
 * which does nothing until setICustomAlertDialog replaces it. show and hide only toggle the
 * relative layout; the linear layout is found but never changed here.
 */
package com.quaranix.android.lib;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mmm_android_lib_v1.R;

/**
 * 自定义 提示框
 *
 */
public class CustomAlertDialog 
{
	private LinearLayout mAlertDialogLinearLayout;
	private RelativeLayout mAlertDialogRelativeLayout;
	
	private Button mAlertDialogButton;
	
	private TextView mAlertDialogTitleTextView;
	private TextView mAlertDialogMessageTextView;
	private TextView mAlertDialogCancelTextView;
	private TextView mAlertDialogSureTextView;
	
	public CustomAlertDialog(View view)
	{
		//自定义提示框显示背景layout
		mAlertDialogLinearLayout=(LinearLayout)view.findViewById(R.id.mAlertDialogLinearLayout);
		//自定义提示框显示layout
		mAlertDialogRelativeLayout=(RelativeLayout)view.findViewById(R.id.mAlertDialogRelativeLayout);
		//自定义提示框按钮
		mAlertDialogButton=(Button)view.findViewById(R.id.mAlertDialogButton);
		// The listener reads mICustomAlertDialog on every click, so the callback can be set after
		// construction.
		mAlertDialogButton.setOnClickListener(new MyAlertDialogButtonClick());
		
		//标题
		mAlertDialogTitleTextView=(TextView)view.findViewById(R.id.mAlterDialogTitleTextView);
		//提示内容
		mAlertDialogMessageTextView=(TextView)view.findViewById(R.id.mAlterDialogMessageTextView);
		//取消
		mAlertDialogCancelTextView=(TextView)view.findViewById(R.id.mAlterDialogCancelTextView);
		mAlertDialogCancelTextView.setOnClickListener(new MyAlterDialogCancelTextViewClick());
		//确定
		mAlertDialogSureTextView=(TextView)view.findViewById(R.id.mAlterDialogSureTextView);
		mAlertDialogSureTextView.setOnClickListener(new MyAlterDialogSureTextViewClick());
	}
	/**
	 * 设置提示文字
	 * @param title				提示标题
	 * @param message			提示内容
	 * @param cancel				取消文字
	 * @param sure				确定文字
	 */
	public void setTextView(String title,String message,String cancel,String sure)
	{
		// This overload leaves text colors as they are.
		mAlertDialogTitleTextView.setText(title);
		mAlertDialogMessageTextView.setText(message);
		mAlertDialogCancelTextView.setText(cancel);
		mAlertDialogSureTextView.setText(sure);
	}
	/**
	 * 显示提示框
	 */
	public void show()
	{
		setAlertDialogRelativeLayoutVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏提示框
	 */
	public void hide()
	{
		// GONE rather than INVISIBLE, so the hidden panel takes no layout space.
		setAlertDialogRelativeLayoutVisibility(View.GONE);
	}
	/**
	 * 设置提示框是否显示
	 * @param visibility	是否显示
	 */
	public void setAlertDialogRelativeLayoutVisibility(int visibility)
	{
		// Expects View.VISIBLE, View.INVISIBLE or View.GONE.
		mAlertDialogRelativeLayout.setVisibility(visibility);
	}
	/**
	 * 设置提示文字
	 * @param title				提示标题
	 * @param message			提示内容
	 * @param cancel				取消文字
	 * @param sure				确定文字
	 * @param textColor			文字颜色
	 */
	public void setTextView(String title,String message,String cancel,String sure,int textColor)
	{
		mAlertDialogTitleTextView.setText(title);
		mAlertDialogMessageTextView.setText(message);
		mAlertDialogCancelTextView.setText(cancel);
		mAlertDialogSureTextView.setText(sure);
		// Only the cancel and confirm texts take the color; title and message keep theirs.
		mAlertDialogCancelTextView.setTextColor(textColor);
		mAlertDialogSureTextView.setTextColor(textColor);
	}
	//自定义提示框监听器实现类
	public ICustomAlertDialog mICustomAlertDialog=new ICustomAlertDialog() 
	{
		// Every default callback is empty, so clicks do nothing until setICustomAlertDialog
		// supplies a listener.
		@Override
		public void MyAlertDialogSureTextViewClick() 
		{
			
		}
		
		@Override
		public void MyAlertDialogCancelTextViewClick() 
		{
			
		}
		
		@Override
		public void MyAlertDialogButtonClick() 
		{
			
		}
	};
	
	/**
	 * 自定义提示框中的按钮单击事件
	 *
	 */
	class MyAlertDialogButtonClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// The button maps to MyAlertDialogButtonClick, the cancel text to the Cancel method
			// and the confirm text to the Sure method.
			mICustomAlertDialog.MyAlertDialogButtonClick();
		}
	}
	class MyAlterDialogCancelTextViewClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			mICustomAlertDialog.MyAlertDialogCancelTextViewClick();
		}
	}
	class MyAlterDialogSureTextViewClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			mICustomAlertDialog.MyAlertDialogSureTextViewClick();
		}
	}
	
	/**
	 * 设置监听器
	 * @param mICustomAlertDialog	监听器实现类
	 */
	public void setICustomAlertDialog(ICustomAlertDialog mICustomAlertDialog)
	{
		// Later clicks use the new listener; a null listener makes every click throw a
		// NullPointerException.
		this.mICustomAlertDialog = mICustomAlertDialog;
	}
	//自定义提示框监听器接口
	public interface ICustomAlertDialog
	{
		void MyAlertDialogSureTextViewClick();
		void MyAlertDialogCancelTextViewClick();
		void MyAlertDialogButtonClick();
	}
	public LinearLayout getmAlertDialogLinearLayout()
	{
		return mAlertDialogLinearLayout;
	}
	public void setmAlertDialogLinearLayout(LinearLayout mAlertDialogLinearLayout)
	{
		// Each setter only swaps the stored reference; the new view gets no click listener, while
		// show, hide and setTextView act on it from then on.
		this.mAlertDialogLinearLayout = mAlertDialogLinearLayout;
	}
	public RelativeLayout getmAlertDialogRelativeLayout()
	{
		return mAlertDialogRelativeLayout;
	}
	public void setmAlertDialogRelativeLayout(RelativeLayout mAlertDialogRelativeLayout)
	{
		// Changes which layout show and hide toggle.
		this.mAlertDialogRelativeLayout = mAlertDialogRelativeLayout;
	}
	public Button getmAlertDialogButton()
	{
		return mAlertDialogButton;
	}
	public void setmAlertDialogButton(Button mAlertDialogButton)
	{
		this.mAlertDialogButton = mAlertDialogButton;
	}
	public TextView getmAlertDialogTitleTextView()
	{
		return mAlertDialogTitleTextView;
	}
	public void setmAlertDialogTitleTextView(TextView mAlertDialogTitleTextView)
	{
		this.mAlertDialogTitleTextView = mAlertDialogTitleTextView;
	}
	public TextView getmAlertDialogMessageTextView()
	{
		return mAlertDialogMessageTextView;
	}
	public void setmAlertDialogMessageTextView(TextView mAlertDialogMessageTextView)
	{
		this.mAlertDialogMessageTextView = mAlertDialogMessageTextView;
	}
	public TextView getmAlertDialogCancelTextView()
	{
		return mAlertDialogCancelTextView;
	}
	public void setmAlertDialogCancelTextView(TextView mAlertDialogCancelTextView)
	{
		this.mAlertDialogCancelTextView = mAlertDialogCancelTextView;
	}
	public TextView getmAlertDialogSureTextView()
	{
		return mAlertDialogSureTextView;
	}
	public void setmAlertDialogSureTextView(TextView mAlertDialogSureTextView)
	{
		this.mAlertDialogSureTextView = mAlertDialogSureTextView;
	}
}
