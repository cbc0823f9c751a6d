package com.quaranix.android.online.active;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaranix.android.online.data.Basic;
import com.quaranix.stub.ServerStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in once, points the app at it and resets the session before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Replaced before every test by startServer.
	 */
	protected ServerStub server;

	/**
	 * Every session field is cleared here, so no login from an earlier test carries over;
	 * subclasses set their own afterwards.
	 */
	@Before
	public void startServer() {
		// Runs before each test, not once per class.
		server = ServerStub.start();
		Basic.Server = server.url();
		Basic.UserID = "";
		Basic.UserName = "";
		Basic.RealName = "";
		Basic.msg = "";
		Basic.AreaID = "";
		Basic.IsUser = 0;
		Basic.IsUpdate = "0";
	}

	/** Runs the main looper until the condition holds (background loads post their results to it). */
	public static void waitFor(BooleanSupplier condition) {
		until(condition, true);
	}

	/** Waits, without running the main looper, until the screen's mHandler has a message to run. */
	public static void resultPosted(Object screen) {
		Handler handler;
		try {
			Field f = screen.getClass().getDeclaredField("mHandler");
			f.setAccessible(true);
			handler = (Handler) f.get(screen);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		// The looper is not idled here: idling would run the message being waited for, and the
		// caller then could not read the state before it.
		until(handler::hasMessagesOrCallbacks, false);
	}

	/**
	 * Polls every 20 ms; the condition is always checked once more before the 10 s deadline throws
	 * AssertionError. With runLooper the main looper is idled before each check, so posted results
	 * get delivered.
	 */
	private static void until(BooleanSupplier condition, boolean runLooper) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			if (runLooper) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Waits, without running the main looper, until a background load has posted its result, and
	 * gives the row count the list's adapter has then.
	 */
	public static int rowsBeforeResult(Object screen, View list) {
		resultPosted(screen);
		// Read while the result is still queued, so this is the count the adapter held during the
		// load.
		return ((ListView) list).getAdapter().getCount();
	}

	/** Runs the screen's receiver at once with a city change, as AreaActivity's broadcast reaches it. */
	public static void cityChangeNow(Object screen, Context c, String id, String name) throws Exception {
		Basic.AreaID = id;
		Field f = screen.getClass().getDeclaredField("mRefreshBroadcastReceiver");
		f.setAccessible(true);
		((BroadcastReceiver) f.get(screen)).onReceive(c, new Intent("action.refresh").putExtra("AreaID", id).putExtra("AreaName", name));
	}

	/**
	 * Moves the list down a pixel at once, as the pull-to-refresh layout does while its head
	 * closes: a list whose adapter changed without telling it throws here.
	 */
	public static void layOut(View list) {
		// Top and bottom both move by one, so the height is kept.
		list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
	}

	/** Lets pending background work and posted messages run for a while. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Unlike until, there is no condition: this always runs the full span, idling about every
		// 20 ms.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The texts of the shown TextViews under a view, in layout order. */
	public static List<String> shownTexts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A non-visible view hides its whole subtree, so its children are skipped too.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	public static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	/** Each row of a list, as its adapter binds it. */
	public static List<View> rows(View list) {
		ListView l = (ListView) list;
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// A null convertView has the adapter bind a new row rather than reuse one, so rows the
			// list has not laid out are included.
			out.add(l.getAdapter().getView(i, null, l));
		}
		return out;
	}

	/** The rows of the screen's list (mRefreshListView). */
	public static List<View> rows(Activity a) {
		return rows(a.findViewById(R.id.mRefreshListView));
	}

	/** The text of view id in each row of a list. */
	public static List<String> texts(View list, int id) {
		List<String> out = new ArrayList<String>();
		for (View row : rows(list)) {
			out.add(text(row, id));
		}
		return out;
	}

	public static List<String> titles(View list) {
		return texts(list, R.id.mTitleTextView);
	}

	public static List<String> titles(Activity a) {
		return titles(a.findViewById(R.id.mRefreshListView));
	}

	public static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Starts the screen with the extras given as name, value, name, value... */
	public static <T extends Activity> T start(Class<T> c, String... extras) {
		Intent intent = new Intent();
		// Read as pairs; an odd count throws ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return start(c, intent);
	}

	/** Logs in as a login sets the session. */
	public static void logIn(String id, String realName, int type) {
		// UserName is left as the test set it.
		Basic.UserID = id;
		Basic.RealName = realName;
		Basic.IsUser = type;
	}

	/** The message the screen's PromptMessage shows. */
	public static String prompt(Activity a) {
		return text(a, R.id.mErrorMsgTextView);
	}

	/** Moves the main looper's clock on, so that delayed posts run. */
	public static void later(long millis) {
		// Advances the looper clock and runs everything that falls due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper on until the screen finishes (some close after a delay). */
	public static void finishes(Activity a) {
		waitFor(() -> {
			// Each poll moves the clock 300 ms, so a close delayed by several seconds is reached
			// well before the 10 s wall-clock limit.
			later(300);
			return a.isFinishing();
		});
	}

	/** The activity's next started intent. */
	public static Intent started(Activity a) {
		// Removes what it returns, so each start is seen once; null when none is left.
		return shadowOf(a).getNextStartedActivity();
	}
}
