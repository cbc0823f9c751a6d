package com.quaranix.android.online.active;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app the way its users run it here: the server stand-in, then the launcher activity
 * under Robolectric; prints what the home screen shows. Run: mvn -B test -Dtest=AppLauncher
 */
public class AppLauncher extends AppTestBase {

	@Test
	public void start() {
		// Set after the base class's @Before has reset IsUpdate to "0", so the activity built next
		// starts with "1".
		com.quaranix.android.online.data.Basic.IsUpdate = "1";
		final MainFragmentTabActivity activity = Robolectric.buildActivity(MainFragmentTabActivity.class).setup().get();
		final View list = activity.findViewById(R.id.mListLinearLayout);
		// Polls after each main-looper idle, for up to 10 s, until the home list has at least one
		// child.
		waitFor(() -> ((android.view.ViewGroup) list).getChildCount() > 0);
		// Runs the looper for 1.5 s more so later posts land before the texts are read.
		settle(1500);
		System.out.println("== " + activity.getClass().getSimpleName() + " (server " + server.url() + ") ==");
		for (String s : shownTexts(activity.getWindow().getDecorView())) {
			System.out.println(s);
		}
	}
}
