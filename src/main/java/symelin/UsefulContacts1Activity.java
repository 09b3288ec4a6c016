package symelin;

import com.symelin.R;

/**
 * First contacts page: the second page's behaviour on its own layout.
 */
public class UsefulContacts1Activity extends UsefulContacts2Activity {

	@Override
	public int getLayoutId() {
		return R.layout.contact_1;
	}
}
