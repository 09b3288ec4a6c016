package symelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.Portal;

/**
 * Runs each test from the start, with the portal stand-in named as the proxy, so that nothing is
 * sent towards the real portal.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected Portal portal;

	@Before
	public void startPortal() throws Exception {
		portal = Portal.start();
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
	}

	/** The language, stored as the settings screen stores it. */
	protected static void setLang(String lang) {
		prefs().edit().putString("lang", lang).commit();
	}

	/** The home screen, opened as the launcher does, once its news request has finished. */
	protected static HomeActivity home() throws Exception {
		final HomeActivity home = offlineHome();
		waitUntil(() -> new SymelinDbHelper(home).getNews(home.currLang()).length > 0);
		idleFor(100);
		return home;
	}

	/** The home screen, where the portal is down and its news request fails at once. */
	protected static HomeActivity offlineHome() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Idles the main looper, which Sender's thread posts back to, until done or 10 seconds. */
	protected static void waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper for a while, where what is awaited is that nothing more happens. */
	protected static void idleFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	/** Clicks the button, then opens the screen that it starts. */
	protected static <T extends Activity> T next(Activity from, Class<T> type, int button) throws Exception {
		click(from, button);
		return next(from, type);
	}

	/** Waits for the screen that from starts, and opens it as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static ListAdapter list(Activity activity, int id) {
		return ((ListView) activity.findViewById(id)).getAdapter();
	}

	/** Taps the row at position, then opens the screen that it starts. */
	protected static <T extends Activity> T tap(Activity from, int list, int position, Class<T> type) throws Exception {
		((ListView) from.findViewById(list)).performItemClick(null, position, 0);
		return next(from, type);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
