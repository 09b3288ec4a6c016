/*
 * Keeps a local SQLite copy of exam data (subject types, subjects, events, news, regulations,
 * regions, districts and exam centres) in one set of tables per language, plus one
 * language-independent table of the user's chosen subjects. Each save method parses a JSON string
 * into data objects first, then drops and recreates (or, for centres, deletes from) the affected
 * tables and inserts the rows. Each get method reads those rows back into arrays. Write blocks
 * lock on the helper, and every method opens and closes its own database handle, so no handle is
 * shared between calls.
 */
package symelin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import data.District;
import data.Event;
import data.ExamCenter;
import data.ListingItem;
import data.News;
import data.Region;
import data.Subject;
import data.SubjectType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import util.http.Sender;

/**
 * LANGUAGES, which sets the table suffixes, comes from IConst; every lang argument passed to the
 * methods below must be one of those suffixes, or the named tables will not exist.
 */
public class SymelinDbHelper extends SQLiteOpenHelper implements IConst {
	/**
	 * Kept only for saveRegulations, which gives it to Sender for caching and file download.
	 */
	private Context context;

	public SymelinDbHelper(Context context) {
		// Database file symelin_app.db at schema version 2; opening a file stored at a lower
		// version makes SQLiteOpenHelper call onUpgrade.
		super(context, "symelin_app.db", null, 2);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Per-language tables are built first; user_subjects is created once, since subject ids
		// link it to every subjects_<lang> table.
		createLangTable(db);

		synchronized (this) {
			db.execSQL("CREATE TABLE <TABLE_NAME> (id INTEGER PRIMARY KEY AUTOINCREMENT , subject_id INTEGER)"
					.replace("<TABLE_NAME>", "user_subjects"));
		}
	}

	private void createLangTable(SQLiteDatabase db) {
		synchronized (this) {
			// Eight tables per language: subject types, subjects, events, regulations, regions,
			// districts, centres and news, each suffixed with the language code.
			for (String lang : LANGUAGES) {
				db.execSQL("CREATE TABLE <TABLE_NAME> (id INTEGER PRIMARY KEY, name TEXT)"
						.replace("<TABLE_NAME>", "subject_types_" + lang));
				db.execSQL("CREATE TABLE <TABLE_NAME> (id INTEGER PRIMARY KEY, type_id INTEGER, name TEXT)"
						.replace("<TABLE_NAME>", "subjects_" + lang));
				db.execSQL("CREATE TABLE <TABLE_NAME> (id INTEGER PRIMARY KEY AUTOINCREMENT , subject_id INTEGER, name TEXT, week TEXT, date TEXT, year TEXT, time TEXT, order_date INTEGER)"
						.replace("<TABLE_NAME>", "events_" + lang));
				db.execSQL("CREATE TABLE <TABLE_NAME> (id INTEGER PRIMARY KEY AUTOINCREMENT , name TEXT, description TEXT, icon TEXT)"
						.replace("<TABLE_NAME>", "exam_regus_" + lang));
				db.execSQL("CREATE TABLE <TABLE_NAME> (id INTEGER PRIMARY KEY, name TEXT)"
						.replace("<TABLE_NAME>", "regions_" + lang));
				db.execSQL("CREATE TABLE <TABLE_NAME> (id INTEGER PRIMARY KEY, name TEXT, region_id INTEGER)"
						.replace("<TABLE_NAME>", "districts_" + lang));
				db.execSQL("CREATE TABLE <TABLE_NAME> (id INTEGER PRIMARY KEY AUTOINCREMENT , name TEXT, district_id INTEGER, center_no TEXT, address TEXT, longitude DOUBLE, latitude DOUBLE)"
						.replace("<TABLE_NAME>", "centers_" + lang));
				db.execSQL("CREATE TABLE <TABLE_NAME> (id INTEGER PRIMARY KEY AUTOINCREMENT , pid INTEGER, name TEXT, description TEXT, date TEXT, time TEXT)"
						.replace("<TABLE_NAME>", "what_news_" + lang));
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the per-language tables are dropped and rebuilt empty, so the user's subject
		// choices in user_subjects survive an upgrade while cached exam data must be downloaded
		// again.
		for (String lang : LANGUAGES) {
			db.execSQL("DROP TABLE IF EXISTS subject_types_" + lang);
			db.execSQL("DROP TABLE IF EXISTS subjects_" + lang);
			db.execSQL("DROP TABLE IF EXISTS events_" + lang);
			db.execSQL("DROP TABLE IF EXISTS exam_regus_" + lang);
			db.execSQL("DROP TABLE IF EXISTS regions_" + lang);
			db.execSQL("DROP TABLE IF EXISTS districts_" + lang);
			db.execSQL("DROP TABLE IF EXISTS centers_" + lang);
			db.execSQL("DROP TABLE IF EXISTS what_news_" + lang);
		}
		createLangTable(db);

	}

	public void resetAllSubject(String subjectTypesJSON, String lang)
			throws JSONException {
		// The whole JSON tree is parsed before the database is touched, so a JSONException or bad
		// number here leaves the stored tables unchanged.
		JSONArray subjectTypes = new JSONArray(subjectTypesJSON);

		SubjectType[] subjectTypesData = new SubjectType[subjectTypes.length()];

		for (int i = 0; i < subjectTypes.length(); i++) {
			// The type id is the array position i (0, 1, 2…), not a value from the JSON, so type
			// ids follow the order of the input array.
			subjectTypesData[i] = new SubjectType(i, subjectTypes
					.getJSONObject(i).getString("name"));

			JSONArray subjects = subjectTypes.getJSONObject(i).getJSONArray(
					"subjects");
			subjectTypesData[i].subjects = new Subject[subjects.length()];

			for (int j = 0; j < subjects.length(); j++) {
				subjectTypesData[i].subjects[j] = new Subject(subjects
						.getJSONObject(j).getInt("id"), subjects
						.getJSONObject(j).getString("name"), false);

				JSONArray events = subjects.getJSONObject(j).getJSONArray(
						"events");
				subjectTypesData[i].subjects[j].events = new Event[events
						.length()];

				for (int k = 0; k < events.length(); k++) {
					// The year arrives as a string and goes through Integer.valueOf; a non-numeric
					// year throws NumberFormatException here, still before any table is dropped.
					subjectTypesData[i].subjects[j].events[k] = new Event(
							events.getJSONObject(k).getString("name"), events
									.getJSONObject(k).getString("week"), events
									.getJSONObject(k).getString("date"), Integer
									.valueOf(
											events.getJSONObject(k).getString(
													"year")), events
									.getJSONObject(k).getString("time"));
				}

			}

		}

		synchronized (this) {
			SQLiteDatabase db = this.getWritableDatabase();

			try {
				// reset table
				db.execSQL("DROP TABLE IF EXISTS subject_types_" + lang);
				db.execSQL("DROP TABLE IF EXISTS subjects_" + lang);
				db.execSQL("DROP TABLE IF EXISTS events_" + lang);
				// The news table for this language is also dropped and recreated empty, so news
				// must be saved again after a subject reset.
				db.execSQL("DROP TABLE IF EXISTS what_news_" + lang);

				db.execSQL("CREATE TABLE <TABLE_NAME> (id INTEGER PRIMARY KEY, name TEXT)"
						.replace("<TABLE_NAME>", "subject_types_" + lang));
				db.execSQL("CREATE TABLE <TABLE_NAME> (id INTEGER PRIMARY KEY, type_id INTEGER, name TEXT)"
						.replace("<TABLE_NAME>", "subjects_" + lang));
				db.execSQL("CREATE TABLE <TABLE_NAME> (id INTEGER PRIMARY KEY AUTOINCREMENT , subject_id INTEGER, name TEXT, week TEXT, date TEXT, year TEXT, time TEXT, order_date INTEGER)"
						.replace("<TABLE_NAME>", "events_" + lang));
				db.execSQL("CREATE TABLE <TABLE_NAME> (id INTEGER PRIMARY KEY AUTOINCREMENT , pid INTEGER, name TEXT, description TEXT, date TEXT, time TEXT)"
						.replace("<TABLE_NAME>", "what_news_" + lang));

				// insert
				for (SubjectType type : subjectTypesData) {
					// Subject ids come from the JSON and are primary keys, so a subject id
					// repeated in the input fails to insert a second row; insert reports that
					// failure through its return value instead of throwing.
					ContentValues subjectTypeData = new ContentValues();
					subjectTypeData.put("id", type.id);
					subjectTypeData.put("name", type.name);
					db.insert("subject_types_" + lang, "id",
							subjectTypeData);

					for (Subject subject : type.subjects) {
						ContentValues subjectData = new ContentValues();
						subjectData.put("id", subject.id);

						subjectData.put("type_id", type.id);

						subjectData.put("name", subject.name);

						db.insert("subjects_" + lang, "id",
								subjectData);

						for (Event event : subject.events) {
							ContentValues eventData = new ContentValues();
							eventData.put("name", event.name);
							eventData.put("week", event.week);
							eventData.put("date", event.date);
							eventData.put("year", event.year);
							eventData.put("time", event.time);
							eventData.put("subject_id",
									subject.id);
							// Sort key year * 10000 + month * 100 + day. For example, year 2024
							// and "23rd April" give 20240423, which sorts correctly across years.
							// parseDate runs here, after the tables are dropped, so every event
							// date must be in the format it expects.
							eventData.put("order_date", event.year * 10000 + parseDate(lang, event.date));

							db.insert("events_" + lang, "id",
									eventData);

						}

					}

				}
			} finally {
				// The handle is closed even when parseDate throws partway through; the tables then
				// hold only the rows inserted before the failing event.
				db.close();
			}
		}

	}

	public SubjectType[] getSubject(String lang) {
		SQLiteDatabase db;
		Cursor typesC, subjectsC;

		db = this.getReadableDatabase();

		// The left join pairs each subject with a user_subjects row when the user chose it;
		// selected is that row's id, or null when the subject is not chosen.
		String SQL_GET_SUBJECT_WITH_SELECTION = "SELECT S.id AS id, S.name AS name, U.id AS selected FROM subjects_"
				+ lang
				+ " AS S LEFT OUTER JOIN user_subjects AS U ON (U.subject_id = S.id) WHERE S.type_id = ?";

		// Types are ordered by id, which resetAllSubject set to the JSON array position.
		typesC = db.query("subject_types_" + lang, new String[] {
				"id", "name" }, null, new String[] {}, null, null, "id");

		int typeCount = typesC.getCount();
		SubjectType[] subjectTypes = new SubjectType[typeCount];

		// Both the count and moveToPosition bound the loop, so the array is never overrun and a
		// failed move stops it.
		for (int i = 0; i < typeCount && typesC.moveToPosition(i); i++) {
			subjectTypes[i] = new SubjectType(
					typesC.getInt(typesC.getColumnIndex("id")),
					typesC.getString(typesC.getColumnIndex("name")));

			// One query per type reads that type's subjects with their selection state.
			subjectsC = db.rawQuery(
					SQL_GET_SUBJECT_WITH_SELECTION,
					new String[] { String.valueOf(typesC.getInt(typesC
							.getColumnIndex("id"))) });

			subjectTypes[i].subjects = new Subject[subjectsC.getCount()];

			for (int j = 0; j < subjectTypes[i].subjects.length
					&& subjectsC.moveToPosition(j); j++) {
				// A subject counts as selected when the joined user_subjects id is not null.
				subjectTypes[i].subjects[j] = new Subject(
						subjectsC.getInt(subjectsC.getColumnIndex("id")),
						subjectsC.getString(subjectsC.getColumnIndex("name")),
						!subjectsC.isNull(subjectsC.getColumnIndex("selected")));

			}

			subjectsC.close();
		}

		typesC.close();

		db.close();

		return subjectTypes;
	}

	/**
	 * Replaces the whole selection with ids; an empty list clears every choice. The table is
	 * shared by all languages, so the choice applies across them.
	 */
	public void saveUserSubjectId(ArrayList<Integer> ids) {
		synchronized (this) {

			SQLiteDatabase db = this.getWritableDatabase();

			// Dropping and recreating the table removes the old choices and restarts its
			// AUTOINCREMENT ids.
			db.execSQL("DROP TABLE IF EXISTS user_subjects");
			db.execSQL("CREATE TABLE <TABLE_NAME> (id INTEGER PRIMARY KEY AUTOINCREMENT , subject_id INTEGER)"
					.replace("<TABLE_NAME>", "user_subjects"));

			// No de-duplication is done; an id listed twice is stored twice, and getSubject's join
			// would then return that subject twice.
			for (int id : ids) {
				ContentValues cv = new ContentValues();
				cv.put("subject_id", id);
				db.insert("user_subjects", "id", cv);
			}

			db.close();
		}
	}

	public Event[] getMyEvent(String lang) {
		ArrayList<Event> events = new ArrayList<Event>();
		ArrayList<String> eventNames= new ArrayList<String>();

		SQLiteDatabase db = this.getReadableDatabase();

		String filter = " ";

		// Keeps events whose subject is chosen in user_subjects and orders them by order_date, the
		// year*10000+month*100+day key written by resetAllSubject, so events come out in calendar
		// order.
		String SQL_GET_MY_EVENTS = "SELECT name, week, date, year, time FROM events_"
				+ lang
				+ " WHERE subject_id IN (SELECT subject_id FROM user_subjects)"
				+ filter
				+ " order by order_date ";

		Log.i("Query", SQL_GET_MY_EVENTS);

		// No arguments are bound because the only variable part, the table name, is concatenated.
		Cursor eventC = db.rawQuery(SQL_GET_MY_EVENTS, new String[] {});

		int count = 0;

		while (eventC.moveToNext()) {

			String name = eventC.getString(eventC.getColumnIndex("name"));

			// speaking and practical papers are left out of the personal timetable
			if (name.indexOf("Speaking") < 0 && name.indexOf("口試") < 0
					&& name.indexOf("Practical") < 0&& name.indexOf("實習考試") < 0) {
				eventNames.add(name);

				// The year column is TEXT, so it is read as a string and converted back to an int
				// for Event.
				events.add(new Event(name, eventC.getString(eventC
						.getColumnIndex("week")), eventC.getString(eventC
						.getColumnIndex("date")), Integer.valueOf(
						eventC.getString(eventC.getColumnIndex("year"))),
						eventC.getString(eventC.getColumnIndex("time"))));

				// count tracks the kept events only, matching the size of events, so the array
				// below has no empty slots.
				count += 1;
			}
		}

		eventC.close();

		db.close();

		Event[] eventsArray = new Event[count];
		for (int i = 0; i < count; i++)
			eventsArray[i] = events.get(i);

		return eventsArray;
	}

	public void saveNews(String newsJSON, String lang)
			throws JSONException {
		// As in resetAllSubject, all parsing happens before the news table is replaced.
		JSONArray newsArr = new JSONArray(newsJSON);

		News[] news = new News[newsArr.length()];
		for (int i = 0; i < newsArr.length(); i++) {
			// The server's id is kept in pid, while the table's own id is an AUTOINCREMENT
			// assigned on insert.
			news[i] = new News(newsArr.getJSONObject(i).getInt("id"), newsArr
					.getJSONObject(i).getString("name"), newsArr
					.getJSONObject(i).getString("description"), newsArr
					.getJSONObject(i).getString("date"), newsArr
					.getJSONObject(i).getString("time"));
		}

		System.gc();
		synchronized (this) {
			SQLiteDatabase db = this.getWritableDatabase();
			// The table is dropped and recreated, so the stored news is exactly this batch and the
			// local ids restart.
			db.execSQL("DROP TABLE IF EXISTS what_news_" + lang);
			db.execSQL("CREATE TABLE <TABLE_NAME> (id INTEGER PRIMARY KEY AUTOINCREMENT , pid INTEGER, name TEXT, description TEXT, date TEXT, time TEXT)"
					.replace("<TABLE_NAME>", "what_news_" + lang));

			for (News item : news) {
				ContentValues insertData = new ContentValues();
				insertData.put("pid", item.pid);
				insertData.put("name", item.name);
				insertData.put("description", item.description);
				insertData.put("date", item.date);
				insertData.put("time", item.time);
				db.insert("what_news_" + lang, "id", insertData);
			}

			db.close();
		}

	}

	public News[] getNews(String lang) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Sorting on the local id returns news in the order of the JSON array that saveNews
		// received.
		Cursor cursor = db.query("what_news_" + lang, new String[] {
				"pid", "name", "description", "date", "time" }, null,
				new String[] {}, null, null, "id");

		int count = cursor.getCount();

		News[] news = new News[count];
		int i = 0;

		while (i < count && cursor.moveToPosition(i)) {
			news[i] = new News(cursor.getInt(cursor.getColumnIndex("pid")),
					cursor.getString(cursor.getColumnIndex("name")),
					cursor.getString(cursor.getColumnIndex("description")),
					cursor.getString(cursor.getColumnIndex("date")),
					cursor.getString(cursor.getColumnIndex("time")));
			i++;
		}

		cursor.close();
		db.close();

		return news;
	}

	public void saveRegulations(String regulationsJSON, String lang)
			throws JSONException {

		JSONArray regulations = new JSONArray(regulationsJSON);

		ListingItem[] regus = new ListingItem[regulations.length()];

		// The Sender is configured with the helper's context for caching and a fresh-days value of
		// 30, and is reused for every icon in the batch.
		Sender sender = new Sender();
		sender.enableCache(this.context);
		sender.setFreshDays(30);

		for (int i = 0; i < regulations.length(); i++) {

			String iconPath = "";

			// An icon is fetched only when the field is present, not null and not blank; otherwise
			// iconPath stays "" and is stored as such.
			if (!regulations.getJSONObject(i).isNull("icon")
					&& !regulations.getJSONObject(i).getString("icon").trim()
							.equals("")) {
				sender.setUrl("http://203.0.113.10/"
						+ regulations.getJSONObject(i).getString("icon")
								.trim());

				// getFile returns a path string that is stored in the icon column; getRegulations
				// hands it back unchanged.
				iconPath = sender.getFile(this.context);
			}

			// The second ListingItem argument is always "" here and in getRegulations; only title,
			// icon path and content are stored.
			regus[i] = new ListingItem(regulations.getJSONObject(i).getString(
					"name"), "", iconPath, regulations.getJSONObject(i)
					.getString("description"));

		}

		System.gc();
		synchronized (this) {
			SQLiteDatabase db = this.getWritableDatabase();
			// Icons are downloaded before this lock is taken, so the table is dropped only after
			// every download call has returned.
			db.execSQL("DROP TABLE IF EXISTS exam_regus_" + lang);
			db.execSQL("CREATE TABLE <TABLE_NAME> (id INTEGER PRIMARY KEY AUTOINCREMENT , name TEXT, description TEXT, icon TEXT)"
					.replace("<TABLE_NAME>", "exam_regus_" + lang));

			for (ListingItem regu : regus) {
				ContentValues insertData = new ContentValues();
				insertData.put("name", regu.title);
				insertData.put("description", regu.content);
				insertData.put("icon", regu.iconPath);
				db.insert("exam_regus_" + lang, "id", insertData);
			}

			db.close();
		}

	}

	public ListingItem[] getRegulations(String lang) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor regusC = db.query("exam_regus_" + lang,
				new String[] { "name", "icon", "description" }, null,
				new String[] {}, null, null, "id");

		int regusCount = regusC.getCount();

		ListingItem[] regus = new ListingItem[regusCount];
		int i = 0;

		while (i < regusCount && regusC.moveToPosition(i)) {
			regus[i] = new ListingItem(regusC.getString(regusC
					.getColumnIndex("name")), "", regusC.getString(regusC
					.getColumnIndex("icon")), regusC.getString(regusC
					.getColumnIndex("description")));
			i++;
		}

		regusC.close();
		db.close();

		return regus;
	}

	public void saveRegions(String regionsJSON, String lang)
			throws JSONException {
		// Expected input: an array of regions, each with an id, a "region" name and a "district"
		// array of objects with id and name.
		JSONArray regions = new JSONArray(regionsJSON);

		Region[] regionsData = new Region[regions.length()];

		for (int i = 0; i < regions.length(); i++) {
			// The region's name is read from the "region" key, not "name".
			regionsData[i] = new Region(regions.getJSONObject(i).getInt("id"),
					regions.getJSONObject(i).getString("region"));

			JSONArray districts = regions.getJSONObject(i).getJSONArray(
					"district");
			regionsData[i].districts = new District[districts.length()];

			for (int j = 0; j < districts.length(); j++) {
				regionsData[i].districts[j] = new District(districts
						.getJSONObject(j).getInt("id"), districts
						.getJSONObject(j).getString("name"));

			}

		}

		synchronized (this) {
			SQLiteDatabase db = this.getWritableDatabase();

			// reset table
			db.execSQL("DROP TABLE IF EXISTS regions_" + lang);
			db.execSQL("DROP TABLE IF EXISTS districts_" + lang);
			// The centres table is also dropped, so every district's saved centres are cleared
			// whenever regions are saved and must be fetched again through saveCenters.
			db.execSQL("DROP TABLE IF EXISTS centers_" + lang);

			db.execSQL("CREATE TABLE <TABLE_NAME> (id INTEGER PRIMARY KEY, name TEXT)"
					.replace("<TABLE_NAME>", "regions_" + lang));
			db.execSQL("CREATE TABLE <TABLE_NAME> (id INTEGER PRIMARY KEY, name TEXT, region_id INTEGER)"
					.replace("<TABLE_NAME>", "districts_" + lang));
			db.execSQL("CREATE TABLE <TABLE_NAME> (id INTEGER PRIMARY KEY AUTOINCREMENT , name TEXT, district_id INTEGER, center_no TEXT, address TEXT, longitude DOUBLE, latitude DOUBLE)"
					.replace("<TABLE_NAME>", "centers_" + lang));

			// insert data
			for (Region region : regionsData) {
				ContentValues regionData = new ContentValues();
				regionData.put("id", region.id);
				regionData.put("name", region.name);
				db.insert("regions_" + lang, "id", regionData);

				for (District district : region.districts) {
					ContentValues districtData = new ContentValues();
					districtData.put("id", district.id);

					// Each district stores its parent region's id; getRegions groups districts by
					// this column.
					districtData.put("region_id", region.id);

					districtData.put("name", district.name);

					db.insert("districts_" + lang, "id",
							districtData);

				}

			}

			db.close();
		}
	}

	public Region[] getRegions(String lang) {
		SQLiteDatabase db;
		Cursor regionsC, districtsC;

		db = this.getReadableDatabase();

		regionsC = db.query("regions_" + lang, new String[] {
				"id", "name" }, null, new String[] {}, null, null, "id");

		int regionsCount = regionsC.getCount();

		Region[] regions = new Region[regionsCount];

		for (int i = 0; i < regionsCount && regionsC.moveToPosition(i); i++) {
			regions[i] = new Region(regionsC.getInt(regionsC
					.getColumnIndex("id")), regionsC.getString(regionsC
					.getColumnIndex("name")));

			// One query per region reads its districts, ordered by district id.
			districtsC = db.query(
					"districts_" + lang,
					new String[] { "id", "name" }, "region_id = ?",
					new String[] { String.valueOf(regions[i].id) }, null, null,
					"id");

			int districtsCount = districtsC.getCount();

			regions[i].districts = new District[districtsCount];

			// The same double guard as in getSubject keeps the loop within the array and stops on
			// a failed move.
			for (int j = 0; j < districtsCount && districtsC.moveToPosition(j); j++) {
				regions[i].districts[j] = new District(districtsC.getInt(districtsC
						.getColumnIndex("id")), districtsC.getString(districtsC
						.getColumnIndex("name")));
			}

			districtsC.close();

		}

		regionsC.close();

		db.close();

		return regions;
	}

	public void saveCenters(String districtJSON, int districtId,
			String lang) throws JSONException {
		// Expected input: a JSON array whose first object holds a "school" array of centres; an
		// empty outer array or a missing key throws JSONException before the database is touched.
		JSONArray centersJson = new JSONArray(districtJSON).getJSONObject(0).getJSONArray("school");

		ExamCenter[] centers = new ExamCenter[centersJson.length()];
		for (int i = 0; i < centersJson.length(); i++) {
			// Id 0 is a placeholder; the saved row gets its id from the table's AUTOINCREMENT, and
			// that id is what getCenters returns and getCenter looks up.
			centers[i] = new ExamCenter(
					0,
					centersJson.getJSONObject(i).getString("name"),
					centersJson.getJSONObject(i).getString("centerNo"),
					centersJson.getJSONObject(i).getString("address"));
			
			// coordinates are optional
			try {
				// getDouble throws when the key is missing or not numeric; the empty catch leaves
				// the field as the ExamCenter constructor set it.
				centers[i].longitude = centersJson.getJSONObject(i).getDouble("longitude");
			}catch(JSONException e){
				
			}
			
			try {
				centers[i].latitude = centersJson.getJSONObject(i).getDouble("latitude");
			}catch(JSONException e){
				
			}
		}

		synchronized (this) {
			SQLiteDatabase db = this.getWritableDatabase();

			// The district's centres are replaced, so saving a district again lists each centre
			// once.
			db.delete("centers_" + lang, "district_id = ?", new String[] { String.valueOf(districtId) });
			for (ExamCenter center : centers) {
				ContentValues insertData = new ContentValues();
				insertData.put("name", center.name);
				insertData.put("center_no", center.centerNo);
				insertData.put("address", center.address);
				insertData.put("longitude", center.longitude);
				insertData.put("latitude", center.latitude);
				// The district id comes from the caller, not the JSON, and ties these rows to the
				// delete above and to getCenters.
				insertData.put("district_id", districtId);
				db.insert("centers_" + lang, "id", insertData);
			}

			db.close();
		}

	}

	public ExamCenter[] getCenters(int districtId, String lang) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Only centres saved for this district are returned, in insertion order; a district never
		// passed to saveCenters gives an empty array.
		Cursor centersC = db.query("centers_" + lang,
				new String[] { "id", "name", "center_no", "address", "longitude", "latitude" },
				"district_id = ?", new String[] { String.valueOf(districtId) },
				null, null, "id");

		int centersCount = centersC.getCount();

		ExamCenter[] centers = new ExamCenter[centersCount];
		int i = 0;

		while (i < centersCount && centersC.moveToPosition(i)) {
			centers[i] = new ExamCenter(centersC.getInt(centersC
					.getColumnIndex("id")), centersC.getString(centersC
					.getColumnIndex("name")), centersC.getString(centersC
					.getColumnIndex("center_no")), centersC.getString(centersC
					.getColumnIndex("address")),
					centersC.getDouble(centersC.getColumnIndex("longitude")),
							centersC.getDouble(centersC.getColumnIndex("latitude")));
			i++;
		}

		centersC.close();
		db.close();

		return centers;
	}

	public ExamCenter getCenter(int centerId, String lang) {
		ExamCenter center = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor centersC = db.query("centers_" + lang,
				new String[] { "id", "name", "center_no", "address", "longitude", "latitude" }, "id = ?",
				new String[] { String.valueOf(centerId) }, null, null, "id");

		// When no row has that id, center stays null and null is returned, so callers must handle
		// null.
		if (centersC.moveToFirst()) {
			center = new ExamCenter(centersC.getInt(centersC
					.getColumnIndex("id")), centersC.getString(centersC
					.getColumnIndex("name")), centersC.getString(centersC
					.getColumnIndex("center_no")), centersC.getString(centersC
					.getColumnIndex("address")),
					centersC.getDouble(centersC.getColumnIndex("longitude")),
							centersC.getDouble(centersC.getColumnIndex("latitude")));
		}

		centersC.close();
		db.close();

		return center;
	}

	// Turns a day-and-month string into month * 100 + day
	public Integer parseDate(String currLanguage, String dateStr) {
		Integer dateFormat = 0;
		// Any language code other than "en" is parsed with the 月/日 format below.
		if (currLanguage.equals("en")) {
			// Example: "23rd April" splits into "23rd" and "April".
			String[] endate = dateStr.split(" ");
			HashMap<String, Integer> em = new HashMap<String, Integer>();
			em.put("january", 1);
			em.put("february", 2);
			em.put("march", 3);
			em.put("april", 4);
			em.put("may", 5);
			em.put("june", 6);
			em.put("july", 7);
			em.put("august", 8);
			em.put("september", 9);
			em.put("october", 10);
			em.put("november", 11);
			em.put("december", 12);

			// The suffixes th, st, rd and nd are stripped, so "23rd" becomes "23" and "1st"
			// becomes "1".
			String dd = endate[0].replace("th", "").replace("st", "")
					.replace("rd", "").replace("nd", "");

			// Month names are matched without regard to case: "April" maps to 4, giving 4 * 100 +
			// 23 = 423. An unknown month name makes get return null and unboxing throws
			// NullPointerException; a string without a space throws
			// ArrayIndexOutOfBoundsException.
			dateFormat = em.get(endate[1].toLowerCase()) * 100
					+ Integer.valueOf(dd);
		} else {
			// Example: "4月23日" splits on 月 into "4" and "23日", then on 日 to leave "23", giving 4 *
			// 100 + 23 = 423.
			String[] mm = dateStr.split("月");
			String dd = mm[1].split("日")[0];
			dateFormat = Integer.valueOf(mm[0]) * 100
					+ Integer.valueOf(dd);
		}
		return dateFormat;
	}

	// Turns a "hh:mm AM/PM" string into hour * 100 + minute on a 24-hour clock
	public Integer parseTime(String timeStr) {
		Integer timeFormat = 0;

		String uppercase = timeStr.toUpperCase();
		// PM is looked for in the upper-cased text, so "pm" and "PM" both count.
		boolean isPM = uppercase.indexOf("PM") > 0;

		// The marker and any spaces before it are removed, so "2:30 PM" becomes "2:30".
		uppercase = uppercase.replaceAll("\\s*(AM|PM)", "");
		String[] timeParts = uppercase.split("[:]");

		// Hours and minutes combine as hour * 100 + minute: "2:30" gives 200 + 30 = 230.
		timeFormat += Integer.valueOf(timeParts[0]) * 100;
		timeFormat += Integer.valueOf(timeParts[1]);

		// Only PM times below 1200 move to the afternoon: 230 becomes 1430, while "12:15 PM" gives
		// 1215 and is left as it is.
		if (isPM && timeFormat < 1200) {
			timeFormat += 1200;
		}
		return timeFormat;
	}

}
