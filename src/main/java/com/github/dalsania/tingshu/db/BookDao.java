/*
 * Declares the Room queries for the Book and BookMark tables. All of them return RxJava types that
 * do their work only when subscribed.
 */
package com.github.dalsania.tingshu.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.github.dalsania.tingshu.utils.Book;
import com.github.dalsania.tingshu.utils.BookMark;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Favorites and history (one Book table, told apart by isFav and isHistory) and bookmarks. A Single
 * of one row fails with EmptyResultSetException when nothing matches.
 */
@Dao
public interface BookDao {

    /**
     * LIMIT 1 yields a single row even if several share this url and source.
     */
    @Query("SELECT * FROM Book WHERE bookUrl = :bookUrl AND sourceId = :sourceId LIMIT 1")
    Single<Book> findByBookUrlAndId(String bookUrl, String sourceId);

    /**
     * Every stored book. Order 0 is the most recently played first, 1 is by title.
     */
    @Query("SELECT * FROM Book ORDER BY CASE WHEN :order = 0 THEN lastPlayedTime END DESC, "
            + "CASE WHEN :order = 1 THEN title END ASC, id ASC")
    Single<List<Book>> loadAllBooksOnce(int order);

    /**
     * Defaults to most recently played first. With order 0 the title CASE is NULL for every row,
     * so ties fall to id. Any order other than 0 or 1 sorts by id alone.
     */
    default Single<List<Book>> loadAllBooksOnce() {
        return loadAllBooksOnce(0);
    }

    @Query("SELECT * FROM Book WHERE isFav = 1")
    Single<List<Book>> loadFavBooksOnce();

    /** Favorites' categories; null is the default category. */
    @Query("SELECT DISTINCT category FROM Book WHERE isFav = 1")
    Single<List<String>> bookCategories();

    /**
     * The Completable returns no row id, so a caller that needs the generated id reads it back
     * with findByBookUrlAndId.
     */
    @Insert
    Completable insertBooks(Book... books);

    @Update
    Completable updateBooks(Book... books);

    /**
     * Emits how many rows were deleted; rows are matched by their primary key.
     */
    @Delete
    Single<Integer> deleteBooks(Book... books);

    @Query("SELECT * FROM BookMark")
    Single<List<BookMark>> loadAllBookMarks();

    /**
     * The position must match exactly, so a bookmark at any other position value is a different
     * bookmark.
     */
    @Query("SELECT * FROM BookMark WHERE bookUrl = :bookUrl AND episodeUrl = :episodeUrl AND position = :position")
    Single<BookMark> findBookMark(String bookUrl, String episodeUrl, long position);

    /**
     * Groups the bookmarks by episode url, then orders them by position within each episode.
     */
    @Query("SELECT * FROM BookMark WHERE bookUrl = :bookUrl ORDER BY episodeUrl, position")
    Single<List<BookMark>> loadBookMarks(String bookUrl);

    @Insert
    Completable insertBookMarks(BookMark... bookMarks);
}
