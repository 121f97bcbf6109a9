/*
 * Keeps payment order strings in a local SQLite table and can read all of them back or add one at
 * a time. getInstance builds a single shared instance under double-checked locking on the class,
 * so only the first caller's Context is kept. Both methods open the database through the same
 * OrderDbHelper, which creates the table on first open.
 */
package com.ixvevio.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class OrderDao {

    private static volatile OrderDao instance;
    private Context context;
    private OrderDbHelper dbHelper;

    public static OrderDao getInstance(Context context) {
        if (null == instance) {
            synchronized (OrderDao.class) {
                if (null == instance) {
                    instance = new OrderDao(context);
                }
            }
        }

        return instance;
    }

    private OrderDao(Context context) {
        this.context = context;
        dbHelper = new OrderDbHelper(this.context);
    }

    /**
     * Returns null, not an empty list, when the table has no rows; otherwise it returns every
     * _order value in cursor order.
     */
    public List queryOrderNos() {
        List result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("orders", new String[]{"_order"}, null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList();
                while (cursor.moveToNext()) {
                    String orderStr = cursor.getString(0);
                    result.add(orderStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // a failed read yields no list at all, not a partial one
            result = null;
        } finally {
            // Closing here releases the cursor whether the read finished or threw.
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns true only when insert produced a row id; an exception is caught and reported as
     * false.
     */
    public boolean insertOrder(String orderStr) {
        boolean insertSuccess = false;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_order", orderStr);
            // A null orderStr breaks the table's not-null constraint, so insert returns -1 and the
            // method returns false.
            long rowId = db.insert("orders", "", values);
            if (rowId != -1) {
                insertSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return insertSuccess;
    }
}
