/*
 * Robolectric tests cover the HTML and URL pages and the list screens that open them. A page
 * either loads a URL, read back through url, or loads HTML built from its title, icon,
 * introduction and content extras, read back through page. The tests open screens from home with
 * next and tap, switch language with setLang, and stop the portal to check what a failed request
 * leaves.
 */
package symelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.symelin.R;

import data.ListingItem;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PagesTest extends AppCase {

	/**
	 * HTML last handed to the WebView through loadDataWithBaseURL; url below gives the last URL
	 * loaded instead.
	 */
	private static String page(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}

	private static String url(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void pageIsMadeOfTitleIconIntroductionAndContentOrShowsTheUrl() throws Exception {
		Intent extras = new Intent().putExtra("pageTitle", "Rules").putExtra("title", "Phones")
				.putExtra("icon", "/android_asset/images/icon_ill.png").putExtra("introduction", "Read this")
				.putExtra("content", "<p>Off</p>");
		PaginateActivity page = Robolectric.buildActivity(PaginateActivity.class, extras).setup().get();
		assertEquals("Rules", text(page, R.id.paginate_title));
		assertEquals("<html><body><h3>Phones</h3><img src=\"file:///android_asset/images/icon_ill.png\"/><p>Read this</p><p>Off</p></body></html>", page(page));
		click(page, R.id.back);
		assertTrue(page.isFinishing());
		// The same extras plus a url: the page then loads that address instead of building HTML.
		page = Robolectric.buildActivity(PaginateActivity.class, extras.putExtra("url", "http://example.test/doc")).setup().get();
		assertEquals("http://example.test/doc", url(page));
	}

	@Test
	public void importantDatesOpenTheUploadedFileOrItsEmptyMessage() throws Exception {
		PaginateActivity page = next(home(), PaginateActivity.class, R.id.btn_dates_event);
		// The uploaded PDF is shown through the Google Docs viewer, with the file's address
		// percent-encoded as the viewer's url parameter.
		assertEquals("http://docs.google.com/viewer?url=http%3A%2F%2F203.0.113.10%2Fuploads%2Fimportant_dates_tc.pdf", url(page));
		assertEquals("重要日期及事項", text(page, R.id.paginate_title));
		setLang("en");
		page = next(home(), PaginateActivity.class, R.id.btn_dates_event);
		assertEquals("Important dates and events", text(page, R.id.paginate_title));
		// In English no viewer URL is loaded; the page is HTML carrying the announced-later
		// message.
		assertTrue(page(page).contains("The important dates will be announced later."));
	}

	@Test
	public void importantDatesWithABrokenAnswerShowNetworkError() throws Exception {
		portal.stop();
		HomeActivity home = offlineHome();
		click(home, R.id.btn_dates_event);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("網絡錯誤，請稍後再試。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void regulationsListWithDisclaimerAndIconAndStayWhenThePortalFails() throws Exception {
		ExamReguActivity regulations = next(home(), ExamReguActivity.class, R.id.btn_exam_regu);
		waitUntil(() -> list(regulations, R.id.listingview).getCount() == 2);
		assertEquals("考試規則", text(regulations, R.id.listing_title));
		ListingItem first = (ListingItem) list(regulations, R.id.listingview).getItem(0);
		// The first item's icon was downloaded to a local file, and its page below points at that
		// path.
		assertTrue(new File(first.iconPath).isFile());
		PaginateActivity page = tap(regulations, R.id.listingview, 0, PaginateActivity.class);
		assertEquals("<html><body><h3>試場守則</h3><img src=\"file://" + first.iconPath + "\"/><p>違反規則的考生可被處分。</p>"
				+ "<p>考生必須遵從試場人員的指示。</p></body></html>", page(page));

		// After the portal stops, the list still fills with the two items from the earlier answer.
		portal.stop();
		ExamReguActivity again = next(home(), ExamReguActivity.class, R.id.btn_exam_regu);
		waitUntil(() -> list(again, R.id.listingview).getCount() == 2);
		assertEquals("手提電話", ((ListingItem) list(again, R.id.listingview).getItem(1)).title);
		assertEquals("違反規則的考生可被處分。", ((ListingItem) list(again, R.id.listingview).getItem(1)).introduction);
	}

	@Test
	public void badWeatherItemsOpenTheirPagesWithTheirIcons() throws Exception {
		BadWeatherActivity weather = next(home(), BadWeatherActivity.class, R.id.btn_bad_weather_spec);
		// Counted right after opening without waitUntil: the three items are there as soon as the
		// screen is set up.
		assertEquals(3, list(weather, R.id.listingview).getCount());
		ListView list = (ListView) weather.findViewById(R.id.listingview);
		// getView with a null convertView builds a fresh row, whose icon view must already hold a
		// drawable.
		assertNotNull(((android.widget.ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.listing_item_icon)).getDrawable());
		PaginateActivity page = tap(weather, R.id.listingview, 2, PaginateActivity.class);
		// The page title is the screen's section title, while the item's own name goes into the
		// h3.
		assertEquals("惡劣天氣及特別情況", text(page, R.id.paginate_title));
		assertTrue(page(page).startsWith("<html><body><h3>患病</h3><img src=\"file:///android_asset/images/icon_ill.png\"/>"));
	}

	@Test
	public void aboutOpensWithItsMenuAndEachEntryOpensItsPage() throws Exception {
		AboutSymelinActivity about = next(home(), AboutSymelinActivity.class, R.id.btn_about_symelin);
		assertEquals("關於SYMELIN", text(about, R.id.paginate_title));
		assertTrue(about.findViewById(R.id.about_symelin_menu_container).isShown());
		Object[][] entries = {
				{ R.id.about_menu_about_symelin, AboutSymelinActivity.class.getName() },
				{ R.id.about_menu_exam_register, "http://www.exam-authority.example/tc/registration/" },
				{ R.id.about_menu_subject_info, "http://www.exam-authority.example/tc/subjects/" },
				{ R.id.about_menu_exam_result, ExamResultsActivity.class.getName() },
				{ R.id.about_menu_result_report_sys, ExamResultsActivity.class.getName() } };
		// Each entry hides the menu and starts one intent, consumed in click order by
		// getNextStartedActivity; an intent with a component is compared by class name, any other
		// by its data string.
		for (Object[] entry : entries) {
			click(about, (Integer) entry[0]);
			assertTrue(!about.findViewById(R.id.about_symelin_menu_container).isShown());
			Intent intent = shadowOf(about).getNextStartedActivity();
			assertEquals(entry[1], intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
		}
		int[] results = { R.id.about_menu_result_release, R.id.about_menu_review_result, R.id.about_menu_appeal_sreview };
		String[] names = { "發放成績", "覆核及重閱", "上訴覆核" };
		for (int i = 0; i < results.length; i++) {
			// The result entries open another about page with that entry's title and no menu.
			AboutSymelinActivity result = next(about, AboutSymelinActivity.class, results[i]);
			assertEquals(names[i], text(result, R.id.paginate_title));
			assertTrue(!result.findViewById(R.id.about_symelin_menu_container).isShown());
		}
		AboutSymelinActivity cost = next(about, AboutSymelinActivity.class, R.id.about_menu_inport_item_cost);
		assertTrue(page(cost).contains("重要項目及費用稍後公布。"));
		setLang("en");
		about = next(home(), AboutSymelinActivity.class, R.id.btn_about_symelin);
		cost = next(about, AboutSymelinActivity.class, R.id.about_menu_inport_item_cost);
		// In English the cost entry loads the English PDF through the viewer instead of the
		// Chinese message page.
		assertEquals("http://docs.google.com/viewer?url=http%3A%2F%2F203.0.113.10%2Fuploads%2Fitem_costs_en.pdf", url(cost));
		assertEquals("Important items and costs", text(cost, R.id.paginate_title));
	}

	@Test
	public void examResultsListThreeCategoriesWithTheAboutMenu() throws Exception {
		AboutSymelinActivity about = next(home(), AboutSymelinActivity.class, R.id.btn_about_symelin);
		ExamResultsActivity results = next(about, ExamResultsActivity.class, R.id.about_menu_exam_result);
		assertEquals(3, list(results, R.id.listingview).getCount());
		assertTrue(!results.findViewById(R.id.about_symelin_menu_container).isShown());
		AboutSymelinActivity category = tap(results, R.id.listingview, 1, AboutSymelinActivity.class);
		assertEquals("成績匯報制度", text(category, R.id.paginate_title));
		// An empty introduction still yields an empty paragraph, and the content follows the h3
		// and that paragraph without a wrapper.
		assertTrue(page(category).startsWith("<html><body><h3>乙類科目</h3><p></p>乙類科目的成績"));
		// The results screen carries the about menu's entries too, so its review entry opens that
		// page.
		AboutSymelinActivity review = next(results, AboutSymelinActivity.class, R.id.about_menu_review_result);
		assertEquals("覆核及重閱", text(review, R.id.paginate_title));
	}
}
