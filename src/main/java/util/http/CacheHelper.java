/*
 * Keeps fetched text, or local file paths, in a SQLite table keyed by URL. Each row carries a
 * fresh and a valid date, computed from day counts set on the helper before writing. getCache
 * returns content only before its fresh date, and getBackup before its valid date. clearExpired
 * removes rows past their valid date and deletes the files of file-type rows. Each method opens
 * and closes its own database handle, and putCache, getCache and getBackup query while holding a
 * lock on the Context passed in.
 */
package util.http;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CacheHelper extends SQLiteOpenHelper
        implements CacheConst {


    /**
     * Reset to now at the start of each public cache method; used for stored timestamps and expiry
     * checks.
     */
    private Date date;

    /**
     * Days added to now for the fresh column; when haveFreshUntil is false, fresh is stored as
     * null instead.
     */
    private int freshUntil = 0;
    private boolean haveFreshUntil = false; // cache will use freshUntil value

    private int validUntil = 0;
    private boolean haveValidUntil = false; // cache will use validUntil value


    /**
     * Dates are stored as text in this fixed-width, most-significant-first layout, so the string
     * comparison valid < ? in clearExpired follows time order.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Lock object: helpers built on the same Context run their locked queries one at a time.
     */
    private Context context;

    public CacheHelper(Context context) {
        super(context, CACHE_DB, null, DB_VERSION);

        this.context = context;
    }

    /**
     * Affects only later putCache calls; with 3, a row put now stays fresh for three calendar
     * days.
     */
    public void setFreshDays(int freshUntil) {
        this.freshUntil = freshUntil;
        this.haveFreshUntil = true;
    }

    /**
     * A null fresh column makes getCache treat the row as fresh forever.
     */
    public void disableFreshDays() {
        this.freshUntil = 0;
        this.haveFreshUntil = false;
    }

    /**
     * A null valid keeps a row available to getBackup and out of clearExpired.
     */
    public void setValidDays(int validUntil) {
        this.validUntil = validUntil;
        this.haveValidUntil = true;
    }

    public void disableValidDays() {
        this.validUntil = 0;
        this.haveValidUntil = false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        synchronized (context) {
            // Dropping first replaces any leftover table instead of letting CREATE TABLE fail.
            db.execSQL(DROP_CACHE_TABLE);
            db.execSQL(CREATE_CACHE_TABLE);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        synchronized (context) {
            // Any version change discards every row without migration; files named by file-type
            // rows stay on disk.
            db.execSQL(DROP_CACHE_TABLE);
            db.execSQL(CREATE_CACHE_TABLE);
        }
    }

    public static Date addDays(Date date, int days)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days); //minus number would decrement the days
        return cal.getTime();
    }


    /**
     * Upsert keyed by the trimmed URL through LIKE, so % and _ act as wildcards and ASCII case is
     * ignored; only the first matching row is updated.
     */
    public void putCache(String url, String content, int type) {

        date = new Date();

        Date freshDay = null;
        Date validDay = null;

        Log.i("Put Cache", url);

        // Expiry dates are fixed at write time; later changes to the day counts leave existing
        // rows as they are.
        if (haveFreshUntil) {
            freshDay = addDays(date, freshUntil);
        }

        if (haveValidUntil) {
            validDay = addDays(date, validUntil);
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            synchronized (context) {
                db = getWritableDatabase();
                cursor = db.query(DB_TABLE_NAME
                        , new String[]{"id", "content"}
                        , "url LIKE ?"
                        , new String[] {
                                url.trim()
                        }
                        , null, null, null);

                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    ContentValues values = new ContentValues();

                    values.put("content", content);
                    values.put("type", type);

                    values.put("created", dateFormat.format(date));
                    values.put("modified", dateFormat.format(date));
                    values.put("fresh", (haveFreshUntil ? dateFormat.format(freshDay) : null));
                    values.put("valid", (haveValidUntil ? dateFormat.format(validDay) : null));

                    db.update(DB_TABLE_NAME, values, "id = ?", new String[]{
                            cursor.getString(cursor.getColumnIndex("id")) }
                    );
                } else {
                    ContentValues values = new ContentValues();

                    values.put("url", url);
                    values.put("content", content);
                    values.put("type", type);

                    values.put("modified", dateFormat.format(date));
                    values.put("fresh", (haveFreshUntil ? dateFormat.format(freshDay) : null));
                    values.put("valid", (haveValidUntil ? dateFormat.format(validDay) : null));

                    db.insert(DB_TABLE_NAME, "id", values);
                }
            }
        } finally {
            // Runs even when the query or write throws, so no handle is left open.
            if (null != cursor) cursor.close();
            if (null != db) db.close();
        }

    }

    /**
     * Returns "" when no row qualifies; the loop keeps overwriting content, so the last qualifying
     * row wins.
     */
    public String getCache(String url) {

        date = new Date();

        String content = "";
        SQLiteDatabase db = null;

        String conditions = "url LIKE ?";
        String[] conditionsArgs = new String[] {
            url.trim()
        };


        Log.i("getCache", url);

        Cursor cursor = null;

        try {
            synchronized (context) {
                db = getReadableDatabase();
                cursor = db.query(
                        DB_TABLE_NAME
                    , new String[] {"fresh", "content"}
                    , conditions
                    , conditionsArgs
                    , null, null, null
                );

                int columnIndex = cursor.getColumnIndex("fresh");
                int contentIndex = cursor.getColumnIndex("content");
                while (cursor.moveToNext()) {
                    try {
                        Log.i("Fresh", String.valueOf(cursor.getString(columnIndex)));
                        // before is strict: a fresh time of 12:00:00 checked at 12:00:00 counts as
                        // stale. A fresh value that fails to parse skips the row via the catch.
                        if (cursor.isNull(columnIndex) || date.before(dateFormat.parse(cursor.getString(columnIndex)))) {
                            content = cursor.getString(contentIndex);
                        }

                    } catch (ParseException e) {
                        Log.i("ParseException", e.getMessage());
                    }
                }

                return content;
            }


        } finally {
            if (null != cursor) cursor.close();
            db.close();
        }

    }

    /**
     * Same lookup gated on the valid date, so it can return content past its fresh date. The
     * database opens before try, so a failure there skips the finally.
     */
    public String getBackup(String url) {

        date = new Date();

        String content = "";
        SQLiteDatabase db = getWritableDatabase();

        String conditions = "url LIKE ?";
        String[] conditionsArgs = new String[] {
            url.trim()
        };

        Cursor cursor = null;

        try {
            synchronized (context) {
                cursor = db.query(DB_TABLE_NAME
                    , new String[]{"valid", "content"}
                    , conditions
                    , conditionsArgs
                    , null, null, null);

                int columnIndex = cursor.getColumnIndex("valid");
                int contentIndex = cursor.getColumnIndex("content");
                while (cursor.moveToNext()) {
                    try {
                        if (cursor.isNull(columnIndex) || date.before(dateFormat.parse(cursor.getString(columnIndex)))) {
                            content = cursor.getString(contentIndex);
                        }
                    } catch (ParseException e) {
                        Log.i("ParseException", e.getMessage());
                    }
                }

                return content;
            }

        } finally {
            if (null != cursor) cursor.close();
            db.close();
        }

    }

    /**
     * Only the query holds the Context lock; the file and row deletes run outside it.
     */
    public void clearExpired() {

        date = new Date();
        SQLiteDatabase db = getWritableDatabase();

        String conditions = "type = ? AND (NOT valid IS NULL) AND valid < ?";
        String[] conditionsArgs = new String[] {
            String.valueOf(DB_TYPE_FILE)
                , dateFormat.format(date)
        };

        Cursor cursor = null;

        try {
            synchronized (context) {
                cursor = db.query(DB_TABLE_NAME, new String[] {"id", "content" }, conditions, conditionsArgs, null, null, null);
            }

            // file entries store the local path as content
            while (cursor.moveToNext()) {
                // The result of delete is ignored, so a file already gone does not stop the loop.
                new File(cursor.getString(cursor.getColumnIndex("content"))).delete();
            }

            // Deletes expired rows of every type, string rows included.
            db.delete(DB_TABLE_NAME, "(NOT valid IS NULL) AND valid < ?"
                , new String[] {
                dateFormat.format(date)
            });
        } finally {
            if (null != cursor) cursor.close();
            db.close();
        }
    }

    /**
     * record is an untrimmed LIKE pattern; returns how many rows went, leaving any files on disk.
     */
    public int deleteCache(String record) {

        date = new Date();
        SQLiteDatabase db = getWritableDatabase();

        String conditions = "url LIKE ?";
        String[] conditionsArgs = new String[] {
                record
        };

        int r = db.delete(DB_TABLE_NAME, conditions, conditionsArgs);
        db.close();
        return r;

    }

}
