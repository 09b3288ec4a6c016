/*
 * Robolectric tests cover creating, viewing and editing the user profile, and the SymelinDbHelper
 * storage beneath it. Screen tests open the editor with edit, toggle subject checkboxes taken from
 * freshly built rows, save, and read the view page's lists through names. The photo test answers
 * the editor's image pick through the Media provider, registered for the media and documents
 * authorities. The last two tests call SymelinDbHelper directly with the SUBJECTS answer.
 */
package symelin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.symelin.R;

import data.Subject;
import data.SubjectType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppCase {
	/**
	 * Two subject types: Core with ids 1 and 2, Elective with id 5; the database tests select and
	 * read them by these ids and positions.
	 */
	private static final String SUBJECTS = "[{\"name\":\"Core\",\"subjects\":[{\"id\":1,\"name\":\"Chinese\",\"events\":"
			+ "[{\"name\":\"Chinese 1\",\"week\":\"Friday\",\"date\":\"23rd April\",\"year\":\"2027\",\"time\":\"8:30 AM - 10:00 AM\"}]},"
			+ "{\"id\":2,\"name\":\"English\",\"events\":[]}]},{\"name\":\"Elective\",\"subjects\":[{\"id\":5,\"name\":\"Chemistry\",\"events\":[]}]}]";

	/** Opens the profile editor from home once both languages' subjects are loaded. */
	private EditProfileActivity edit(Activity from, int button) throws Exception {
		EditProfileActivity edit = next(from, EditProfileActivity.class, button);
		// Polls until the elective list has an adapter, since the boxes and names below need both
		// lists filled.
		waitUntil(() -> ((ListView) edit.findViewById(R.id.subject_list_2)).getAdapter() != null);
		return edit;
	}

	/**
	 * Each call builds a new row with a null convertView; a click on its box still changes what
	 * save stores, as the saved lists show.
	 */
	private static CheckBox box(Activity activity, int list, int position) {
		ListView listView = (ListView) activity.findViewById(list);
		return (CheckBox) listView.getAdapter().getView(position, null, listView).findViewById(R.id.checkbox_subject);
	}

	private static String names(Activity activity, int list) {
		ListAdapter adapter = ((ListView) activity.findViewById(list)).getAdapter();
		String names = "";
		for (int i = 0; i < adapter.getCount(); i++) {
			names += ((Subject) adapter.getItem(i)).name + ";";
		}
		return names;
	}

	@Test
	public void createViewAndChangeAProfileInBothLanguages() throws Exception {
		EditProfileActivity edit = edit(home(), R.id.btn_create);
		assertEquals("核心科目", text(edit, R.id.text_subject_type_1));
		assertEquals("選修科目", text(edit, R.id.text_subject_type_2));
		assertEquals(3, ((ListView) edit.findViewById(R.id.subject_list_1)).getAdapter().getCount());
		((TextView) edit.findViewById(R.id.input_username)).setText("陳大文");
		box(edit, R.id.subject_list_1, 0).performClick();
		// Position 0 of the core list and position 1 of the elective list are chosen; the view
		// page then lists 中國語文 and 化學.
		box(edit, R.id.subject_list_2, 1).performClick();
		click(edit, R.id.btn_save);
		ViewProfileActivity view = next(edit, ViewProfileActivity.class);
		assertEquals("已儲存。", ShadowToast.getTextOfLatestToast());
		assertEquals("陳大文", text(view, R.id.text_username));
		assertEquals("中國語文;", names(view, R.id.subject_list_1));
		assertEquals("化學;", names(view, R.id.subject_list_2));

		edit = edit(view, R.id.btn_edit);
		assertTrue(box(edit, R.id.subject_list_1, 0).isChecked());
		// Unchecking the first core subject and checking the third replaces the core choice,
		// leaving only 數學.
		box(edit, R.id.subject_list_1, 0).performClick();
		box(edit, R.id.subject_list_1, 2).performClick();
		click(edit, R.id.btn_save);
		assertEquals("數學;", names(next(edit, ViewProfileActivity.class), R.id.subject_list_1));

		setLang("en");
		view = Robolectric.buildActivity(ViewProfileActivity.class).setup().get();
		// The English view names the same chosen subjects, so the choice carries over from the
		// Chinese edit.
		assertEquals("Mathematics;", names(view, R.id.subject_list_1));
		assertEquals("Chemistry;", names(view, R.id.subject_list_2));
		HomeActivity home = home();
		assertTrue(home.findViewById(R.id.btn_edit).isShown());
		assertEquals("陳大文", text(home, R.id.text_username));
	}

	/** The media store that the picked image's content Uri is resolved through. */
	public static class Media extends ContentProvider {
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.getAuthority().equals("media")) {
				MatrixCursor image = new MatrixCursor(new String[] { "_id", "_data" });
				// Only selection argument 42 finds a row; any other id gives an empty cursor,
				// which the photo test uses as a pick with no image behind it.
				if (args[0].equals("42")) {
					image.addRow(new Object[] { 42, path });
				}
				return image;
			}
			MatrixCursor document = new MatrixCursor(new String[] { "document_id" });
			document.addRow(new Object[] { uri.getLastPathSegment() });
			return document;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedPhotoIsKeptAndShownOnTheProfileAndAtHome() throws Exception {
		File picked = File.createTempFile("picked", ".png");
		Files.copy(RuntimeEnvironment.getApplication().getAssets().open("images/icon_rain.png"), picked.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Media.path = picked.getPath();
		Robolectric.setupContentProvider(Media.class, "media");
		Robolectric.setupContentProvider(Media.class, "com.android.providers.media.documents");

		EditProfileActivity edit = edit(home(), R.id.btn_create);
		click(edit, R.id.img_user);
		// The photo click starts a chooser wrapping an ACTION_GET_CONTENT intent; each result is
		// fed back for that same chooser intent.
		Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A42")));

		File kept = new File(edit.getFilesDir(), "user_image");
		// The picked image is copied byte for byte into the app's files directory as user_image,
		// and the edit, view and home screens all show it.
		assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(kept.toPath()));
		assertNotNull(((ImageView) edit.findViewById(R.id.img_user)).getDrawable());
		assertNotNull(((ImageView) Robolectric.buildActivity(ViewProfileActivity.class).setup().get().findViewById(R.id.img_user)).getDrawable());
		assertNotNull(((ImageView) home().findViewById(R.id.img_user)).getDrawable());

		// Another photo replaces the shown one; a pick that no image stands behind keeps it.
		Files.copy(RuntimeEnvironment.getApplication().getAssets().open("images/icon_ill.png"), picked.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A42")));
		Bitmap shown = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.img_user)).getDrawable()).getBitmap();
		// The pixel at (24, 24) of the newly copied icon matches the shown bitmap, so the second
		// pick replaced the first.
		assertEquals(BitmapFactory.decodeFile(picked.getPath()).getPixel(24, 24), shown.getPixel(24, 24));
		shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A7")));
		// Id 7 has no media row, so user_image keeps the bytes of the second pick, which picked
		// still holds.
		assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(kept.toPath()));
	}

	@Test
	public void editorWithoutSubjectsClosesItsDialogAndShowsNetworkError() throws Exception {
		portal.stop();
		HomeActivity home = offlineHome();
		// Lets the home screen's own requests settle first; the toast reset then leaves only a
		// toast raised after the editor opens.
		idleFor(100);
		ShadowToast.reset();
		next(home, EditProfileActivity.class, R.id.btn_create);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("網絡錯誤，請稍後再試。", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void subjectsKeepTheChoiceWhichASaveReplaces() throws Exception {
		SymelinDbHelper db = new SymelinDbHelper(RuntimeEnvironment.getApplication());
		db.resetAllSubject(SUBJECTS, "en");
		db.saveUserSubjectId(new ArrayList<Integer>(Arrays.asList(1, 5)));
		// The second save replaces the first, so only id 2 stays chosen: Chinese (1) and Chemistry
		// (5) read false, English (2) true.
		db.saveUserSubjectId(new ArrayList<Integer>(Arrays.asList(2)));
		SubjectType[] types = db.getSubject("en");
		assertEquals("Elective", types[1].name);
		assertEquals(false, types[0].subjects[0].selected);
		assertEquals(true, types[0].subjects[1].selected);
		assertEquals(false, types[1].subjects[0].selected);
	}

	@Test
	public void subjectAnswerThatFailsToParseLeavesTheStoredSubjects() throws Exception {
		SymelinDbHelper db = new SymelinDbHelper(RuntimeEnvironment.getApplication());
		db.resetAllSubject(SUBJECTS, "en");
		try {
			// A type without a subjects array fails to parse with JSONException, and the stored
			// list still starts with Chinese.
			db.resetAllSubject("[{\"name\":\"Broken\"}]", "en");
			fail();
		} catch (JSONException e) {
			assertEquals("Chinese", db.getSubject("en")[0].subjects[0].name);
		}
	}
}
