/*
 * Lets the user edit a profile made of a name, a photo and a set of chosen subjects. On creation
 * it shows a loading dialog and requests the full subject list once per language. Each fresh
 * response is written to the database in beforeLoad. After the last onLoad, the current language's
 * subjects are read back from the database into up to four titled checkbox lists. A flag array
 * indexed by subject id is shared between those checkboxes and the save button, which collects the
 * checked ids on a background thread, stores them with the name, and reports back through a
 * Handler. A picked photo is copied into the app's private files as "user_image", and that file is
 * shown on start.
 */
package symelin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symelin.R;

import data.Subject;
import data.SubjectType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

import util.http.CompleteListener;
import util.http.Sender;

public class EditProfileActivity extends SymelinActivity implements View.OnClickListener {
	private SymelinDbHelper dbHelper;
	private ArrayList<Subject> subjects;
	private ArrayList<Integer> ids;
	/**
	 * Checked state per subject, indexed directly by subject id rather than by list position; it
	 * stays null until every language request has finished.
	 */
	private boolean[] isIdChecked;

	/**
	 * Paired by index with SUBJECT_LIST_ID, so the i-th subject type gets the i-th title and list;
	 * only four slots exist.
	 */
	public static final int[] SUBJECT_TYPE_TEXTVIEW_ID = {
			R.id.text_subject_type_1, R.id.text_subject_type_2,
			R.id.text_subject_type_3, R.id.text_subject_type_4 };

	public static final int[] SUBJECT_LIST_ID = { R.id.subject_list_1,
			R.id.subject_list_2, R.id.subject_list_3, R.id.subject_list_4 };
	/**
	 * Counts finished per-language requests; the lists are built once it reaches
	 * URL_LANGUAGES.length.
	 */
	private int completeCount = 0;
	/**
	 * Subject types for the current language as read from the database; saving walks all of them,
	 * not only the four shown.
	 */
	private SubjectType[] allSubject = null;
	protected ProgressDialog dialog;
	private Handler mHandler;
	private SubjectAdapter subjectAdapter;
	private static final int SELECT_PICTURE = 1;
	private Uri selectedImage = null;


	/**
	 * Language code captured at creation, so setCurrentLang can reapply it after returning from
	 * the image picker.
	 */
	private String currentLanguage = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before anything else, so the language in effect at creation is the one restored
		// later in onActivityResult.
		keepCurrentLang();

		setContentView(R.layout.edit_profile);
		initMenu();
		// Stays up until a subject list has been shown or the network error toast appears.
		dialog = ProgressDialog.show(this, "", getString(R.string.loading),
				true);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.img_user).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// let the user pick an image file
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(Intent.createChooser(intent,
								"Select Picture"), SELECT_PICTURE);
					}
				});
		
		//read user photo file from app file directory if it exist
		try{
			// Same file that openFileOutput("user_image") writes in onActivityResult, so a photo
			// saved earlier is shown again.
			File ImageFile = new File(this.getFilesDir().getAbsolutePath()+"/"+"user_image");
			if (ImageFile.exists()) {
				((ImageView)findViewById(R.id.img_user)).setImageURI(Uri.fromFile(ImageFile));
			}
		} catch (Exception e){
			Log.d("Fail Read Image File", e.getMessage());
		}
		SharedPreferences settings = getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
		String username = settings.getString("user_name", "");
		
		((TextView) findViewById(R.id.input_username)).setText(username);
		dbHelper = new SymelinDbHelper(this);
		// One request per entry in URL_LANGUAGES; the loop index goes to Sender as the identifier
		// and comes back in the callbacks to pick the matching LANGUAGES entry.
		for (int lang = 0; lang < SymelinActivity.URL_LANGUAGES.length; lang++) {
			Sender subjectSender = new Sender(
					"http://203.0.113.10/hkeaa/admin/apiAllSubject.php", lang);
			subjectSender.enableCache(this);
			subjectSender.clearExpired();
			subjectSender.setFreshDays(30);

			subjectSender.addParam("l", URL_LANGUAGES[lang]);

			subjectSender.getString(new CompleteListener() {

				@Override
				public void beforeLoad(String response, int identifier,
						boolean newData) {
					// Only a non-empty response marked as new data replaces the stored subjects
					// for that language; otherwise the database is left as it is. Parse errors are
					// only logged.
					if (!response.equals("") && newData) {
						try {
							dbHelper.resetAllSubject(response,
									LANGUAGES[identifier]);
						} catch (JSONException e) {
							Log.e("JSONException", e.getMessage());
						} catch (Exception e) {
							Log.e("Exception", e.getMessage());
						}
					}
				}

				@Override
				public void onLoad(String response, int identifier,
						boolean newData) {
					// Counts every finished request whatever its outcome; with two languages, the
					// second onLoad call is the one that builds the lists.
					completeCount++;

					if (completeCount >= SymelinActivity.URL_LANGUAGES.length) {
						// Read from the database rather than from the response, so subjects stored
						// by earlier runs are still shown.
						allSubject = dbHelper.getSubject(currLang());
						if (allSubject != null && allSubject.length > 0) {
							// Largest id across all types; for example ids 3, 7 and 12 give a flag
							// array of 13 entries, indices 0 to 12, so every id is a valid index.
							int maxId = 0;
							for (SubjectType subjectType : allSubject) {
								for (Subject subject : subjectType.subjects) {
									if (maxId < subject.id)
										maxId = subject.id;
								}
							}
							isIdChecked = new boolean[maxId + 1];
							// Stops at whichever is shorter, the subject types or the four view
							// slots.
							for (int i = 0; i < allSubject.length
									&& i < SUBJECT_TYPE_TEXTVIEW_ID.length; i++) {
								Log.i("Debug", "Subject Type: "
										+ allSubject[i].name);

								((TextView) findViewById(SUBJECT_TYPE_TEXTVIEW_ID[i]))
										.setText(allSubject[i].name);
								ListView listView = (ListView) findViewById(SUBJECT_LIST_ID[i]);
								// Each list gets its own backing list and adapter; after the loop
								// the fields refer to those of the last type shown.
								subjects = new ArrayList<Subject>();
								subjectAdapter = new SubjectAdapter(
										EditProfileActivity.this,
										R.layout.list_item, subjects);

								for (Subject subject : allSubject[i].subjects) {
									subjects.add(subject);
									if (maxId < subject.id) {
										maxId = subject.id;
									}
								}

								// Each flag starts from the selection stored in the database.
								for (Subject subject : allSubject[i].subjects) {
									isIdChecked[subject.id] = subject.selected;
								}

								listView.setAdapter(subjectAdapter);

								dialog.cancel();

							}
						} else {
							// The database has no subjects for the current language.
							dialog.cancel();
							// Reached when, after all requests, the database holds no subjects for
							// the current language.
							Toast.makeText(EditProfileActivity.this,
									getString(R.string.network_error),
									Toast.LENGTH_LONG).show();
						}
					}
				}

			});
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or any other non-OK result leaves the photo and the language unchanged.
        if (resultCode == RESULT_OK) {
        	setCurrentLang();
            if (requestCode == SELECT_PICTURE) {
                selectedImage = data.getData();
                
                if (selectedImage != null) {
                    Log.i("select picture", selectedImage.getPath());
                    
                	try
                	{
                		// Resolves the picked content Uri to a file path, then copies the file in
                		// 1024-byte chunks into private "user_image", overwriting any earlier
                		// photo; a failure is logged and the copy stops.
                		String filePath = getPath(selectedImage);
                		FileInputStream fis = new FileInputStream(filePath);
                		FileOutputStream fos = openFileOutput("user_image",Context.MODE_PRIVATE);
                		byte[] buffer = new byte[1024];
                		 int len;
                	     while ((len = fis.read(buffer)) > 0) {
                	    	 fos.write(buffer, 0, len);
                	     }
                	     fis.close();
                	     fos.close();
                	}
                	catch(Exception e){
                		Log.d("Fail Copy Image File", e.getMessage());
                	}
                }
                //read user photo file from app file directory if it exist
        		try{
        			// Runs even if the copy failed, in which case any earlier saved photo is
        			// shown.
        			File ImageFile = new File(this.getFilesDir().getAbsolutePath()+"/"+"user_image");
        			if (ImageFile.exists()) {
        				// Cleared first: the Uri is the same as before, which setImageURI alone ignores.
        				((ImageView)findViewById(R.id.img_user)).setImageURI(null);
        				((ImageView)findViewById(R.id.img_user)).setImageURI(Uri.fromFile(ImageFile));
        			}
        		} catch (Exception e){
        			Log.d("Fail Read Image File", e.getMessage());
        		}

            }
        }
    }

	public void onClick(View v) {
		// Rebuilt on every save, so ids from an earlier tap are not carried over.
		ids = new ArrayList<Integer>();

		dialog = ProgressDialog.show(this, "", getString(R.string.loading),
				true);
		// Created here on the UI thread, so handleMessage runs there. With more than 1000 checked
		// ids it only warns; otherwise it confirms the save and opens ViewProfileActivity.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.cancel();
				if (ids.size() > 1000) {
					Toast.makeText(EditProfileActivity.this,
							getString(R.string.over_selected),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(EditProfileActivity.this,
							getString(R.string.save_successfully),
							Toast.LENGTH_LONG).show();

					Intent intent = new Intent(EditProfileActivity.this,
							ViewProfileActivity.class);
					startActivity(intent);
				}
			}

		};
		new Thread() {
			@Override
			public void run() {

				// Collects the id of every subject whose flag is set, across all types.
				for (SubjectType subjectType : allSubject) {
					for (Subject subject : subjectType.subjects) {
						if (isIdChecked[subject.id]) {
							ids.add(subject.id);
						}
					}
				}

				// Over 1000 ids nothing is stored; the handler shows the warning instead.
				if (ids.size() > 1000) {
				} else {
					
					//updating information of the user in preference file
					
					SharedPreferences settings = getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
				    SharedPreferences.Editor prefAppConfig= settings.edit();
				    
					prefAppConfig.putString("user_name",((TextView) findViewById(R.id.input_username)).getText().toString());
					// Marks that a profile exists, alongside the name typed in the field.
					prefAppConfig.putBoolean("haveProfile", true);
					
				    prefAppConfig.commit();
				    
				    //updating information of the user in database

					dbHelper.saveUserSubjectId(ids);
				}
				// Sent in both cases, so the dialog is always cancelled.
				Message msg = new Message();
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Renders each subject as a checkbox whose state is read from and written to isIdChecked by
	 * subject id. Checks therefore survive row recycling and are seen by the save thread.
	 */
	private class SubjectAdapter extends ArrayAdapter<Subject> {
		int resource;

		public SubjectAdapter(Context context, int resource, List<Subject> items) {
			super(context, resource, items);
			this.resource = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			RelativeLayout item;
			final Subject subject = getItem(position);

			// Inflate a new view if necessary.
			if (convertView == null) {
				// New rows are a RelativeLayout wrapping the inflated resource; a recycled row is
				// that same wrapper, which is why the cast below holds.
				item = new RelativeLayout(getContext());
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi.inflate(resource, item, true);
			} else {
				item = (RelativeLayout) convertView;
			}

			// Fills in the view.
			((TextView) item.findViewById(R.id.checkbox_subject)).setText(subject.name);
			// set the status according to the data.
			CheckBox checkBox = (CheckBox) item.findViewById(R.id.checkbox_subject);
			// Taken from the flag rather than the view, since a recycled view may still show
			// another subject's state.
			checkBox.setChecked(isIdChecked[subject.id]);
			checkBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v;
					boolean isChecked = checkBox.isChecked();
					// Uses the subject captured for this row, so the tap updates that subject's
					// flag.
					isIdChecked[subject.id] = isChecked;
					checkBox.setChecked(isIdChecked[subject.id]);
				}
			});
			return item;
		}
	}

    /**
     * Turns a picked image Uri into a file path. Before KitKat it asks the Uri itself for the
     * media store DATA column. From KitKat on it takes the first column of the Uri's row and keeps
     * the text after the last colon as an image id; for example "image:42" gives "42". It then
     * looks up that _ID among external images and returns its DATA column.
     */
    public String getPath(Uri uri) {
        String data = null;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            // query the media store directly with the given uri
        	String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            data =  cursor.getString(column_index);
        } else {
            // resolve the document id to a media store image row
        	Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();

            String id = cursor.getString( 0 );
            // lastIndexOf gives -1 when there is no colon, so adding 1 keeps the whole string.
            id = id.substring(id.lastIndexOf(":") + 1);
            cursor.close();
            String sel = MediaStore.Images.Media._ID + " = ? ";

            cursor = getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                                               null, sel, new String[]{ id }, null);
            cursor.moveToFirst();
            data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close();
        }
        return data;

    }
    private void keepCurrentLang() {
        Resources res = getResources();
		// A copy, so reading the locale does not touch the resources' own configuration.
		Configuration conf = new Configuration(res.getConfiguration());

		// The language alone, for example "en" for "en_US", which setCurrentLang builds a Locale from.
		currentLanguage = conf.locale.getLanguage();
    }
    /**
     * Makes currentLanguage the default Locale and the base context's resource locale, then saves
     * it under "lang" in AppConfig. Only the language code is kept, so any country part is
     * dropped.
     */
    private void setCurrentLang() {
		SharedPreferences langSetting = getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
		Locale loc = new Locale(currentLanguage);
		Locale.setDefault(loc);
		Configuration config = new Configuration();
		config.locale = loc;

		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		SharedPreferences.Editor prefSetting = langSetting.edit();
		prefSetting.putString("lang", currentLanguage);
		prefSetting.commit();
	}
}
