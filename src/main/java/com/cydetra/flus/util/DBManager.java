/*
 * Stores chat messages in one SQLite table and reads them back, keyed by the pair mySEQ/otherSEQ.
 * A ChatData is written as a row, and rows are read back as ChatData lists or as per-partner JSON
 * summaries. Every method catches its own exceptions and only prints them, so a failed write or
 * read is silent: writes simply do not happen, and reads return an empty or partial result. The
 * insert placeholders, the cursor indexes and the CREATE TABLE column order must all match.
 */
package com.cydetra.flus.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydetra.flus.chat.client.ChatData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBManager {
	private static final String dbName = "flus.db";
	/**
	 * Raising this value runs onUpgrade on the next open, which drops the table and deletes all
	 * stored chats.
	 */
	public static final int dbVersion = 2;
	private static final String tableName = "chatRoomTable";

	private SQLiteDatabase db;
	private OpenHelper opener;

	/**
	 * If opening fails, the failure is only printed and db stays null. Later calls then throw
	 * inside their own try blocks and are swallowed.
	 */
	public DBManager(Context context) {
		try {
			opener = new OpenHelper(context, dbName, null, dbVersion);
			db = opener.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void insertData(ChatData cData) {

		if(cData != null) {
			try {

				// The flags are stored as 0/1 integers, because the table has no boolean type.
				// selectAll maps them back.
				int translation = 0;
				if (cData.isTranslation())
					translation = 1;
				
				int read = 0;
				if (cData.isRead())
					read = 1;
				
				int send = 0;
				if (cData.isSend())
					send = 1;
				
				String type = cData.getType();
				int user = cData.getUser();			
				String date = cData.getDate();
				String nickName = cData.getNickName();			
				String message = cData.getMessage();
				String transMessage = cData.getTransMessage();
				String fileImgUrl = cData.getFileImgUrl();
				String fileImgUrlTm = cData.getFileImgUrl_tm();			
				String imgSeq = cData.getImgSeq();
				int oImgWidth = cData.getOImgWidth();
				int oImgHeight = cData.getOImgHeight();
				String deviceDate = cData.getDeviceDate();
				String mySEQ = cData.getMySEQ();
				String otherSEQ = cData.getOtherSEQ();
				
				// Rows with a null message or translation are rejected here. The throw lands in
				// the catch below, so nothing is inserted.
				if (message == null || transMessage == null)
					throw new NullPointerException();
				
				// The 17 positional placeholders follow the column order in onCreate. Adding a
				// column means changing both.
				String sql = "insert into "+tableName+" values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
				// String.valueOf turns a null field into the text "null", so the not-null columns
				// still accept it. transMessage is URL-encoded (for example "a b" becomes "a+b")
				// and is decoded again when read.
				db.execSQL(sql, new Object[] { String.valueOf(type), user, String.valueOf(date), String.valueOf(nickName),
						message, URLEncoder.encode(transMessage, "utf-8"), String.valueOf(fileImgUrl), translation, read, String.valueOf(imgSeq),
						oImgWidth, oImgHeight, send, String.valueOf(deviceDate), String.valueOf(mySEQ),
						String.valueOf(otherSEQ), String.valueOf(fileImgUrlTm) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void removeData(ChatData cData) {
		if(cData != null) {
			try {
				// The date text acts as the row key. Every row sharing that date is deleted, not
				// just one.
				String sql = "delete from "+tableName+" where date = ?;";
				db.execSQL(sql, new Object[] { String.valueOf(cData.getDate()) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void removeOtherAllData(String mySEQ, String otherSEQ) {
		
		try {
			
			String sql = "delete from "+tableName+" where otherSEQ = ? and mySEQ = ?;";
			// The arguments are given otherSEQ first, to match the order of the placeholders in
			// the WHERE clause.
			db.execSQL(sql, new Object[] { String.valueOf(otherSEQ), String.valueOf(mySEQ) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void removeAll() {

		try {
			String sql = "delete from "+tableName+";";
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void updateTransMessage(ChatData cData) {
		
		if(cData != null) {
			try {
				String transMessage = null;
				try {
					// With "utf-8" the encoding exception cannot occur. A null translation instead
					// throws NullPointerException, which the outer catch swallows, so no update
					// runs.
					transMessage = URLEncoder.encode(cData.getTransMessage(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// Marks the row as translated at the same moment the text is stored, so
				// translation and transMessage stay consistent.
				String sql = "update "+tableName+" set transMessage = ? , translation = 1 where date = ?;";
				db.execSQL(sql, new Object[] { transMessage, cData.getDate() });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}			
	}
	
	public void updateRead(ChatData cData) {
		
		if(cData != null) {
			try {
				String sql = "update "+tableName+" set isRead = 1 where date = ?;";
				db.execSQL(sql, new Object[] { cData.getDate() });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public JSONArray selectOneChatPerPartner() {

		JSONArray lastChatData = new JSONArray();
		
		Cursor results = null;
		
		try {
			// With SELECT * and GROUP BY, SQLite fills the bare columns from one row of each
			// group. Which row supplies the message is not pinned to any order.
			String sql = "select * from "+tableName+" group by otherSEQ;";
			
			results = db.rawQuery(sql, null);
			results.moveToFirst();

			while (!results.isAfterLast()) {

				String type = results.getString(0);
				int user = results.getInt(1);
				String date = results.getString(2);
				String nickName = results.getString(3);
				String message = results.getString(4);
				String transMessage = results.getString(5);
				String fileImgUrl = results.getString(6);
				int translation = results.getInt(7);
				int read = results.getInt(8);
				String imgSeq = results.getString(9);
				int oImgWidth = results.getInt(10);
				int oImgHeight = results.getInt(11);
				int send = results.getInt(12);
				String deviceDate = results.getString(13);
				// Index 15 is otherSEQ. Index 14 (mySEQ) is skipped, so partners from every local
				// user are mixed together.
				String otherSEQ = results.getString(15);
				String fileImgUrlTm = results.getString(16);
				try {
					transMessage = URLDecoder.decode(transMessage, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				JSONObject jobj = new JSONObject();
				// Only the partner, message text and type go into the JSON object. The other
				// columns read above do not reach the result.
				jobj.put("touserseq", otherSEQ);
				jobj.put("msgtext", message);
				jobj.put("msgtype", type);
				lastChatData.put(jobj);
				results.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (results != null)
				results.close();
		}
		
		return lastChatData;
	}
	
	public boolean selectIsData(String mySEQ, String otherSEQ) {

		Cursor result = null;
		try {			
			
			String sql = "select * from "+tableName+" where otherSEQ = ? and mySEQ = ? ;";
			
			result = db.rawQuery(sql, new String[] { String.valueOf(otherSEQ), String.valueOf(mySEQ) });
			// One matching row is enough to return true. An exception leads to the final false.
			if (!result.moveToFirst())
				return false;
			
			result.close();
			
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result != null)
				result.close();
		}
		return false;
	}
	
	public ArrayList<ChatData> selectAll(String mySEQ, String otherSEQ) {

		ArrayList<ChatData> arrData = new ArrayList<ChatData>();
		
		Cursor results = null;
		
		try {
			// The inner query takes the 100 newest rows by deviceDate. The outer one re-sorts them
			// oldest first, so with 150 stored messages rows 51–150 come back in time order.
			// deviceDate is text, so ordering is lexical.
			String sql = "select * from (select * from "+tableName+" where otherSEQ = ? and mySEQ = ? order by deviceDate desc limit 100) q order by deviceDate asc;";
			
			results = db.rawQuery(sql, new String[] { String.valueOf(otherSEQ), String.valueOf(mySEQ) });
			results.moveToFirst();

			while (!results.isAfterLast()) {

				String type = results.getString(0);
				int user = results.getInt(1);
				String date = results.getString(2);
				String nickName = results.getString(3);
				String message = results.getString(4);
				String transMessage = results.getString(5);
				String fileImgUrl = results.getString(6);
				int translation = results.getInt(7);
				int read = results.getInt(8);
				String imgSeq = results.getString(9);
				int oImgWidth = results.getInt(10);
				int oImgHeight = results.getInt(11);
				int send = results.getInt(12);
				String fileImgUrlTm = results.getString(16);
				String deviceDate = results.getString(13);
				
				try {
					transMessage = URLDecoder.decode(transMessage, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				boolean isTranslation = true;
				boolean isRead = true;
				boolean isSend = true;
				
				// Only 0 maps to false. Any other stored value counts as true.
				if(translation == 0)
					isTranslation = false;
				if(read == 0)
					isRead = false;
				if(send == 0)
					isSend = false;
				
				// mySEQ and otherSEQ come from the arguments rather than from columns 14 and 15,
				// which the query already filtered on.
				ChatData cData = new ChatData(type, user, mySEQ, otherSEQ, deviceDate, date, nickName, isRead, isTranslation, message, transMessage, fileImgUrl, fileImgUrlTm, imgSeq, oImgWidth, oImgHeight, isSend);
				
				arrData.add(cData);
				results.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (results != null)
				results.close();
		}
		
		return arrData;
	}
	
	
	
	private class OpenHelper extends SQLiteOpenHelper {
		
		public OpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			// The factory argument is ignored, and SQLite's default cursor factory is always used.
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase sdb) {
			// This column order defines the insert placeholders and the cursor indexes used
			// throughout the class.
			String createSql = "CREATE TABLE "+tableName+" ( ";
			createSql += " type 		text not null,  ";
			createSql += " user 		integer, ";
			createSql += " date 		text not null,  ";
			createSql += " nickName 	text not null,  ";
			createSql += " message 		text not null,  ";
			createSql += " transMessage text not null, ";
			createSql += " fileImgUrl 	text not null,  ";
			createSql += " translation 	integer,  ";
			createSql += " isRead 		integer,  ";
			createSql += " imgSeq 		text not null,  ";
			createSql += " oImgWidth 	integer, ";
			createSql += " oImgHeight 	integer, ";
			createSql += " isSend 		integer,  ";
			createSql += " deviceDate 	text not null,  ";
			createSql += " mySEQ 		text not null,  ";
			createSql += " otherSEQ 	text not null,  ";
			createSql += " fileImgUrlTm 	text not null  ";
			createSql += "  ); ";
			sdb.execSQL(createSql);			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version increase drops the table and recreates it empty. No stored data is
			// migrated.
			if(newVersion > oldVersion){
				db.execSQL("DROP TABLE IF EXISTS "+tableName);
				
				onCreate(db);
			}
		}
	}
	
	/**
	 * Closes the database and helper and clears both fields. The manager cannot be used
	 * afterwards, because db is null.
	 */
	public void dispose() {
		
        if (db != null) {
            db.close();
            db = null;
        }
        if (opener != null) {
            opener.close();
            opener = null;
        }
	}
}
