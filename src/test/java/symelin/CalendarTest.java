/*
 * Drives the exam calendar screen from home's button to its WebView page, and tests the database
 * methods behind it against the portal that AppCase starts for each test. The tests cover events
 * kept apart per language, and a tapped day's list filled on the UI thread. They check my events
 * grouped and filtered, inserts into the device calendar and their failure toast, and the
 * network-error toast. They also check the date and time numbers the database derives.
 */
package symelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.symelin.R;

import data.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

public class CalendarTest extends AppCase {

	/** The calendar opened from home, its page finished loading as a WebView would. */
	private static ExamCalendarActivity calendar(String page) throws Exception {
		// Waits for home's news first, so each call opens a fresh home that has finished loading.
		return calendar(home(), page);
	}

	private static ExamCalendarActivity calendar(HomeActivity home, String page) throws Exception {
		ExamCalendarActivity calendar = next(home, ExamCalendarActivity.class, R.id.btn_exam_calendar);
		WebView webView = (WebView) calendar.findViewById(R.id.calendar_webview);
		// The page asset is chosen by language, with an _zh or _en suffix.
		assertEquals("file:///android_asset/" + page, shadowOf(webView).getLastLoadedUrl());
		// Robolectric never finishes a page load, so the test calls onPageFinished itself, and
		// that is when the activity sends its events to the page as a javascript: URL.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		return calendar;
	}

	private static String loaded(ExamCalendarActivity calendar) {
		// Whatever the activity last sent to the WebView, which after loading is the javascript
		// call rather than the page.
		return shadowOf((WebView) calendar.findViewById(R.id.calendar_webview)).getLastLoadedUrl();
	}

	private static void saveProfile(Integer... ids) {
		// saveUserSubjectId takes an ArrayList, hence the copy of the ids.
		new SymelinDbHelper(RuntimeEnvironment.getApplication()).saveUserSubjectId(new ArrayList<Integer>(Arrays.asList(ids)));
	}

	@Test
	public void calendarPageGetsTheEventsOfEachLanguageKeptApart() throws Exception {
		// Each language's page receives that language's subject names, and afterwards both
		// languages are still stored side by side.
		assertTrue(loaded(calendar("evtcalendar_zh.htm")).startsWith("javascript:generateCalendar([{\"name\":\"核心科目\""));
		setLang("en");
		String english = loaded(calendar("evtcalendar_en.htm"));
		assertTrue(english.startsWith("javascript:generateCalendar([{\"name\":\"Core subjects\""));
		assertTrue(english.contains("\"date\":\"23rd April\",\"year\":\"2027\""));
		SymelinDbHelper db = new SymelinDbHelper(RuntimeEnvironment.getApplication());
		assertEquals("核心科目", db.getSubject("zh")[0].name);
		assertEquals("Core subjects", db.getSubject("en")[0].name);
	}

	@Test
	public void tappedDayListsItsEventsAndTodayGoesBack() throws Exception {
		ExamCalendarActivity calendar = calendar("evtcalendar_zh.htm");
		// The page calls on its own thread; the list changes only on the UI thread.
		Thread page = new Thread(() -> calendar.dateOnClick("[[\"數學 卷一\",\"8:30 AM - 10:45 AM\"],[\"數學 卷二\",\"12:00 PM - 1:15 PM\"]]"));
		// dateOnClick is called from a non-UI thread, as a page's script would call it; the list
		// must not change until the main looper runs what it posted.
		page.start();
		page.join();
		ListView list = (ListView) calendar.findViewById(R.id.event_list);
		assertEquals(0, list.getAdapter().getCount());
		// Even with 0 ms, idleFor idles the main looper at least once, which applies the update
		// posted by dateOnClick.
		idleFor(0);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("數學 卷二", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title_textView)).getText());
		// Text that is not a JSON array leaves the previous list in place.
		calendar.dateOnClick("not a day");
		assertEquals(2, list.getAdapter().getCount());
		click(calendar, R.id.btn_todady);
		// The today button tells the page to change back to the current date.
		assertEquals("javascript:changedate('return');", loaded(calendar));
	}

	@Test
	public void myEventsAreGroupedByDateWithoutSpeakingAndPractical() throws Exception {
		// The profile holds subjects 1, 2, 3 and 5.
		saveProfile(1, 2, 3, 5);
		MyEventsActivity mine = next(calendar("evtcalendar_zh.htm"), MyEventsActivity.class, R.id.btn_mylist);
		ListAdapter list = ((ListView) mine.findViewById(R.id.event_list_container)).getAdapter();
		String shown = "";
		for (int i = 0; i < list.getCount(); i++) {
			// A disabled position is a SeparatedListAdapter header, whose item is its text, while
			// an enabled position gives an Event. Each header therefore adds "|text:" and each row
			// adds "name,".
			shown += list.isEnabled(i) ? ((Event) list.getItem(i)).name + "," : "|" + list.getItem(i) + ":";
		}
		// Four date sections; the speaking and practical papers of the chosen subjects don't
		// appear.
		assertEquals("|4月23日 星期五:中國語文 卷一,|4月26日 星期一:英國語文 卷一,英國語文 卷二,"
				+ "|4月27日 星期二:數學 卷一,數學 卷二,|4月29日 星期四:化學 卷一,", shown);
	}

	@Test
	public void myEventsAreAddedToTheDeviceCalendar() throws Exception {
		// Subject 3 has two papers, so two inserts are expected.
		saveProfile(3);
		ExamCalendarActivity calendar = calendar("evtcalendar_zh.htm");
		click(calendar, R.id.add_to_calendar);
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(calendar.getContentResolver()).getInsertStatements();
		assertEquals(2, inserts.size());
		assertEquals("content://com.android.calendar/events", inserts.get(1).getUri().toString());
		ContentValues second = inserts.get(1).getContentValues();
		assertEquals("數學 卷二", second.getAsString("title"));
		Calendar start = Calendar.getInstance();
		// Calendar.set leaves the current milliseconds in place, which is why start and end are
		// compared in whole minutes (divided by 60000).
		start.set(2027, Calendar.APRIL, 27, 12, 0, 0);
		long minute = start.getTimeInMillis() / 60000;
		assertEquals(minute, second.getAsLong("dtstart") / 60000);
		// The paper runs from 12:00 PM to 1:15 PM, so dtend is 75 minutes after dtstart.
		assertEquals(minute + 75, second.getAsLong("dtend") / 60000);
		assertEquals("你的考試已加入日曆。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eventsThatTheDeviceCalendarRejectsAreReported() throws Exception {
		saveProfile(3);
		// ProfileTest.Media gives null for every insert, as a calendar provider that rejects it does.
		Robolectric.setupContentProvider(ProfileTest.Media.class, "com.android.calendar");
		click(calendar("evtcalendar_zh.htm"), R.id.add_to_calendar);
		// One message per rejected event, made of "Failed to add the event!" and the event's name,
		// with all of them joined in a single toast.
		assertEquals("Failed to add the event!數學 卷一Failed to add the event!數學 卷二", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingOrBrokenEventsShowNetworkError() throws Exception {
		// With the portal stopped, the requests fail; offlineHome is used because home() would
		// wait for news that never comes.
		portal.stop();
		calendar(offlineHome(), "evtcalendar_zh.htm");
		assertEquals("網絡錯誤，請稍後再試。", ShadowToast.getTextOfLatestToast());
		// "42" parses as JSON but is not an array of groups, and "[broken" does not parse at all;
		// each is handed in directly as the events extra.
		for (String events : new String[] { "42", "[broken" }) {
			// Cleared so the assertion can't pass on the previous toast.
			ShadowToast.reset();
			ExamCalendarActivity calendar = Robolectric.buildActivity(ExamCalendarActivity.class,
					new android.content.Intent().putExtra("events", events)).setup().get();
			WebView webView = (WebView) calendar.findViewById(R.id.calendar_webview);
			shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
			assertEquals("網絡錯誤，請稍後再試。", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void datesAndTimesAreReadInBothLanguages() {
		SymelinDbHelper db = new SymelinDbHelper(RuntimeEnvironment.getApplication());
		// parseDate gives month × 100 + day: "23rd April" → 4 × 100 + 23 = 423, and the Chinese
		// form of a date gives the same number as the English one.
		assertEquals(423, (int) db.parseDate("en", "23rd April"));
		assertEquals(1201, (int) db.parseDate("en", "1st December"));
		assertEquals(1201, (int) db.parseDate("zh", "12月1日"));
		// parseTime gives 24-hour hhmm: "1:15 pm" → 13 × 100 + 15 = 1315 in either letter case,
		// while "12:30 PM" stays 1230.
		assertEquals(830, (int) db.parseTime("8:30 AM"));
		assertEquals(1315, (int) db.parseTime("1:15 pm"));
		assertEquals(1230, (int) db.parseTime("12:30 PM"));
	}

	@Test
	public void myEventsLeaveOutSpeakingAndPracticalAndFollowTheDate() throws Exception {
		SymelinDbHelper db = new SymelinDbHelper(RuntimeEnvironment.getApplication());
		// Replaces the English subjects with one group that holds subject 7, with five events, and
		// subject 8, with one.
		db.resetAllSubject("[{\"name\":\"T\",\"subjects\":[{\"id\":7,\"name\":\"S\",\"events\":["
				+ "{\"name\":\"Late\",\"week\":\"\",\"date\":\"2nd May\",\"year\":\"2027\",\"time\":\"\"},"
				+ "{\"name\":\"Early next year\",\"week\":\"\",\"date\":\"1st January\",\"year\":\"2028\",\"time\":\"\"},"
				+ "{\"name\":\"S Speaking\",\"week\":\"\",\"date\":\"1st May\",\"year\":\"2027\",\"time\":\"\"},"
				+ "{\"name\":\"S Practical\",\"week\":\"\",\"date\":\"1st May\",\"year\":\"2027\",\"time\":\"\"},"
				+ "{\"name\":\"Early\",\"week\":\"\",\"date\":\"30th April\",\"year\":\"2027\",\"time\":\"\"}]},"
				+ "{\"id\":8,\"name\":\"Not mine\",\"events\":[{\"name\":\"Other\",\"week\":\"\",\"date\":\"1st May\",\"year\":\"2027\",\"time\":\"\"}]}]}]", "en");
		// Only subject 7 is in the profile, so subject 8's event is left out.
		saveProfile(7);
		String names = "";
		for (Event event : db.getMyEvent("en")) {
			names += event.name + ";";
		}
		// Names ending in Speaking or Practical are dropped, and the rest are ordered by year
		// before date, so the next year's event comes last although its month is the earliest.
		assertEquals("Early;Late;Early next year;", names);
	}
}
