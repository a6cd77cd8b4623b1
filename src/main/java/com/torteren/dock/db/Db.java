/*
 * Stores launchers in one SQLite table, one row per launcher, grouped by a scope column and
 * ordered by a position column. It also keeps an in-memory cache of lists per scope.
 * updateLaunchers replaces a whole scope, while deleteScope and insertLauncher change rows
 * directly. Reads go through findLaunchers, which answers from the cache when it holds a list and
 * otherwise converts rows with fromCursor. fromLauncher and fromCursor are the two halves of the
 * row mapping. All methods other than the constructor are synchronized on the Db instance, and
 * each one that uses openHelper opens and closes its own database handle.
 */
package com.torteren.dock.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dortevel.common.util.BitmapUtil;
import com.torteren.dock.context.AppContext;
import com.torteren.dock.model.Launcher;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Db {
    public static final String DATABASE_NAME = "launcher.db";
    public static final int DATABASE_VERSION = 1;

    private final OpenHelper openHelper;

    /**
     * A missing or null entry means the next findLaunchers reads the table. Only updateLaunchers
     * stores a list here, and it stores the caller's list object itself.
     */
    private Map<Launcher.Scope, List<Launcher>> cache = new HashMap<Launcher.Scope, List<Launcher>>();

    public Db(final Context context) {
        this.openHelper = new OpenHelper(context);
    }

    /**
     * SQLiteOpenHelper calls onCreate when launcher.db has no schema yet, so the table is created
     * on first use.
     */
    private static final class OpenHelper extends SQLiteOpenHelper {
        private final Context context;

        private OpenHelper(final Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        /**
         * The integer primary key _id is assigned by SQLite on insert, because fromLauncher never
         * puts it.
         */
        private static final String CREATE_SCRIPT_TABLE =
                "create table " + Cols.Launchers.TABLE + " (" + Cols.Launchers.ID_COL + " integer primary key, " +
                        Cols.Launchers.NAME_COL + " text, " + Cols.Launchers.PACKAGE_COL + " text, " + Cols.Launchers.ACTIVITY_COL + " text, " +
                        Cols.Launchers.SCOPE_COL + " text, " + Cols.Launchers.INTENT_URI_COL + " text, " + Cols.Launchers.INTENT_COL + " blob, " + Cols.Launchers.ICON_COL +
                        " blob, " + Cols.Launchers.POS_COL + " integer" + ");";

        private static final String DROP_SCRIPT_TABLE = "drop table " + Cols.Launchers.TABLE + ";";

        @Override
        public void onCreate(final SQLiteDatabase db) {
            db.execSQL(CREATE_SCRIPT_TABLE);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        }
    }

    /**
     * Rebuilds a Launcher from one row of the PROJECTION columns. The scope text must be an enum
     * name, as fromLauncher writes it, or valueOf throws IllegalArgumentException. An activity or
     * intentUri stored as NULL comes back as null.
     */
    private synchronized Launcher fromCursor(final Cursor cursor) {
        Launcher l = new Launcher(Launcher.Scope.valueOf(cursor.getString(cursor.getColumnIndex(Cols.Launchers.SCOPE_COL))));
        String name = cursor.getString(cursor.getColumnIndex(Cols.Launchers.NAME_COL));
        String launcherPackage = cursor.getString(cursor.getColumnIndex(Cols.Launchers.PACKAGE_COL));
        String activity = cursor.getString(cursor.getColumnIndex(Cols.Launchers.ACTIVITY_COL));
        int position = cursor.getInt(cursor.getColumnIndex(Cols.Launchers.POS_COL));
        l.setName(name);
        l.setPackageName(launcherPackage);
        l.setActivity(activity);
        l.setPosition(position);
        String intentUri = cursor.getString(cursor.getColumnIndex(Cols.Launchers.INTENT_URI_COL));
        l.setIntentUri(intentUri);
        byte[] bytes = cursor.getBlob(cursor.getColumnIndex(Cols.Launchers.ICON_COL));
        Bitmap bm = null;
        if (bytes != null) {
            bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else {
            // no stored icon: fall back to the installed application's icon
            try {
                // When the package is not installed, NameNotFoundException is swallowed and the
                // launcher keeps a null icon.
                bm = BitmapUtil.fromDrawable(AppContext.getInstance().getContext().getPackageManager()
                        .getPackageInfo(launcherPackage, 0).applicationInfo.loadIcon(AppContext.getInstance().getContext().getPackageManager()));
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        l.setIconBitmap(bm);
        return l;
    }

    /**
     * When activity, intentUri or the icon is null, its column is left out, so the row holds NULL
     * and fromCursor later falls back for the icon. The icon is stored as PNG bytes. _id is never
     * put, so every insert makes a new row.
     */
    private synchronized ContentValues fromLauncher(final Launcher l) {
        ContentValues cv = new ContentValues();
        cv.put(Cols.Launchers.NAME_COL, l.getName());
        if (l.getActivity() != null) {
            cv.put(Cols.Launchers.ACTIVITY_COL, l.getActivity());
        }
        cv.put(Cols.Launchers.PACKAGE_COL, l.getPackageName());
        cv.put(Cols.Launchers.SCOPE_COL, l.getScope().name());
        cv.put(Cols.Launchers.POS_COL, l.getPosition());
        if (l.getIntentUri() != null) {
            cv.put(Cols.Launchers.INTENT_URI_COL, l.getIntentUri());
        }
        if (l.getIconBitmap() != null) {
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            l.getIconBitmap().compress(Bitmap.CompressFormat.PNG, 100, ostream);
            cv.put(Cols.Launchers.ICON_COL, ostream.toByteArray());
        }
        return cv;
    }

    public synchronized void deleteScope(Launcher.Scope scope) {
        // A null entry, rather than a removed one, still makes the next findLaunchers for this
        // scope read the table, which then has no rows for it.
        cache.put(scope, null);
        SQLiteDatabase db = null;
        try {
            db = openHelper.getWritableDatabase();
            db.delete(Cols.Launchers.TABLE, Cols.Launchers.SCOPE_COL + " = ?", new String[]{scope.name()});
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Replaces every stored row of the scope with launchers. Positions are renumbered 0..n-1 in
     * list order, and this changes the Launcher objects themselves. launchers becomes the cached
     * list, so later edits to it are seen by findLaunchers.
     */
    public synchronized void updateLaunchers(final Launcher.Scope scope, final List<Launcher> launchers) {
        cache.put(scope, launchers);
        SQLiteDatabase db = null;
        try {
            db = openHelper.getWritableDatabase();
            db.delete(Cols.Launchers.TABLE, Cols.Launchers.SCOPE_COL + " = ?", new String[]{scope.name()});
            int cnt = 0;
            for (Launcher l : launchers) {
                // A list of three gets positions 0, 1 and 2, which query's ORDER BY pos ASC
                // returns in the same order.
                l.setPosition(cnt++);
                db.insert(Cols.Launchers.TABLE, null, fromLauncher(l));
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public synchronized void clearCache() {
        // Every scope is then read from the table on its next findLaunchers.
        cache.clear();
    }

    /**
     * Inserts one row using the launcher's own position and leaves the cache as is. A scope that
     * is already cached keeps returning its old list until clearCache or deleteScope is called.
     */
    public synchronized void insertLauncher(Launcher l) {
        SQLiteDatabase db = null;

        try {
            db = openHelper.getWritableDatabase();
            db.insert(Cols.Launchers.TABLE, null, fromLauncher(l));
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    private Cursor query(final SQLiteDatabase db, Launcher.Scope scope) {
        // Selects only the rows of the given scope, in ascending position order.
        return db.query(Cols.Launchers.TABLE, Cols.Launchers.PROJECTION, Cols.Launchers.SCOPE_COL + " = ?", new String[]{scope.name()}, null, null, Cols.Launchers.POS_COL + " ASC");
    }

    /**
     * Joins the LAUNCHER, SHORTCUT and CONTACT scopes in that order, each in position order.
     * EXCLUDE rows are not included.
     */
    public synchronized List<Launcher> findAllLaunchers() {
        List<Launcher> l = new ArrayList<Launcher>();
        l.addAll(findLaunchers(Launcher.Scope.LAUNCHER));
        l.addAll(findLaunchers(Launcher.Scope.SHORTCUT));
        l.addAll(findLaunchers(Launcher.Scope.CONTACT));
        return l;
    }

    /**
     * Returns the package names of the EXCLUDE rows, with duplicates merged. The set is empty when
     * the scope has no rows.
     */
    public synchronized Set<String> findExcludes() {
        Set<String> ret = new HashSet<String>();
        List<Launcher> l = findLaunchers(Launcher.Scope.EXCLUDE);
        for (Launcher li : l) {
            ret.add(li.getPackageName());
        }
        return ret;
    }

    public synchronized List<Launcher> findLaunchers(final Launcher.Scope scope) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        // A cache hit returns the shared cached list itself. The list built from the table below
        // is not put into the cache, so each uncached call queries again and returns a new list.
        if (cache.get(scope) != null) {
            return cache.get(scope);
        }

        try {
            db = openHelper.getReadableDatabase();
            List<Launcher> list = new ArrayList<Launcher>();
            cursor = query(db, scope);
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
}
