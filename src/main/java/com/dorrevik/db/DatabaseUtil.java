/*
 * Opens the app's SQLite database through one shared SQLiteOpenHelper and reads rows of its
 * web_tab table, where each row holds a numeric type, a title and a url. Callers get the helper
 * from getInstance and ask getWebTabs for one type at a time.
 */
package com.dorrevik.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrevik.to.WebTab;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台数据库，保存网页标签（平台数据写入web_tab表）
 */
public class DatabaseUtil extends SQLiteOpenHelper {

    private static final String DB_NAME = "dorrevik.db";
    private static final int DB_VERSION = 1;
    private static DatabaseUtil instance;

    private DatabaseUtil(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Lazily creates the shared helper under the class lock; it keeps the application context, so
     * an Activity passed in is not held by the static instance.
     */
    public static synchronized DatabaseUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseUtil(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; rows carry no key column of their
        // own, so their rowid gives insertion order.
        db.execSQL("CREATE TABLE web_tab (type INTEGER NOT NULL, title TEXT, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 按保存顺序返回该类型的网页标签
     */
    public List<WebTab> getWebTabs(int type) {
        List<WebTab> tabs = new ArrayList<WebTab>();
        // Ordering by rowid returns tabs in the order they were inserted, and the projection fixes
        // column 0 as title and column 1 as url; a type with no rows gives an empty list.
        Cursor cursor = getReadableDatabase().query("web_tab", new String[] { "title", "url" },
                "type = ?", new String[] { String.valueOf(type) }, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                WebTab tab = new WebTab();
                tab.title = cursor.getString(0);
                tab.url = cursor.getString(1);
                tabs.add(tab);
            }
        } finally {
            cursor.close();
        }
        return tabs;
    }
}
