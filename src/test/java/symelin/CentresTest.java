/*
 * Walks the exam-centre screens from home: regions, a region's districts, a district's centres,
 * then a centre's details and its map intent. It also covers search filtering, the page shown when
 * the listing is hidden, and failure when the portal is down. It tests how the database stores
 * regions and centres. Lists are filled after portal answers arrive, so the helpers wait until
 * each ListView has an adapter before reading it.
 */
package symelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.symelin.R;

import data.ExamCenter;
import data.Region;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CentresTest extends AppCase {
	/**
	 * Two schools, the first with no coordinates and the second with both, for checking how
	 * missing coordinates are read back.
	 */
	private static final String CENTRES = "[{\"school\":[{\"name\":\"A\",\"centerNo\":\"1\",\"address\":\"a\"},"
			+ "{\"name\":\"B\",\"centerNo\":\"2\",\"address\":\"b\",\"longitude\":114.1,\"latitude\":22.3}]}]";

	private static ExamRegionActivity regions() throws Exception {
		ExamRegionActivity regions = next(home(), ExamRegionActivity.class, R.id.btn_exam_centres);
		// Waits for the list view to exist as well as for its adapter, since the screen only
		// builds the list once the regions arrive.
		waitUntil(() -> regions.findViewById(R.id.region_list) != null && list(regions, R.id.region_list) != null);
		return regions;
	}

	private static ExamDistrictActivity district(Activity area, int position) throws Exception {
		ExamDistrictActivity district = tap(area, R.id.region_list, position, ExamDistrictActivity.class);
		waitUntil(() -> list(district, R.id.district_list) != null);
		return district;
	}

	@Test
	public void centreIsFoundThroughRegionAndDistrictAndOpenedOnTheMap() throws Exception {
		ExamRegionActivity regions = regions();
		assertEquals("九龍", list(regions, R.id.region_list).getItem(1).toString());
		ExamAreaActivity area = tap(regions, R.id.region_list, 1, ExamAreaActivity.class);
		assertEquals("九龍", text(area, R.id.exam_region_title));
		assertEquals("油尖旺區", list(area, R.id.region_list).getItem(0).toString());
		ExamDistrictActivity district = district(area, 0);
		assertEquals(2, list(district, R.id.district_list).getCount());
		ExamCenterActivity centre = tap(district, R.id.district_list, 1, ExamCenterActivity.class);
		assertEquals("河畔學校", text(centre, R.id.exam_center_name));
		assertEquals("C302", text(centre, R.id.textview_centerno));
		assertEquals("河街5號", text(centre, R.id.textview_centeraddress));
		click(centre, R.id.center_map);
		// The geo URI gives latitude before longitude, each with six decimals, then zoom 20, then
		// the same point labelled with the centre's name as the query.
		assertEquals("geo:22.310000,114.172000?z=20&q=22.310000,114.172000 (河畔學校)", shadowOf(centre).getNextStartedActivity().getDataString());

		centre.finish();
		district.finish();
		// Opening the district a second time still lists two centres, so reading them again does
		// not add to those already stored.
		assertEquals(2, list(district(area, 0), R.id.district_list).getCount());
	}

	@Test
	public void mapFallsBackOnTheBrowserWithoutAMapApp() throws Exception {
		ExamCenterActivity centre = tap(district(tap(regions(), R.id.region_list, 0, ExamAreaActivity.class), 1),
				R.id.district_list, 0, ExamCenterActivity.class);
		// With activity checking on, startActivity fails for intents that nothing resolves, so the
		// geo intent fails and only the browser intent registered below can start.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent browser = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://maps.google.com/maps?q=22.278000,114.175000"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "browser";
		info.activityInfo.name = "Browser";
		shadowOf(centre.getPackageManager()).addResolveInfoForIntent(browser, info);
		click(centre, R.id.center_map);
		// The started intent is the browser fallback, with the same coordinates.
		assertEquals(browser.getDataString(), shadowOf(centre).getNextStartedActivity().getDataString());
	}

	@Test
	public void searchFiltersRegionsDistrictsAndCentres() throws Exception {
		setLang("en");
		ExamRegionActivity regions = regions();
		((EditText) regions.findViewById(R.id.search_text)).setText("kow");
		// The filter takes effect through posted work, so the looper is idled before the count is
		// read.
		idleFor(100);
		// A lower-case fragment still matches exactly one English region.
		assertEquals(1, list(regions, R.id.region_list).getCount());
		ExamAreaActivity area = tap(regions, R.id.region_list, 0, ExamAreaActivity.class);
		((EditText) area.findViewById(R.id.search_text)).setText("sham");
		idleFor(100);
		assertEquals("Sham Shui Po", list(area, R.id.region_list).getItem(0).toString());
		ExamDistrictActivity district = district(area, 0);
		assertEquals(1, list(district, R.id.district_list).getCount());
		((EditText) district.findViewById(R.id.search_text)).setText("d401");
		idleFor(100);
		assertEquals(1, list(district, R.id.district_list).getCount());
		((EditText) district.findViewById(R.id.search_text)).setText("x");
		idleFor(100);
		// A query that matches nothing leaves an empty list.
		assertEquals(0, list(district, R.id.district_list).getCount());
	}

	@Test
	public void hiddenListingShowsItsDescription() throws Exception {
		// The "c" key is the Chinese request, per URL_LANGUAGES, so marking its status as hidden
		// affects the default language.
		portal.content.getJSONObject("c").getJSONObject("apiGetExamCentreStatus.php").put("hidden", true);
		ExamRegionActivity regions = next(home(), ExamRegionActivity.class, R.id.btn_exam_centres);
		PaginateActivity page = next(regions, PaginateActivity.class);
		// When hidden, the region screen finishes itself and opens a page with the description
		// instead.
		assertTrue(regions.isFinishing());
		assertEquals("試場", text(page, R.id.paginate_title));
		assertTrue(page.getIntent().getStringExtra("content").endsWith("試場稍後公布。"));
	}

	@Test
	public void brokenStatusShowsNetworkErrorAndCloses() throws Exception {
		portal.stop();
		ExamRegionActivity regions = next(offlineHome(), ExamRegionActivity.class, R.id.btn_exam_centres);
		// Waits until the screen has closed itself after the failed status request.
		waitUntil(() -> regions.isFinishing());
		assertEquals("網絡錯誤，請稍後再試。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void regionsAndCentresAreStoredAndADistrictsCentresReplaced() throws Exception {
		SymelinDbHelper db = new SymelinDbHelper(RuntimeEnvironment.getApplication());
		// Districts are read back in the order given, each with its own id.
		db.saveRegions("[{\"id\":3,\"region\":\"NT\",\"district\":[{\"id\":31,\"name\":\"Sha Tin\"},{\"id\":32,\"name\":\"Tai Po\"}]}]", "en");
		Region[] regions = db.getRegions("en");
		assertEquals("NT", regions[0].name);
		assertEquals("Tai Po", regions[0].districts[1].name);
		assertEquals(32, regions[0].districts[1].id);

		// Saving district 31 twice still leaves two centres, not four, so a save replaces that
		// district's centres without touching district 32's.
		db.saveCenters(CENTRES, 31, "en");
		db.saveCenters(CENTRES, 32, "en");
		db.saveCenters(CENTRES, 31, "en");
		ExamCenter[] centres = db.getCenters(31, "en");
		assertEquals(2, centres.length);
		// The centre saved without coordinates reads back as 0.0.
		assertEquals(0.0, centres[0].latitude, 0);
		assertEquals(22.3, db.getCenter(centres[1].id, "en").latitude, 0);
		assertEquals(2, db.getCenters(32, "en").length);
		// An unknown id gives null rather than throwing.
		assertNull(db.getCenter(999, "en"));
	}
}
