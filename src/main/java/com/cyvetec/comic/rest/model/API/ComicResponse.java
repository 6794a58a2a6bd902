package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.Comic;

import java.util.ArrayList;
import java.util.List;

/**
 * since is the next page cursor (-1 = end); timestamp is the server time in seconds.
 */
public class ComicResponse extends BaseModel {

    private List<Comic> comics = new ArrayList<Comic>();
    private long since;
    private long timestamp;

    public List<Comic> getComicList() {
        return comics;
    }

    public long getSince() {
        return since;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
