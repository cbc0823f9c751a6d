// Stand-in for ShareSDK (cn.sharesdk.framework): the SDK entry point.
package cn.sharesdk.framework;

import android.content.Context;

/**
 * The shares of this stand-in go through Android's own share chooser, which needs no app key
 * and no set-up.
 */
public class ShareSDK {
	public static void initSDK(Context context) {
		// Nothing to set up.
	}
}
