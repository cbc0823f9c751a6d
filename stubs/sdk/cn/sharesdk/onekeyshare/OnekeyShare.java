// Stand-in for ShareSDK's one-key share GUI (cn.sharesdk.onekeyshare): hands the share to
// Android's own share chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Collects one share and shows it in the system chooser as plain text: the title is the
 * subject, the text followed by the url is the body. The settings only the ShareSDK platforms
 * use (title url, image, comment, site) are accepted and not sent.
 */
public class OnekeyShare {
	private String title;
	private String text;
	private String url;

	/** The chooser does no platform authorization, so there is no SSO to switch off. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	/** Opens the system share chooser with an ACTION_SEND text/plain intent. */
	public void show(Context context) {
		String body = text == null ? "" : text;
		if (url != null) body = body.length() == 0 ? url : body + " " + url;
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (title != null) send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(send, "分享");
		if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
