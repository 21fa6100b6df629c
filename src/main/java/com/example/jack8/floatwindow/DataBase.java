/*
 * Room database for one list of rows, each holding a row id and a string, reached through
 * DataItemDao. getInstance lazily builds one shared instance, and destroyInstance closes it.
 */
package com.example.jack8.floatwindow;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.List;

public abstract class DataBase extends RoomDatabase {

    public static String floatWindowDatabaseName = "float_window_data";

    public abstract DataBase.DataItemDao dataModel();


    /**
     * The first call builds the database file named by floatWindowDatabaseName; later calls return
     * that same object until destroyInstance runs.
     */
    public static DataBase getInstance(Context context){
        if(instance == null) {
            instance = Room.databaseBuilder(context, DataBase.class, floatWindowDatabaseName).build();
        }
        return instance;
    }
    public static void destroyInstance(){
        if(instance!=null) {
            instance.close();
            // Clearing the field makes the next getInstance build a fresh, open database instead
            // of returning the closed one.
            instance = null;
        }
    }


    private static DataBase instance;

    public static class DataItem {
        public long rowId;

        public String data;

        public DataItem(long rowId,String data)
        {
            this.rowId=rowId;
            this.data=data;

        }
    }


    public interface DataItemDao {
        long insert(DataItem item);

        void deleteById(int id);

        void deleteAll();

        List<DataItem> getAll();

    }

}
