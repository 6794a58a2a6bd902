/*
 * Maps one author between its fields and a row of the author table through the app's content
 * resolver. toContentValues and fromCursor convert in each direction, while insertOrUpdate and
 * deleteAll write on the calling thread. queryById reads through queryFirst, which the comic model
 * also uses to fetch one row by id; it leaves the cursor open for the caller to close.
 */
package com.cyvetec.comic.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.db.DBConstants;

/**
 * 作者表 author, keyed by author_id.
 */
public class AuthorModel {
    private long id;
    private String avatarUrl;
    private String nickname;
    private String intro;
    private String grade;
    private String uIntro;
    private boolean following;
    private int followerCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getUIntro() {
        return uIntro;
    }

    public void setUIntro(String uIntro) {
        this.uIntro = uIntro;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    /**
     * Column names here must match the author table. following is stored as 1 or 0 so that
     * fromCursor can read it back with == 1.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("author_id", id);
        values.put("avatar_url", avatarUrl);
        values.put("nickname", nickname);
        values.put("intro", intro);
        values.put("grade", grade);
        values.put("u_intro", uIntro);
        values.put("following", following ? 1 : 0);
        values.put("follower_count", followerCount);
        return values;
    }

    /**
     * Reads the current row in the order of DBConstants.Author.projection.
     */
    public static AuthorModel fromCursor(Cursor cursor) {
        AuthorModel model = new AuthorModel();
        model.id = cursor.getLong(0);
        model.avatarUrl = cursor.getString(1);
        model.nickname = cursor.getString(2);
        model.intro = cursor.getString(3);
        model.grade = cursor.getString(6);
        model.uIntro = cursor.getString(7);
        // Any stored value other than 1, such as 0, reads back as not following.
        model.following = cursor.getInt(8) == 1;
        model.followerCount = cursor.getInt(9);
        return model;
    }

    /**
     * Inserts or updates the row of this author; ids of 0 or less are not stored.
     */
    public static void insertOrUpdate(AuthorModel model) {
        // A null model is skipped as well. The update runs on the calling thread, not on
        // DatabaseExecutor.
        if (model != null && model.id > 0) {
            KKMHApp.getInstance().getContentResolver().update(DBConstants.Author.uri, model.toContentValues(), null, null);
        }
    }

    public static AuthorModel queryById(long authorId) {
        Cursor cursor = queryFirst(DBConstants.Author.uri, DBConstants.Author.projection, "author_id", authorId);
        if (cursor == null) {
            return null;
        }
        // fromCursor reads the row that queryFirst already moved to, and finally closes the cursor
        // even if a read throws.
        try {
            return fromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * The row of uri where column = id, moved to, or null when there is none; the caller closes
     * it. Shared by the queryById of the models in this package.
     */
    static Cursor queryFirst(Uri uri, String[] projection, String column, long id) {
        // The id is passed as a bound argument: for id 42 the selection is "author_id = ? " with
        // the argument ["42"].
        Cursor cursor = KKMHApp.getInstance().getContentResolver().query(uri, projection,
                column + " = ? ", new String[]{String.valueOf(id)}, null);
        // An empty result is closed here so callers only have to check for null. A null cursor
        // from the resolver is returned as it is.
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    public static void deleteAll() {
        // With no selection, every row of the author table is removed.
        KKMHApp.getInstance().getContentResolver().delete(DBConstants.Author.uri, null, null);
    }
}
