/*
 * Checks the home screen: the profile area and the unread-news badge, both drawn from stored
 * preferences. It covers how the menu opens and closes with its button, the menu key and back, and
 * which screen each button starts. It also covers the language switch through settings and how a
 * stored language is normalised. Last come the outside intents for sharing, web links and mail.
 * Tests that need news use home(), which waits until the news request has finished.
 */
package symelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;

import com.symelin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppCase {

	@Test
	public void homeShowsProfileAndUnreadNewsBadge() throws Exception {
		// The portal's news count minus readNews gives the badge, here 3 - 1 = 2.
		prefs().edit().putString("user_name", "Chan Tai Man").putBoolean("haveProfile", true).putInt("readNews", 1).commit();
		HomeActivity home = home();
		assertEquals("2", text(home, R.id.unread_news_number));
		assertEquals("Chan Tai Man", text(home, R.id.text_username));
		assertTrue(home.findViewById(R.id.btn_edit).isShown());
		assertFalse(home.findViewById(R.id.btn_create).isShown());
		assertEquals("關於SYMELIN", text(home, R.id.btn_about_symelin));
	}

	@Test
	public void badgeIsCappedAt99AndHiddenWhenAllAreRead() throws Exception {
		// -200 read gives 3 + 200 = 203 unread, which is shown capped at 99.
		prefs().edit().putInt("readNews", -200).commit();
		assertEquals("99", text(home(), R.id.unread_news_number));
		prefs().edit().putInt("readNews", 3).commit();
		// Three read of three leaves none, and the whole badge container is hidden.
		assertFalse(home().findViewById(R.id.unread_container).isShown());
	}

	@Test
	public void menuOpensWithItsButtonAndMenuKeyAndClosesWithBackFirst() throws Exception {
		HomeActivity home = home();
		View menu = home.findViewById(R.id.menu_container);
		click(home, R.id.menu_btn);
		assertTrue(menu.isShown());
		// Tapping the open menu's container closes it.
		menu.performClick();
		assertFalse(menu.isShown());
		press(home, KeyEvent.KEYCODE_MENU);
		assertTrue(menu.isShown());
		press(home, KeyEvent.KEYCODE_MENU);
		assertFalse(menu.isShown());
		click(home, R.id.menu_btn);
		// The first back only closes the open menu; the second back, with the menu closed,
		// finishes the screen.
		press(home, KeyEvent.KEYCODE_BACK);
		assertFalse(menu.isShown());
		assertFalse(home.isFinishing());
		press(home, KeyEvent.KEYCODE_BACK);
		assertTrue(home.isFinishing());
	}

	private static void press(Activity activity, int key) {
		// Down and up are both sent so that a handler acting on either one runs.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	@Test
	public void eachMenuEntryAndHomeButtonOpensItsScreen() throws Exception {
		Object[][] targets = {
				{ R.id.menu_profile, EditProfileActivity.class }, { R.id.btn_create, EditProfileActivity.class },
				{ R.id.menu_about_symelin, AboutSymelinActivity.class }, { R.id.btn_about_symelin, AboutSymelinActivity.class },
				{ R.id.menu_exam_calendar, ExamCalendarActivity.class }, { R.id.btn_exam_calendar, ExamCalendarActivity.class },
				{ R.id.menu_important_dates_events, PaginateActivity.class }, { R.id.btn_dates_event, PaginateActivity.class },
				{ R.id.menu_exam_regulations, ExamReguActivity.class }, { R.id.btn_exam_regu, ExamReguActivity.class },
				{ R.id.menu_bad_wather_special_circ, BadWeatherActivity.class }, { R.id.btn_bad_weather_spec, BadWeatherActivity.class },
				{ R.id.menu_exam_centres, ExamRegionActivity.class }, { R.id.btn_exam_centres, ExamRegionActivity.class },
				{ R.id.menu_useful_contacts, UsefulContacts1Activity.class }, { R.id.btn_useful_contacts, UsefulContacts1Activity.class },
				{ R.id.btn_what_news, WhatNewsActivity.class }, { R.id.setting_btn, SettingsActivity.class },
				{ R.id.home_btn, HomeActivity.class } };
		HomeActivity home = home();
		for (Object[] target : targets) {
			click(home, (Integer) target[0]);
			// Some starts arrive through posted work, hence the wait; getNextStartedActivity then
			// removes the intent, so the next loop step sees only its own.
			waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
			assertEquals(((Class<?>) target[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void settingsSwitchTheLanguageOfHomeAndOfThePortalRequests() throws Exception {
		SettingsActivity settings = next(home(), SettingsActivity.class, R.id.setting_btn);
		// The button flips the stored language, starts home and finishes settings.
		click(settings, R.id.language_btn);
		assertTrue(settings.isFinishing());
		HomeActivity english = next(settings, HomeActivity.class);
		// The new home requests its news in English, so the wait is on the English news.
		waitUntil(() -> new SymelinDbHelper(english).getNews("en").length > 0);
		assertEquals("About SYMELIN", text(english, R.id.btn_about_symelin));
		assertEquals("Admission forms issued", new SymelinDbHelper(english).getNews("en")[0].name);
		assertEquals("en", prefs().getString("lang", ""));
		// A second switch goes back to Chinese.
		click(next(english, SettingsActivity.class, R.id.setting_btn), R.id.language_btn);
		assertEquals("zh", prefs().getString("lang", ""));
	}

	@Test
	public void storedLanguageIsNormalisedOnResume() throws Exception {
		// Each pair is a stored value and what resuming any screen writes back in its place.
		String[][] cases = { { "zh_TW", "zh" }, { "z", "zh" }, { "en_US", "en" } };
		for (String[] lang : cases) {
			setLang(lang[0]);
			// setup runs onResume, which is where the stored value is normalised.
			Robolectric.buildActivity(SettingsActivity.class).setup();
			assertEquals(lang[1], prefs().getString("lang", ""));
		}
	}

	@Test
	public void facebookShareAsksForTheAppThenHandsTheShareToIt() throws Exception {
		HomeActivity home = home();
		click(home, R.id.btn_facebook);
		// With the share app missing, only a dialog appears and nothing is started.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("請先安裝 Facebook 應用程式以作分享。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		// Once the package is installed, the share is started for a result, aimed at that package.
		shadowOf(home.getPackageManager()).installPackage(facebook);
		click(home, R.id.btn_facebook);
		Intent share = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.katana", share.getPackage());
		assertEquals("http://www.exam-authority.example", share.getStringExtra(Intent.EXTRA_TEXT));
		// Delivering RESULT_OK runs the screen's result handling.
		shadowOf(home).receiveResult(share, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void linksOpenTheWebsiteBlogYoutubeAndAMail() throws Exception {
		HomeActivity home = home();
		String[][] links = { { "http://www.exam-authority.example/" }, { "http://blog.exam-authority.example/" },
				{ "https://www.youtube.com/user/examchannel?feature=watch" } };
		// Each of these buttons starts ACTION_VIEW with its own URL from the list above.
		int[] buttons = { R.id.btn_logo, R.id.btn_blog, R.id.btn_youtube };
		for (int i = 0; i < buttons.length; i++) {
			click(home, buttons[i]);
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(links[i][0], intent.getDataString());
		}
		click(home, R.id.btn_mailto);
		// The mail button starts a chooser that carries the mail intent in EXTRA_INTENT, and the
		// address is the scheme-specific part of that intent's data.
		Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@exam-authority.example", mail.getData().getSchemeSpecificPart());
	}
}
