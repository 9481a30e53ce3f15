/*
 * Provides the single Room database that stores Book and BookMark rows; it is created lazily on
 * the first request and shared afterwards. Converters lets Room keep a Book's episode list in one
 * text column as JSON.
 */
package com.github.dalsania.tingshu.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.github.dalsania.tingshu.utils.Book;
import com.github.dalsania.tingshu.utils.BookMark;
import com.github.dalsania.tingshu.utils.Episode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Version 1 with no migrations declared: a schema change needs a version bump and a migration, or
 * Room refuses to open an existing database file.
 */
@Database(entities = {Book.class, BookMark.class}, version = 1, exportSchema = false)
@TypeConverters(AppDatabase.Converters.class)
public abstract class AppDatabase extends RoomDatabase {

    // volatile, so a thread that sees a non-null instance also sees it fully built.
    private static volatile AppDatabase instance;

    public abstract BookDao bookDao();

    public static AppDatabase getInstance(Context context) {
        // The unlocked test skips synchronizing once the database is built. The locked test stops
        // two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context is kept, so the database never holds on to a passed
                    // Activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "tingshu.db")
                            .build();
                }
            }
        }
        return instance;
    }

    /** A book's episode list is stored as JSON. */
    public static class Converters {
        @TypeConverter
        public static String fromEpisodes(List<Episode> episodes) {
            // A null list is stored as a null column, not as the text Gson writes for null.
            return episodes == null ? null : new Gson().toJson(episodes);
        }

        @TypeConverter
        public static List<Episode> toEpisodes(String json) {
            // TypeToken keeps the generic element type, so elements come back as Episode objects
            // instead of Gson's default maps.
            return json == null ? null : new Gson().fromJson(json, new TypeToken<List<Episode>>() {}.getType());
        }
    }
}
