/*
 * SQLite store at version 1 with three tables: PV rows per ad id in spot_pvm, follow-up PV rows
 * keyed by a main PV URL in boot_pvtp, and one exposure count per ad id in ad_exposure. Each
 * public method is synchronized on the helper, so calls on one instance run one at a time. Rows
 * are read back as AdDatabaseInfo holding url, cookie and UA, without their key column.
 */
package com.ralsadex.adsdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsadex.adsdk.info.AdUploadInfo;

import java.util.ArrayList;

/**
 * PV rows of the ad spots, their follow-up PV rows keyed by the main PV URL, and the exposure
 * count of each ad id.
 */
public class AdInforDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ad_infor.db";
    private static final String TABLE_SPOT_PVM = "spot_pvm";
    private static final String TABLE_BOOT_PVTP = "boot_pvtp";
    private static final String TABLE_EXPOSURE = "ad_exposure";

    /**
     * One stored row as read back; the ad id or PV URL it was stored under is not included.
     */
    public static class AdDatabaseInfo {
        public String mUrl;
        public String mCookie;
        public String mUA;
    }

    public AdInforDatabase(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // spot_pvm and boot_pvtp have no key, so a URL can be stored more than once; ad_exposure's
        // primary key keeps one row per id.
        db.execSQL("CREATE TABLE " + TABLE_SPOT_PVM + " (ad_id TEXT, url TEXT, cookie TEXT, ua TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_BOOT_PVTP + " (pvm_url TEXT, url TEXT, cookie TEXT, ua TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_EXPOSURE + " (ad_id TEXT PRIMARY KEY, times INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the spot's PV URLs (with empty cookie and UA) and PV upload infos in place of its
     * earlier rows.
     */
    public synchronized void addAdSpotInfor(String adId, ArrayList<AdUploadInfo> adUploadInfoList, ArrayList<String> adPvmList) {
        // The delete and the inserts commit together. If any step throws, endTransaction runs
        // without success and rolls back, keeping the earlier rows. PV URLs go in first with empty
        // cookie and UA, then the upload infos; two PV URLs and one info give three rows.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_SPOT_PVM, "ad_id = ?", new String[]{adId});
            for (String pvm : adPvmList) {
                insertRow(db, TABLE_SPOT_PVM, "ad_id", adId, pvm, "", "");
            }
            for (AdUploadInfo info : adUploadInfoList) {
                insertRow(db, TABLE_SPOT_PVM, "ad_id", adId, info.getmUrl(), info.getmCookie(), info.getmUA());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized ArrayList<AdDatabaseInfo> getAdSpotInfoList(String adId) {
        return queryRows(TABLE_SPOT_PVM, "ad_id", adId);
    }

    public synchronized void deletePvmItem(String adId) {
        getWritableDatabase().delete(TABLE_SPOT_PVM, "ad_id = ?", new String[]{adId});
    }

    /**
     * Appends without checking for an existing row, so two identical calls store two rows.
     */
    public synchronized void addAdSpotPvtpmInfor(String pvmUrl, String url, String cookie, String ua) {
        insertRow(getWritableDatabase(), TABLE_BOOT_PVTP, "pvm_url", pvmUrl, url, cookie, ua);
    }

    public synchronized ArrayList<AdDatabaseInfo> getAdBootSpotPvtpmInfoList(String pvmUrl) {
        return queryRows(TABLE_BOOT_PVTP, "pvm_url", pvmUrl);
    }

    public synchronized void deleteBootPvtpmItem(String pvmUrl) {
        getWritableDatabase().delete(TABLE_BOOT_PVTP, "pvm_url = ?", new String[]{pvmUrl});
    }

    public synchronized void addAdExposure(String adId, int times) {
        ContentValues values = new ContentValues();
        values.put("ad_id", adId);
        values.put("times", times);
        // CONFLICT_REPLACE overwrites the count rather than adding to it: storing 3 for kaiji
        // after 2 leaves 3.
        getWritableDatabase().insertWithOnConflict(TABLE_EXPOSURE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized int getAdExposureTimes(String adId) {
        Cursor cursor = getReadableDatabase().query(TABLE_EXPOSURE, new String[]{"times"}, "ad_id = ?",
                new String[]{adId}, null, null, null);
        try {
            // An id with no row reads 0, the same as a stored 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized void deleteAdExposureItem(String adId) {
        getWritableDatabase().delete(TABLE_EXPOSURE, "ad_id = ?", new String[]{adId});
    }

    private static void insertRow(SQLiteDatabase db, String table, String keyColumn, String key, String url,
                                  String cookie, String ua) {
        ContentValues values = new ContentValues();
        values.put(keyColumn, key);
        values.put("url", url);
        values.put("cookie", cookie);
        values.put("ua", ua);
        // SQLiteDatabase.insert reports a failed insert by returning -1, which is ignored here.
        db.insert(table, null, values);
    }

    private ArrayList<AdDatabaseInfo> queryRows(String table, String keyColumn, String key) {
        ArrayList<AdDatabaseInfo> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(table, new String[]{"url", "cookie", "ua"},
                keyColumn + " = ?", new String[]{key}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                AdDatabaseInfo info = new AdDatabaseInfo();
                info.mUrl = cursor.getString(0);
                info.mCookie = cursor.getString(1);
                info.mUA = cursor.getString(2);
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
