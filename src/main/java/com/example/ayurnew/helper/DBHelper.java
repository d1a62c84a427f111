/*
 * Stores integer ids in a Name table, and file paths keyed by an integer in an Image table, in a
 * local SQLite database. Each insert method opens a writable database, adds one row and closes it.
 * getAllIds and getAllPath read rows back into lists with raw queries. Neither table has a key or
 * unique constraint, so repeated inserts keep duplicate rows.
 */
package com.example.ayurnew.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "information";
    /**
     * Renaming TABLE_Name, TABLE_Image or KEY_UNIQUE also requires editing the literal names in
     * the raw queries of getAllIds and getAllPath.
     */
    private static final String TABLE_Name = "Name";
    private static final String KEY_ID = "id";

    private static final String TABLE_Image = "Image";
    private static final String KEY_UNIQUE = "unique1";
    private static final String KEY_PATH = "path";


    public DBHelper(Context context)
    {
        // Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on devices that already
        // have the database.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String CREATE_ID_TABLE = "CREATE TABLE " + TABLE_Name + "("
                + KEY_ID + " INTEGER )";
        sqLiteDatabase.execSQL(CREATE_ID_TABLE);

        String CREATE_IMAGE_TABLE = "CREATE TABLE " + TABLE_Image + "("
                + KEY_UNIQUE + " INTEGER, "+ KEY_PATH + " TEXT )";
        sqLiteDatabase.execSQL(CREATE_IMAGE_TABLE);


    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Upgrading discards every stored id and path, and onCreate then rebuilds both tables
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Name);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Image);


        // Create tables again
        onCreate(db);
    }

    public boolean insertId(int Id)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_ID, Id);
        SQLiteDatabase db = this.getWritableDatabase();
        // insert returns the new row id, or -1 on failure, and row ids start at 1, so >0 means a
        // row was stored.
        boolean createSuccessful =db.insert(TABLE_Name, null, contentValues)>0;
        db.close();
        return createSuccessful;
    }

    public boolean insertPath(int Unique, String Path)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_UNIQUE, Unique);
        contentValues.put(KEY_PATH, Path);
        SQLiteDatabase db = this.getWritableDatabase();
        boolean createSuccessful =db.insert(TABLE_Image, null, contentValues)>0;
        db.close();
        return createSuccessful;
    }
    public List<String> getAllPath(int unique){
        SQLiteDatabase db = this.getReadableDatabase();
        List<String> pathmodels = new ArrayList<>();
        // The key goes in as a quoted text literal, and SQLite's INTEGER affinity on unique1
        // converts it back, so unique 5 matches rows stored as 5.
        Cursor cursor = db.rawQuery("SELECT * FROM Image WHERE unique1" + " = '" +unique + "'", null);
        if(cursor != null && cursor.moveToFirst()) {
            do {
                // Index 1 is path, the second column created in onCreate. With no matching rows an
                // empty list is returned.
                pathmodels.add(cursor.getString(1));
            } while (cursor.moveToNext());
            Log.i("Cursor", String.valueOf(cursor.getPosition()));
        }
        else{
            Log.i("Cursor", String.valueOf(cursor.getPosition()));
        }
        cursor.close();
        return pathmodels;
    }

    public List<Integer> getAllIds(){
        SQLiteDatabase db = this.getReadableDatabase();
        List<Integer> models = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from Name", null);
        if(cursor != null && cursor.moveToFirst())
        {
            do{
                models.add(cursor.getInt(0));
            }while(cursor.moveToNext());
            Log.i("Cursor",String.valueOf(cursor.getPosition()));
        }else
        {
            Log.i("Cursor", String.valueOf(cursor.getPosition()));
        }
        cursor.close();
        return models;
    }

}
