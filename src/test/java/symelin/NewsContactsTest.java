/*
 * Robolectric tests drive the news list and detail, the two contact pages, and the caching in
 * Sender and CacheHelper against the fake portal that AppCase provides. The portal's answers sit
 * in its content object, keyed by language code and endpoint name. A test can change them mid-run
 * with addNews, then tell a cached answer from a fresh one by whether the added item appears.
 */
package symelin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.symelin.R;

import data.News;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import util.http.CacheConst;
import util.http.CacheHelper;
import util.http.Sender;

public class NewsContactsTest extends AppCase {
	/**
	 * Same endpoint name as the array addNews appends to, so only a request that really reaches
	 * the portal sees the added item.
	 */
	private static final String NEWS = "http://203.0.113.10/hkeaa/admin/apiAllNews.php";

	/**
	 * Row count of the listing, polled with waitUntil until the answer has filled the list.
	 */
	private static int count(Activity activity) {
		return list(activity, R.id.listingview).getCount();
	}

	/**
	 * Appends a fourth item named Late news to that language's news array, so the three-item list
	 * becomes four once the news is asked for again.
	 */
	private void addNews(String lang) throws Exception {
		portal.content.getJSONObject(lang).getJSONArray("apiAllNews.php")
				.put(new JSONObject("{\"id\":4,\"name\":\"Late news\",\"description\":\"\",\"date\":\"\",\"time\":\"\"}"));
	}

	@Test
	public void newsIsReadInFullAndTheBadgeClears() throws Exception {
		WhatNewsActivity news = next(home(), WhatNewsActivity.class, R.id.btn_what_news);
		waitUntil(() -> count(news) == 3);
		assertEquals("最新消息", text(news, R.id.listing_title));
		WhatnewsDetailActivity detail = tap(news, R.id.listingview, 1, WhatnewsDetailActivity.class);
		assertEquals("考試時間表已公布", text(detail, R.id.newsTitle));
		assertEquals("2026-12-08", text(detail, R.id.listing_item_date));
		assertEquals("15:30", text(detail, R.id.listing_item_time));
		assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
				.contains("<p>2027年考試時間表已經公布。</p>"));
		assertFalse(home().findViewById(R.id.unread_container).isShown());
	}

	@Test
	public void refreshAsksThePortalAgain() throws Exception {
		setLang("en");
		WhatNewsActivity news = next(home(), WhatNewsActivity.class, R.id.btn_what_news);
		waitUntil(() -> count(news) == 3);
		addNews("e");
		click(news, R.id.news_refresh);
		waitUntil(() -> count(news) == 4);
		assertEquals("Late news", ((News) list(news, R.id.listingview).getItem(3)).name);
		// The stored read count follows the refreshed list: four items give readNews 4.
		assertEquals(4, prefs().getInt("readNews", 0));
	}

	@Test
	public void noNewsAtAllShowsNetworkError() throws Exception {
		portal.stop();
		next(offlineHome(), WhatNewsActivity.class, R.id.btn_what_news);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("網絡錯誤，請稍後再試。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactPagesDialAndMail() throws Exception {
		UsefulContacts1Activity first = next(home(), UsefulContacts1Activity.class, R.id.btn_useful_contacts);
		click(first, R.id.contact_tel_1);
		Intent dial = shadowOf(first).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:23456789", dial.getDataString());
		click(first, R.id.contact_email_1);
		assertArrayEquals(new String[] { "info@exam-authority.example" },
				shadowOf(first).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));
		UsefulContacts2Activity second = next(first, UsefulContacts2Activity.class, R.id.page_2);
		click(second, R.id.contact_tel_5);
		assertEquals("tel:23456704", shadowOf(second).getNextStartedActivity().getDataString());
		next(second, UsefulContacts1Activity.class, R.id.page_1);
	}

	/**
	 * freshDays sets how long a stored answer is served without asking the portal: with 1 the
	 * second request reads the cache, with 0 it asks again.
	 */
	private static Sender news(Context context, int freshDays) {
		Sender sender = new Sender(NEWS, context);
		sender.addParam("l", "e");
		sender.setFreshDays(freshDays);
		return sender;
	}

	@Test
	public void freshAnswerIsServedWithoutAskingAndDeleteCacheAsksAgain() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String answer = news(context, 1).getString();
		addNews("e");
		Sender cached = news(context, 1);
		assertEquals(answer, cached.getString());
		// isNewData false marks an answer taken from the cache: the portal already held Late news,
		// yet the old answer came back.
		assertFalse(cached.isNewData());
		// deleteCache reports one removed entry, and the next getString on the same Sender fetches
		// again and sees Late news.
		assertEquals(1, cached.deleteCache());
		assertTrue(cached.getString().contains("Late news"));
		assertTrue(cached.isNewData());
	}

	@Test
	public void staleAnswerIsAskedAgainAndKeptAsBackupWhenThePortalFails() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		news(context, 0).getString();
		addNews("e");
		Sender stale = news(context, 0);
		// With freshDays 0 the earlier answer is already stale, so this request goes to the portal
		// and returns the added item.
		assertTrue(stale.getString().contains("Late news"));
		assertTrue(stale.isNewData());
		portal.stop();
		// With the portal stopped, the same Sender falls back to its stored copy: the text still
		// has Late news but isNewData is false.
		assertTrue(stale.getString().contains("Late news"));
		assertFalse(stale.isNewData());
	}

	private static String file(Context context, String l) throws Exception {
		Sender sender = new Sender("http://203.0.113.10/portal/admin/apiFile", context);
		sender.addParam("l", l);
		return new String(Files.readAllBytes(new File(sender.getFile(context)).toPath()), "UTF-8");
	}

	@Test
	public void downloadedFilesNeedNoExtensionAndAreCachedByTheirParameters() throws Exception {
		portal.content.getJSONObject("c").put("apiFile", "中文");
		portal.content.getJSONObject("e").put("apiFile", "English");
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("中文", file(context, "c"));
		// The same URL with l=c and l=e gives two files; if the cache were keyed on the URL alone,
		// this call would read the Chinese text.
		assertEquals("English", file(context, "e"));
	}

	@Test
	public void clearExpiredDropsExpiredRowsAndTheirFiles() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File file = new File(context.getFilesDir(), "icon.png");
		assertTrue(file.createNewFile());
		CacheHelper cache = new CacheHelper(context);
		// Negative valid days make the next two entries expire at once; the last entry is written
		// with one valid day.
		cache.setValidDays(-1);
		cache.putCache("http://portal/icon.png", file.getPath(), CacheConst.DB_TYPE_FILE);
		cache.putCache("http://portal/old", "old", CacheConst.DB_TYPE_STRING);
		cache.setValidDays(1);
		cache.putCache("http://portal/new", "new", CacheConst.DB_TYPE_STRING);
		// clearExpired drops both expired rows and deletes the file that the file-type row names;
		// getBackup still finds the unexpired value.
		cache.clearExpired();
		assertFalse(file.exists());
		assertEquals("", cache.getCache("http://portal/icon.png"));
		assertEquals("", cache.getCache("http://portal/old"));
		assertEquals("new", cache.getBackup("http://portal/new"));
	}
}
