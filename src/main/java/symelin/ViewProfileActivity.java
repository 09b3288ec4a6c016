/*
 * Shows the user's profile: the saved user name, a picture stored in the app's files directory,
 * and up to four subject types, each with a list of only its selected subjects. onCreate sets up
 * the database helper and the edit button. onResume reads the data again, so changes made
 * elsewhere appear on return. The subject types come from dbHelper.getSubject for the current
 * language, and a null result is reported as a network error.
 */
package symelin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symelin.R;

import data.Subject;
import data.SubjectType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewProfileActivity extends SymelinActivity {

	/**
	 * Parallel to SUBJECT_LIST_ID: index i pairs a type heading with its ListView.
	 */
	public static final int[] SUBJECT_TYPE_TEXTVIEW_ID = {
		R.id.text_subject_type_1,
		R.id.text_subject_type_2,
		R.id.text_subject_type_3,
		R.id.text_subject_type_4
	};
	
	public static final int[] SUBJECT_LIST_ID = {
		R.id.subject_list_1,
		R.id.subject_list_2,
		R.id.subject_list_3,
		R.id.subject_list_4
	};
	
	private SymelinDbHelper dbHelper;
	/**
	 * Stays null until the first onResume.
	 */
	private SubjectType[] allSubject = null;

	/**
	 * Rebuilt for each type in onResume, so after the loop these fields hold only the last type's
	 * list and adapter.
	 */
	private ArrayList<Subject> subjects;
	private SubjectAdapter subjectAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = new SymelinDbHelper( this );
		
		setContentView(R.layout.view_profile);
		initMenu();
		findViewById(R.id.btn_edit).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				editProfile();
			}
		});
		
	}

	@Override protected void onResume() {
		super.onResume();
		
		TextView usernameTextView = (TextView)findViewById(R.id.text_username);
		SharedPreferences settings = getSharedPreferences("AppConfig",MODE_PRIVATE);
		// An empty name is shown when none has been saved.
		usernameTextView.setText(settings.getString("user_name", ""));
		try {
			// The picture path is the files directory plus "/user_image"; it is set only when the
			// file exists, otherwise the layout's image stays.
			File ImageFile = new File(getFilesDir().getAbsolutePath() + "/" + "user_image");
			if (ImageFile.exists()) {
				ImageView imgView = (ImageView)findViewById(R.id.img_user);
				imgView.setImageURI(Uri.fromFile(ImageFile));
			}
		} catch (Exception e) {
			Log.d("Fail Read Image File", e.getMessage());
		}
		allSubject = dbHelper.getSubject(currLang());

		if (allSubject != null) {
			// Stops at the shorter of the data and the four views: with 5 types only the first 4
			// appear, and with 2 types the other two slots stay unchanged.
			for (int i = 0; i < allSubject.length && i < SUBJECT_TYPE_TEXTVIEW_ID.length; i++) {
				Log.i("Debug", "Subject Type: " + allSubject[i].name);
				((TextView)findViewById(SUBJECT_TYPE_TEXTVIEW_ID[i])).setText(allSubject[i].name);

				ListView listView = (ListView)findViewById(SUBJECT_LIST_ID[i]);
				subjects = new ArrayList<Subject>();
				// The adapter wraps the same list it is given, so subjects added below still
				// appear once it is set on the ListView.
				subjectAdapter = new SubjectAdapter(this, R.layout.view_profile_item, subjects);

				// Only subjects marked selected are listed.
				for (Subject subject : allSubject[i].subjects) {
					if (subject.selected) 
						subjects.add(subject);
				}
				listView.setAdapter(subjectAdapter);
			}
		}else{
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
		}
	}

	
	/**
	 * Each row is a RelativeLayout with the item layout inflated into it; a recycled convertView
	 * is cast back to RelativeLayout.
	 */
	private class SubjectAdapter extends ArrayAdapter<Subject> {
		int resource;

		public SubjectAdapter(Context context, int resource, List<Subject> subjects) {
			super(context, resource, subjects);
			this.resource = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout subjectBlock;
			
			Subject subject = getItem(position);

			if (convertView == null) {
				subjectBlock = new RelativeLayout(getContext());
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Passing true attaches the inflated layout as a child of subjectBlock.
				vi.inflate(resource, subjectBlock, true);
			} else {
				subjectBlock = (RelativeLayout) convertView;
			}
			
			TextView textview = (TextView) subjectBlock.findViewById(R.id.listing_subject_text);
			textview.setText(subject.name);
			
			return subjectBlock;
		}
	}
	
	
}
