package symelin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.symelin.R;

/**
 * Page screen. Its title bar shows "pageTitle", else "title". Shows the "url" extra when given,
 * else a page made of the title, icon, introduction and content extras. Subclasses give their
 * own layout through getLayoutId.
 */
public class PaginateActivity extends SymelinActivity {
	protected Bundle extra;
	protected ProgressDialog dialog;

	public int getLayoutId() {
		return R.layout.paginate;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		// Set before initMenu, which subclasses override to read it.
		extra = getIntent().getExtras();
		initMenu();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.paginate_title)).setText(extra.getString("pageTitle", extra.getString("title")));

		WebView webView = (WebView) findViewById(R.id.webview);
		if (extra.getString("url") != null) {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(extra.getString("url"));
			return;
		}
		StringBuilder html = new StringBuilder("<html><body>");
		if (extra.getString("title") != null) {
			html.append("<h3>").append(extra.getString("title")).append("</h3>");
		}
		// An icon is an asset path (/android_asset/...) or a downloaded file's path.
		if (extra.getString("icon") != null && !extra.getString("icon").equals("")) {
			html.append("<img src=\"file://").append(extra.getString("icon")).append("\"/>");
		}
		if (extra.getString("introduction") != null) {
			html.append("<p>").append(extra.getString("introduction")).append("</p>");
		}
		if (extra.getString("content") != null) {
			html.append(extra.getString("content"));
		}
		html.append("</body></html>");
		webView.loadDataWithBaseURL("file:///android_asset/", html.toString(), "text/html", "utf-8", null);
	}
}
