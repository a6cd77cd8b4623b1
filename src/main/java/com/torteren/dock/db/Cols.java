/*
 * Names the launchers table, its columns, and the content URI and MIME type built from the
 * authority and table name. Db uses these names both to create the table and to query it.
 */
package com.torteren.dock.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Cols {

    public static class Launchers implements BaseColumns {
        public static final String AUTHORITY = "com.torteren.dock";

        public static final String TABLE = "launchers";

        public static final String NAME_COL = "name";

        public static final String PACKAGE_COL = "package";

        public static final String ACTIVITY_COL = "activity";

        public static final String INTENT_COL = "intent";

        public static final String ICON_COL = "icon";

        public static final String POS_COL = "pos";

        /**
         * The same "_id" column that BaseColumns defines, so the row id follows the Android naming
         * rule.
         */
        public static final String ID_COL = _ID;

        public static final String SCOPE_COL = "scope";

        public static final String INTENT_URI_COL = "intentUri";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

        /**
         * These are the columns that Db.query reads into a Cursor. The _id column is not among
         * them, so fromCursor never sees a row id.
         */
        public static final String[] PROJECTION =
                new String[]{NAME_COL, PACKAGE_COL, ACTIVITY_COL, SCOPE_COL, INTENT_URI_COL, INTENT_COL, ICON_COL, POS_COL };

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + AUTHORITY;

        /**
         * Private constructor, so the class only holds constants.
         */
        private Launchers() {
        }
    }
}
