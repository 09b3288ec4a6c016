package symelin;

import android.os.Bundle;
import android.widget.TextView;

import com.symelin.R;

/**
 * Shows one news item from the extras sent by WhatNewsActivity. The layout comes from getLayoutId.
 */
public class WhatnewsDetailActivity extends PaginateActivity {

    @Override public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    	// Needs the extras. Started without them, extra is null.
    	extra = getIntent().getExtras();
		((TextView)findViewById(R.id.listing_item_date)).setText(extra.getCharSequence("date"));
		((TextView)findViewById(R.id.listing_item_time)).setText(extra.getCharSequence("time"));
		((TextView)findViewById(R.id.newsTitle)).setText(extra.getCharSequence("newsTitle"));
    }
    
	@Override public int getLayoutId(){
		return R.layout.whatnews_detail;
	}
}
