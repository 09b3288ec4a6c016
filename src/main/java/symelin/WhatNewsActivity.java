/*
 * Lists news items. The items saved in the database show at once in onCreate, and each onResume or
 * refresh tap requests fresh data through Sender. The listener saves a new JSON response to the
 * database, reloads the news array, then closes the progress dialog and redraws the list. Tapping
 * a row opens WhatnewsDetailActivity with that item's fields. Each redraw records the number of
 * shown items under "readNews" in the "AppConfig" preferences.
 */
package symelin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.symelin.R;

import data.News;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import util.http.CompleteListener;
import util.http.Sender;

public class WhatNewsActivity extends SymelinActivity implements OnItemClickListener {
	/**
	 * A new dialog is made per request; the load listener cancels whichever one is current.
	 */
	protected ProgressDialog dialog;
	protected Bundle extra;
	
	protected Sender sender;
	protected SymelinDbHelper dbHelper;
	
	/**
	 * The adapter's backing list, so a row position indexes it directly.
	 */
	protected ArrayList<News> newsItem;
	protected NewsAdapter newsAdapter;
	/**
	 * Latest array read from the database; showNews draws from it.
	 */
	private News[] news;
	
    @Override public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		setContentView(R.layout.news_listing);
		((TextView)findViewById(R.id.listing_title)).setText(getString(R.string.whatNewsTitle));
        initMenu();
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView)findViewById(R.id.listingview);
		newsItem = new ArrayList<News>();
		newsAdapter = new NewsAdapter(this, R.layout.listing_item_news, newsItem);
		listView.setAdapter(newsAdapter);

		String url = "http://203.0.113.10/hkeaa/admin/apiAllNews.php";
		sender = new Sender(url, this);
    	sender.enableCache(this);
    	// Sends the language code as parameter "l".
    	sender.addParam("l", getL());
		sender.setFreshDays(0);
    	
    	dbHelper = new SymelinDbHelper(this);
		// The screen stays on until the first load completes and clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	// Cached items show before any network reply, so the list isn't blank while loading.
    	news = dbHelper.getNews(currLang());
    	showNews();
    	
    	listView.setOnItemClickListener(this);
    	findViewById(R.id.news_refresh).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				dialog = ProgressDialog.show(WhatNewsActivity.this, "", getString(R.string.loading), true);
		    	// The refresh button clears the sender's cache before requesting again.
		    	sender.deleteCache();
		    	refresh();
			}
		});
    }

	@Override protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so a first visit shows cached items and then
		// fetches.
		dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
		refresh();
    }

	protected void refresh() {
    	sender.getString(new CompleteListener(){
			@Override public void onLoad(String res, int identifier, boolean newData) {
				dialog.cancel();
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    	// An empty array after loading counts as a network error; otherwise the list is
		    	// redrawn.
		    	if (news.length > 0) {
		    		showNews();
		    	}else{
		    		Toast.makeText(WhatNewsActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
		    	}
			}
			@Override public void beforeLoad(String res, int identifier, boolean newData) {
				Log.i("news get:", res);
				// Only new data is saved; in either case news is read back from the database for
				// the current language.
				if (newData) {
					try {
						dbHelper.saveNews(res, currLang());
					} catch (JSONException e) {
						// Malformed JSON is logged, and the previously stored news is then read
						// back.
						Log.e("JSONException", e.getMessage());
					}
				}
		    	news = dbHelper.getNews(currLang());
			}
		});
	}
	
	protected void showNews(){
		// Clears the rows and adds every item again, so 3 stored items give exactly 3 rows.
		newsAdapter.clear();
    	for (int i = 0; i < news.length; i++)
            newsAdapter.add(news[i]);
    	newsAdapter.notifyDataSetChanged();
    	
		SharedPreferences settings = getSharedPreferences("AppConfig",MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stores the shown count, e.g. 12 news items gives readNews = 12.
		editor.putInt("readNews", news.length);
        editor.commit();
	}
	
    private class NewsAdapter extends ArrayAdapter<News> {
        public NewsAdapter(Context context, int textViewResourceId, List<News> news) {
            super(context, textViewResourceId, news);
		}

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Rows are inflated only when no recycled view is given; a null item leaves a recycled
            // row's old text.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listing_item_news, null);
            }
            News o = getItem(position);
            if (o != null) {
                ((TextView)v.findViewById(R.id.news_name)).setText(o.name);
                ((TextView)v.findViewById(R.id.listing_item_date)).setText(o.date);
                ((TextView)v.findViewById(R.id.listing_item_time)).setText(o.time);
            }
            return v;
        }
    }

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Valid because newsItem backs the adapter, so the row position matches the list index.
        News choose = newsItem.get(position);
        Log.i("page iconPath", choose.name);
		Intent page = new Intent(this, WhatnewsDetailActivity.class);
		page.putExtra("pageTitle", getString(R.string.whatNewsTitle));
		// WhatnewsDetailActivity reads the "newsTitle", "date" and "time" extras.
		page.putExtra("newsTitle", choose.name);
		page.putExtra("content", choose.description);
		page.putExtra("date", choose.date);
		page.putExtra("time", choose.time);
		startActivity(page);
	}
}
