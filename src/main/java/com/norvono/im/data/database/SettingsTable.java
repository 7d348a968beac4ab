/*
 * Keeps app settings as key-value rows in T_SETTINGS, one row per key, with typed getters and
 * setters layered on stored text. One lazily created instance takes its database from
 * SessionContext when first built, and setDb can replace it. Every accessor calls getCursor, which
 * leaves its result in the shared cursor field, then reads or writes and closes that cursor, so
 * calls must not overlap. Setters update an existing row or insert a new one, and errors are
 * swallowed, giving defaults on reads and no change on writes.
 */
package com.norvono.im.data.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvono.im.data.SessionContext;

import org.apache.http.util.EncodingUtils;

public class SettingsTable {
    private static SettingsTable inst = null;
    protected Cursor cursor = null;

    protected SQLiteDatabase database = null;

    protected String s_tag = "'";
    protected String e_tag = "', ";

    public SettingsTable() {
        database = SessionContext.getInstance().getDatabase();
    }

    /**
     * The first call builds the instance and captures whatever database SessionContext holds at
     * that moment; later changes there are not seen unless setDb is called.
     */
    public static SettingsTable getInstance() {
        if (inst == null) {
            inst = new SettingsTable();
        }
        return inst;
    }

    public void setDb (SQLiteDatabase db) {
        database = db;
    }

    /**
     * Returns true when a row exists and leaves the cursor positioned on it for the caller;
     * KEY_NAME is the primary key, so there is at most one row. A null key is bound as the text
     * "null".
     */
    public boolean getCursor (String key) {
        cursor = null;
        cursor = database.rawQuery("SELECT * FROM T_SETTINGS WHERE KEY_NAME = ?", new String[] { String.valueOf(key) });
        if (cursor != null && cursor.moveToNext()) {
            return true;
        } else {
            return false;
        }
    }

    public String getString (String key, String d_value) {
        byte[] temp;
        String value = "";
        if (d_value != null) {
            value = d_value;
        }
        // A null default becomes an empty string, so this method never returns null.
        value = value.trim();
        try {
            if (getCursor(key)) {
                temp = cursor.getBlob(1);
                // A missing or zero-length stored value keeps the trimmed default; otherwise the
                // column's bytes are decoded as UTF-8.
                if (temp != null && temp.length != 0) {
                    value = EncodingUtils.getString(temp, 0, temp.length, "UTF-8");
                }
            }
        } catch (Exception e) {
        }
        if (cursor != null) cursor.close();
        return value.trim();
    }

    /**
     * Values are trimmed before storing, so " a " is saved as "a"; a null value throws inside the
     * try and nothing is written.
     */
    public void setString (String key, String value) {
        try {
            if (getCursor(key)) {
                database.execSQL("UPDATE T_SETTINGS SET VALUE_DATA = ? WHERE KEY_NAME = ?",
                        new Object[] { value.trim(), String.valueOf(key) });
            } else {
                database.execSQL("INSERT INTO T_SETTINGS VALUES ( ?, ? );",
                        new Object[] { String.valueOf(key), value.trim() });
            }
        } catch (Exception e) {
        }
        if (cursor != null) cursor.close();
    }

    public int getInt (String key, int d_value) {
        int value = d_value;
        try {
            if (getCursor(key)) {
                // Setters store numbers as text, which SQLite converts on read: "42" reads as 42,
                // while text that is not a number reads as 0 rather than the default.
                value = cursor.getInt(1);
            }
        } catch (Exception e) {
        }
        if (cursor != null) cursor.close();
        return value;
    }

    public void setInt (String key, int value) {
        try {
            if (getCursor(key)) {
                database.execSQL("UPDATE T_SETTINGS SET VALUE_DATA = ? WHERE KEY_NAME = ?",
                        new Object[] { String.valueOf(value), String.valueOf(key) });
            } else {
                database.execSQL("INSERT INTO T_SETTINGS VALUES ( ?, ? );",
                        new Object[] { String.valueOf(key), String.valueOf(value) });
            }
        } catch (Exception e) {
        }
        if (cursor != null) cursor.close();
    }

    public long getLong (String key, long d_value) {
        long value = d_value;
        try {
            if (getCursor(key)) {
                value = cursor.getLong(1);
            }
        } catch (Exception e) {
        }
        if (cursor != null) cursor.close();
        return value;
    }

    public void setLong (String key, long value) {
        try {
            if (getCursor(key)) {
                database.execSQL("UPDATE T_SETTINGS SET VALUE_DATA = ? WHERE KEY_NAME = ?",
                        new Object[] { String.valueOf(value), String.valueOf(key) });
            } else {
                database.execSQL("INSERT INTO T_SETTINGS VALUES ( ?, ? );",
                        new Object[] { String.valueOf(key), String.valueOf(value) });
            }
        } catch (Exception e) {
        }
        if (cursor != null) cursor.close();
    }

    public boolean getBoolean (String key, boolean d_value) {
        boolean value = d_value;
        try {
            if (getCursor(key)) {
                String temp = cursor.getString(1);
                if (temp == null || temp.trim().length() == 0) {
                    value = d_value;
                } else {
                    // Only an exact "Y" is true; "N", "y" or any other non-blank text reads as
                    // false, while blank or missing values give the default.
                    if (temp.equals("Y")) {
                        value = true;
                    } else {
                        value = false;
                    }
                }
            }
        } catch (Exception e) {
        }
        if (cursor != null) cursor.close();
        return value;
    }

    public void setBoolean (String key, boolean value) {
        try {
            if (getCursor(key)) {
                database.execSQL("UPDATE T_SETTINGS"
                        + " SET" + " VALUE_DATA = ?"
                        + " WHERE " + "KEY_NAME" + " = ?",
                        new Object[] { (value ? "Y" : "N"), String.valueOf(key) });
            } else {
                database.execSQL("INSERT INTO T_SETTINGS" + " VALUES ( ?, ? );",
                        new Object[] { String.valueOf(key), (value ? "Y" : "N") });
            }
        } catch (Exception e) {
        }
        if (cursor != null) cursor.close();
    }

    public void deleteItem (String key) {
        try {
            database.execSQL("DELETE FROM T_SETTINGS WHERE KEY_NAME = ?", new Object[] { String.valueOf(key) });
        } catch (Exception e) {
        }
    }

    /**
     * If the delete throws, setTransactionSuccessful is skipped and endTransaction rolls back,
     * leaving every row in place.
     */
    public void deleteAllItem () {
        database.beginTransaction();
        try {
            database.execSQL("DELETE FROM T_SETTINGS");
            database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            database.endTransaction();
        }
    }
}
