package symelin;

import static org.junit.Assert.assertEquals;

import com.symelin.R;

import org.junit.Test;

public class HomeTest extends AppCase {

	@Test
	public void homeShowsUnreadNewsBadge() throws Exception {
		HomeActivity home = home();
		assertEquals("3", text(home, R.id.unread_news_number));
		assertEquals("關於SYMELIN", text(home, R.id.btn_about_symelin));
	}
}
