/*
 * Stores reload transactions in a local SQLite table and reads them back as Transaction objects.
 * saveTransaction cleans up the timestamp text and inserts one row. deleteTransaction removes rows
 * by order id. getAllTransactions returns every row in query order. Each method opens its own
 * database handle and closes it before returning, so callers never hold a shared open connection.
 */
package com.pelneno.mobilereload.mydigi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelneno.mobilereload.mydigi.model.Transaction;

import java.util.ArrayList;

public class TransactionDbHelper extends SQLiteOpenHelper {
    private Context context;

    public TransactionDbHelper(Context context) {
        // The database file is "myReloadDB" at schema version 1; raising this number makes SQLite
        // call onUpgrade on existing installs.
        super(context, "myReloadDB", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transactions" + "(" +
                "id INTEGER PRIMARY KEY, " +
                "order_id TEXT, " +
                "telco_name TEXT, " +
                "date_transaction TEXT, " +
                "amount TEXT, " +
                "status TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it, so every stored transaction is lost on any
        // version change.
        db.execSQL("DROP TABLE IF EXISTS transactions");

        //Create tables again
        onCreate(db);
    }

    public void saveTransaction(String orderId, String telcoName, String dateTime, String amount, String status) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Store the meridiem markers as AM/PM
        dateTime = dateTime.replace("a.m.", "AM");
        // Every occurrence is replaced, for example "3:15 p.m." becomes "3:15 PM".
        dateTime = dateTime.replace("p.m.", "PM");

        ContentValues values = new ContentValues();
        values.put("order_id", orderId);
        values.put("telco_name", telcoName);
        values.put("date_transaction", dateTime);
        values.put("amount", amount);
        values.put("status", status);

        // The id column is left out, so SQLite assigns it as the INTEGER PRIMARY KEY. The row id
        // returned by insert, which is -1 on failure, is ignored.
        db.insert("transactions", null,
                values);

        db.close();
    }

    public void deleteTransaction(String orderId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Every row whose order_id matches is deleted, so duplicate order ids are all removed. The
        // id is passed as a bound argument, not spliced into the SQL.
        db.delete("transactions", "order_id = ?",
                new String[] { orderId });
        db.close();
    }

    public ArrayList<Transaction> getAllTransactions() {
        ArrayList<Transaction> transactionList = new ArrayList<>();
        String selectQuery = "SELECT * FROM transactions";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // On an empty table moveToFirst is false and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                try {
                    Transaction transaction = new Transaction();
                    // Column indexes follow the CREATE TABLE order: index 0 (id) is skipped and
                    // indexes 1 to 5 map to order_id through status. Reordering the schema would
                    // shift these.
                    transaction.setOrderId(cursor.getString(1));
                    transaction.setTelcoName(cursor.getString(2));
                    transaction.setDateTransaction(cursor.getString(3));
                    transaction.setAmount(cursor.getString(4));
                    transaction.setStatus(cursor.getString(5));
                    transactionList.add(transaction);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return transactionList;
    }
}
