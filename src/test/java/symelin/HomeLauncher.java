package symelin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start: opens the home screen against the portal stand-in, lets its news request finish and
 * prints what the screen shows. Run with: mvn -q test -Dtest=HomeLauncher
 */
public class HomeLauncher extends AppCase {

	@Test
	public void start() throws Exception {
		print(home().getWindow().getDecorView());
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
