/*
 * Wraps the favourite comics list, which starts empty, so getFavComicList returns an empty list
 * rather than null when the data lacks comics.
 */
package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.Comic;

import java.util.ArrayList;
import java.util.List;

public class FavComicResponse extends BaseModel {

    private List<Comic> comics = new ArrayList<Comic>();

    public List<Comic> getFavComicList() {
        return comics;
    }
}
