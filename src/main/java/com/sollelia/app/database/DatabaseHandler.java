/*
 * Stores a financial transaction log, a services table mapping transaction ids to operation codes,
 * and notification rows in one SQLite database opened through SQLiteOpenHelper. Text fields of
 * transactions and services are encrypted with one shared Encryption instance on write and
 * decrypted on read, while ids and times stay plain numbers. Most data methods are synchronized on
 * the handler, open the database, run one statement or query and close the database before
 * returning, so no connection is held between calls. Transactions are read back by column
 * position, so the SELECT must return columns in table-creation order.
 */
package com.sollelia.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollelia.app.data.NotificationMessageItem;
import com.sollelia.app.data.Statics;
import com.sollelia.app.data.TransactionRecordItem;

import java.util.ArrayList;
import java.util.Date;

import se.simbio.encryption.Encryption;

public class DatabaseHandler extends SQLiteOpenHelper {

	// global variables

	// Database Version
	private static final int DATABASE_VERSION = 20;
	// Database Name
	private static final String DATABASE_NAME = "Karen";

	/**
	 * Key, salt and iv must stay declared above encryption because Java runs field initializers in
	 * textual order; changing any of them means values already stored can no longer be decrypted
	 * to their original text.
	 */
	private String key = "ENCRYPTION_KEY_PLACEHOLDER";
	private String salt = "ENCRYPTION_SALT_PLACEHOLDER";
	private byte[] iv = new byte[16];

	private Context context;
	/**
	 * Built once per handler and used for every encrypted column, both on insert and update and on
	 * read in getTransactions; each DbManager instance builds its own.
	 */
	private Encryption encryption =
			Encryption.getDefault(key, salt, iv);
	// Creating Tables names
	private static final String TABLE_NOTIFICATIONS = "notifications";
	private static final String TABLE_KOOK_TRANSACTIONS = "kook_transactions";
	private static final String TABLE_KOOK_SERVICES = "kook_services";

	private static final String NOTIFICATION_ID = "notification_id";
	private static final String NOTIFICATION_TITLE = "notification_title";
	private static final String NOTIFICATION_BODY = "notification_body";
	private static final String NOTIFICATION_TIME = "notification_time";
	/**
	 * Shared by both kook tables: in each it is the INTEGER PRIMARY KEY, so SQLite treats it as
	 * the rowid and rejects a second row with the same value.
	 */
	private static final String TRANSACTION_ID = "transaction_id";
	private static final String TRANS_TITLE = "title";
	private static final String TRANS_DETAILS = "details";
	private static final String TRANS_TIME = "time";
	private static final String TRANS_MESSAGE = "message";
	/**
	 * The column named respCode holds the transaction status code, stored encrypted as text.
	 */
	private static final String TRANS_STATUS = "respCode";
	private static final String TRANS_OPERATION_CODE = "operation_code";
	private static final String REQUEST_TIME = "tran_request_time";
	private static final String TRANS_TRACE_NUMBER = "tran_trace_number";
	private static final String TRANS_REF_NUM = "tran_ref_num";
	private static final String TRANS_PROCESS_CODE = "tran_process_code";
	private static final String TRANS_CARD = "card";
	private static final String TRANS_MTI = "mti";
	private static final String TRANS_PAN = "tran_pan";
	private static final String TRANSACTION_TOKEN = "tran_token";


	// constructor

	
	DatabaseHandler(Context context) {
		// The file name and version are fixed here; SQLiteOpenHelper defers opening until the
		// first getWritableDatabase or getReadableDatabase call, which is when onCreate or
		// onUpgrade runs.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	// create tables
	@Override
	public void onCreate(SQLiteDatabase db) {

		// excute creation statements
		String CREATE_TABLE_SERVICES = "CREATE TABLE "
				+ TABLE_KOOK_SERVICES + "(" +
				TRANSACTION_ID + " INTEGER PRIMARY KEY," +
				TRANS_OPERATION_CODE + " INTEGER " +
				")";
		// operation_code is declared INTEGER, but addService writes encrypted text into it;
		// SQLite's type affinity keeps such values as TEXT, so reads must use getString.
		db.execSQL(CREATE_TABLE_SERVICES);


		// Column order here defines the cursor indexes 0 to 6 that getTransactions reads from
		// SELECT *; adding or reordering columns shifts those indexes. The time column is DATE but
		// receives epoch milliseconds, so it sorts numerically.
		String CREATE_TABLE_TRANSACTION = "CREATE TABLE "
				+ TABLE_KOOK_TRANSACTIONS + "("
				+ TRANSACTION_ID + " INTEGER PRIMARY KEY,"
				+ TRANS_TITLE + " TEXT,"
				+ TRANS_DETAILS + " TEXT,"
				+ TRANS_TIME + " DATE,"
				+ TRANS_STATUS + " INTEGER,"
				+ TRANS_MESSAGE + " TEXT,"
				+ TRANS_OPERATION_CODE + " INTEGER" +
				")";

		db.execSQL(CREATE_TABLE_TRANSACTION);

		String CREATE_TABLE_NOTIFICATIONS = "CREATE TABLE "
				+ TABLE_NOTIFICATIONS + "("
				+ NOTIFICATION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ NOTIFICATION_TITLE + " TEXT,"
				+ NOTIFICATION_BODY + " TEXT,"
				+ NOTIFICATION_TIME + " DATE"
				+ ")";
		// execute statement
		db.execSQL(CREATE_TABLE_NOTIFICATIONS);
		// Same statement as in onUpgrade; IF NOT EXISTS lets both paths run it without failing.
		// This table, used by DbManager, has no primary key, so duplicate ids are accepted.
		String sql = "CREATE TABLE IF NOT EXISTS notificationCounter (id INTEGER ,type TEXT(2),shopId Text(20));";
		db.execSQL(sql);
	}
	
		@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The only step on upgrade: existing tables and their data are kept, and
		// notificationCounter is added if an older install lacks it.
		String sql = "CREATE TABLE IF NOT EXISTS notificationCounter (id INTEGER ,type TEXT(2),shopId Text(20));";

		db.execSQL(sql);

		
	}

	// CRUD operations

	public synchronized void addFinancialTransaction(TransactionRecordItem transactionRecordItem)
	{
		// set up writablity for database
		SQLiteDatabase db = this.getWritableDatabase();

		// set up a container to hold transactions data & pass it to statement
		ContentValues values=new ContentValues();

		// The trace number becomes the primary key, so inserting a second record with the same
		// trace number makes insertOrThrow throw.
		values.put(TRANSACTION_ID, transactionRecordItem.getTraceNumber());
		values.put(TRANS_TITLE,encryption.encryptOrNull(transactionRecordItem.getTitle()));
		values.put(TRANS_DETAILS,encryption.encryptOrNull(transactionRecordItem.getTransactionDetails()));
		// Stored as plain epoch milliseconds, not encrypted, so ORDER BY on this column works in
		// getEntireTransactions.
		values.put(TRANS_TIME, transactionRecordItem.getTime().getTime());
		values.put(TRANS_MESSAGE,encryption.encryptOrNull(transactionRecordItem.getMessage()));
		// Status and operation code are turned into decimal strings before encryption because the
		// cipher works on text; getTransactions reverses this with Integer.parseInt after
		// decrypting.
		values.put(TRANS_STATUS,encryption.encryptOrNull(String.valueOf(transactionRecordItem.getStatusType())));
		values.put(TRANS_OPERATION_CODE,encryption.encryptOrNull(String.valueOf(transactionRecordItem.getOperationCode())));

		// insertOrThrow raises an SQLException instead of returning -1, so on failure the db.close
		// below is not reached.
		db.insertOrThrow(TABLE_KOOK_TRANSACTIONS, null, values);

		// close writable connection
		db.close();
	}

	/**
	 * Rewrites status, details and message of one existing transaction; title, time and operation
	 * code keep their inserted values.
	 */
	public synchronized void updateLastTransaction(long transactionlID,int statusCode,String message)
	{
		// set up writablity for database
		SQLiteDatabase db = this.getWritableDatabase();

		// set up a container to hold transactions data & pass it to statement
		ContentValues values=new ContentValues();
		values.put(TRANS_STATUS,encryption.encryptOrNull(String.valueOf(statusCode)));
		// Details come from Statics.getLastTransactionDetails rather than a parameter, so that
		// value must be set before this call.
		values.put(TRANS_DETAILS,encryption.encryptOrNull(Statics.getLastTransactionDetails()));
		values.put(TRANS_MESSAGE,encryption.encryptOrNull(message));

		// If no row has this id, update changes nothing and raises no error.
		db.update(TABLE_KOOK_TRANSACTIONS , values, TRANSACTION_ID + "= \""+transactionlID+"\"", null);

		// close writable connection
		db.close();



	}

	/**
	 * Records which operation code a transaction id belongs to; the id is the primary key, so each
	 * id can be added once, and getMaxTranId reads the highest id from this table.
	 */
	public synchronized void addService(long transactionId,int operationCode) throws Exception {
		// set up writablity for database
		SQLiteDatabase db = this.getWritableDatabase();

		// set up a container to hold transactions data & pass it to statement
		ContentValues values = new ContentValues();

		values.put(TRANSACTION_ID, transactionId);
		values.put(TRANS_OPERATION_CODE, encryption.encryptOrNull(String.valueOf(operationCode)));

		db.insertOrThrow(TABLE_KOOK_SERVICES, null, values);

		// close writable connection
		db.close();
	}

	public synchronized int getMaxTranId(){
		// Starts at 0 and keeps that value if the cursor has no row or the read throws.
		int tranId = 0;
		SQLiteDatabase db = this.getReadableDatabase();

		// MAX is an aggregate, so the result has exactly one row even when the table is empty (its
		// value is then NULL); the do-while therefore runs once.
		String selectQuery = "SELECT MAX(" + TRANSACTION_ID + ") AS max_tran_id FROM " + TABLE_KOOK_SERVICES;

		Cursor cursor = db.rawQuery(selectQuery,null);

		try
		{
			if (cursor.moveToFirst()) {
				do {
					tranId = cursor.getInt((0));

				} while (cursor.moveToNext());
			}
		} catch(Exception e){
			// Errors while reading are printed and swallowed, leaving tranId at its last value.
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return tranId;
	}



	public synchronized void deleteFromTransactions(int id)
	{
		// connect to writable database
		SQLiteDatabase db=this.getWritableDatabase();
		// The id is bound through ? rather than spliced into the SQL; deleting an id that isn't
		// present is a no-op.
		String sqlStatement="DELETE FROM " + TABLE_KOOK_TRANSACTIONS + " WHERE "+ TRANSACTION_ID +" = ?";
		db.execSQL(sqlStatement, new String[]{String.valueOf(id)});
		// close connection
		db.close();
	}
	
	public synchronized void clearTransactionsData()
	{
		SQLiteDatabase db=this.getWritableDatabase();
		// A null where clause deletes every row of the transactions table but leaves services and
		// notifications untouched.
		db.delete(TABLE_KOOK_TRANSACTIONS, null, null);
		db.close();
	}
	
	public synchronized void deleteFromNotifications(int id)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		String sqlStatement="DELETE FROM " + TABLE_NOTIFICATIONS + " WHERE "+ NOTIFICATION_ID +" = ?";
		db.execSQL(sqlStatement, new String[]{String.valueOf(id)});
		db.close();
	}
	
		
		private synchronized ArrayList<NotificationMessageItem> getNotifications(String statement)
		{
			NotificationMessageItem aNotification;
			ArrayList<NotificationMessageItem> notificationsInbox=new ArrayList<NotificationMessageItem>();
		
			SQLiteDatabase db = this.getReadableDatabase();
		
			Cursor cursor = db.rawQuery(statement, null);
		
		
			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					aNotification=new NotificationMessageItem();
					aNotification.setId(cursor.getInt(0));
					aNotification.setTitle(cursor.getString(1));
					aNotification.setBody(cursor.getString(2));
										
					java.sql.Date messageDate=new java.sql.Date(cursor.getLong(3));
					aNotification.setTime(new Date(messageDate.getTime()));
					
					// Adding notification to list
					notificationsInbox.add(aNotification);
				} while (cursor.moveToNext());
			}
		
			// close database connection
			db.close();
		
			// return notifications list
			return notificationsInbox;
		}
		
		/**
		 * Lists all transactions newest first: time holds epoch milliseconds, and DESC puts larger
		 * values first.
		 */
		public ArrayList<TransactionRecordItem> getEntireTransactions(){
			String statement = "SELECT  * FROM "
					+ TABLE_KOOK_TRANSACTIONS +" ORDER BY "
					+ TRANS_TIME +" DESC ";

			return getTransactions(statement);
		}



	/**
	 * Expects a statement returning columns in creation order and maps each row to a
	 * TransactionRecordItem, decrypting the text columns.
	 */
	private synchronized ArrayList<TransactionRecordItem> getTransactions(String statement) {
		TransactionRecordItem aTransaction;
		ArrayList<TransactionRecordItem> transactionsLog=new ArrayList<TransactionRecordItem>();

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(statement, null);


		// looping through all rows and adding to list
		try {
		if (cursor.moveToFirst()) {
			do {
				aTransaction=new TransactionRecordItem();						
				aTransaction.setTraceNumber(cursor.getInt(0));
				// Title, details and message pass through decryptOrNull, matching encryptOrNull on
				// write.
				aTransaction.setTitle(encryption.decryptOrNull(cursor.getString(1)));
				aTransaction.setTransactionDetails(encryption.decryptOrNull(cursor.getString(2)));
				// The stored millisecond value goes through java.sql.Date and back into
				// java.util.Date, giving a Date with the same millisecond value.
				java.sql.Date productData=new java.sql.Date(cursor.getLong(3));
				aTransaction.setTime(new Date(productData.getTime()));
				// parseInt needs the decrypted text to be a decimal integer, as String.valueOf
				// produced on insert; any other text throws NumberFormatException, the finally
				// still closes the cursor, and db.close below is skipped.
				aTransaction.setStatusType(Integer.parseInt(encryption.decryptOrNull(cursor.getString(4))));
				aTransaction.setMessage(encryption.decryptOrNull(cursor.getString(5)));
				aTransaction.setOperationCode(Integer.parseInt(encryption.decryptOrNull(cursor.getString(6))));


				// Adding transaction to list
				transactionsLog.add(aTransaction);
			} while (cursor.moveToNext());
		}
		} finally {
			// Closing in finally releases the cursor even when a row fails to parse.
			cursor.close();
		}

		// close database connection
		db.close();

		// return transactions list
		return transactionsLog;
	}

}
