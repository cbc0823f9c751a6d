/*
 * Shows account-safety entries that each open another screen, plus a dialog that logs out. Logout
 * empties Basic's user id and name and sets AUTOLOGIN false in the USERINFO preferences, which
 * RegisterActivity also writes, then finishes this screen. The stored USERID and USERNAME entries
 * are left untouched.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.lib.AndroidCommonHelper;
import com.quaranix.android.online.data.Basic;

public class SafeSettingActivity extends Activity implements View.OnClickListener {
	private ImageView mBackImageView;
	/**
	 * Holds this activity for inflating and building the logout dialog.
	 */
	private Context context;
	private TextView mModifyAccountTextView;
	private TextView mModifyPwdTextView;
	private TextView mLoginoutTextView;
	private SharedPreferences sharedPreferences;
	private TextView mModifyBankAccountTextView;
	private View mLineView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_safe_setting);
		context = this;
		initView();
	}

	private void initView() {
		sharedPreferences = getSharedPreferences("USERINFO",
				Activity.MODE_PRIVATE);
		mModifyPwdTextView = (TextView) findViewById(R.id.mModfiyPwdTextView);
		mModifyPwdTextView.setOnClickListener(this);
		mModifyAccountTextView = (TextView) findViewById(R.id.mModfiyAccountTextView);
		mModifyAccountTextView.setOnClickListener(this);
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mLoginoutTextView = (TextView) findViewById(R.id.mLoginoutTextView);
		mLoginoutTextView.setOnClickListener(this);
		mModifyBankAccountTextView = (TextView)findViewById(R.id.mModfiyBankAccountTextView);
		mModifyBankAccountTextView.setOnClickListener(this);
		mLineView = findViewById(R.id.mLineView);
		// When Basic.IsUser is 1, the modify-account entry and its divider are hidden; any other
		// value leaves both visible.
		if(Basic.IsUser == 1){
			mLineView.setVisibility(View.GONE);
			mModifyAccountTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			finish();
			break;
		case R.id.mModfiyPwdTextView:
			startActivity(new Intent().setClass(this, ModfiyPwdActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mModfiyAccountTextView:
			startActivity(new Intent().setClass(this,ModfiyAccountActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mModfiyBankAccountTextView:
			startActivity(new Intent().setClass(this,MyBankAccountActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mLoginoutTextView:
			// After the dialog is shown, execution falls into default, which only breaks.
			showDialogLoginOut();
		default:
			break;
		}
	}
	
	/**
	 * 退出登录
	 */
	private void showDialogLoginOut() {
		// Passing a throwaway LinearLayout as parent with attachToRoot false lets the layout's
		// root layout_ attributes resolve without attaching the view.
		View view = getLayoutInflater().inflate(R.layout.login_out,new LinearLayout(context), false);  
        // 引入窗口配置  
		final Dialog dialog = new Dialog(context, R.style.transparentFrameWindowStyle);  
        dialog.setContentView(view, new ViewGroup.LayoutParams(  
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));  
        Window window = dialog.getWindow();  
        window.setWindowAnimations(R.style.main_menu_animstyle);
        // 设置窗口的位置及大小  
        WindowManager.LayoutParams wl = window.getAttributes();  
        wl.x = 0;  
        // The y offset is taken from the screen width in pixels via AndroidCommonHelper.
        // onWindowAttributesChanged applies x, y and the full-width, content-height size.
        wl.y = AndroidCommonHelper.getScreenWidthPixels(SafeSettingActivity.this);  
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;  
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;  
        dialog.onWindowAttributesChanged(wl);  
        // A touch outside cancels the dialog, the same as the cancel button.
        dialog.setCanceledOnTouchOutside(true);  
        dialog.show();  
        Button mCancelButton = (Button)view.findViewById(R.id.mCalcelButton);
        Button mLoginOutButton = (Button)view.findViewById(R.id.mLoginOutButton);
        mLoginOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Uses empty strings, not null, for the cleared id and name. commit writes the
		        // AUTOLOGIN change synchronously before the screen finishes and the dialog is
		        // cancelled.
		        Basic.UserID = "";
		        Basic.UserName = "";
		        SharedPreferences.Editor editor = sharedPreferences.edit();
		        editor.putBoolean("AUTOLOGIN", false);
		        editor.commit();
		        finish();
				dialog.cancel();
			}
		});
        mCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

}
