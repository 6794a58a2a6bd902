package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.SearchCategory;
import com.cyvetec.comic.rest.model.Topic;

import java.util.List;

/**
 * The category tabs and one page of topics of the asked category; since -1 ends paging.
 */
public class SearchCategoryResponse extends BaseModel {

    private List<SearchCategory> categories;
    private List<Topic> topics;
    private int since;

    public List<SearchCategory> getSearchCategory() {
        return categories;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public int getSince() {
        return since;
    }
}
