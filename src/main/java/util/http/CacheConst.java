/*
 * Constants shared by the cache helper and the HTTP sender: the SQLite file name and schema
 * version, the two entry type codes, and SQL that drops and recreates the single cache table.
 */
package util.http;

public interface CacheConst {

    /**
     * Raising this makes CacheHelper.onUpgrade drop the table, discarding every cached entry.
     */
    public static final int DB_VERSION = 2;

    public static final int DB_TYPE_STRING = 1;

    public static final int DB_TYPE_FILE = 2;

    public static final String CACHE_DB = "httpcatch.db";

    public static final String DB_TABLE_NAME = "cache_items";

    static final String DROP_CACHE_TABLE = "DROP TABLE IF EXISTS " + DB_TABLE_NAME;

    static final String CREATE_CACHE_TABLE = "CREATE TABLE " + DB_TABLE_NAME + " (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "url TEXT, " +
            "content TEXT, " +
            "type INTEGER, " +
            "created DATETIME, " +
            "modified DATETIME, " +
            "fresh DATETIME, " +
            "valid DATETIME)";

}
