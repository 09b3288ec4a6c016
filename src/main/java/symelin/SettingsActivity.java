package symelin;

import android.os.Bundle;
import android.view.View;

import com.symelin.R;

/**
 * Switches the app between Chinese and English. The choice is stored as "lang", which
 * SymelinActivity.onResume applies; home is then laid out again in the new language.
 */
public class SettingsActivity extends SymelinActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		findViewById(R.id.language_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String lang = currLang().equals(LANGUAGES[0]) ? LANGUAGES[1] : LANGUAGES[0];
				getSharedPreferences("AppConfig", MODE_PRIVATE).edit().putString("lang", lang).commit();
				home();
			}
		});
	}
}
