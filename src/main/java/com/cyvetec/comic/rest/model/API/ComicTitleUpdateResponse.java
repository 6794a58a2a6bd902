/*
 * Response model whose info field is mapped from the response data as a list of TopicHistory
 * entries and is read back unchanged through getInfo.
 */
package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.TopicHistory;
import com.cyvetec.comic.rest.model.BaseModel;

import java.util.List;

public class ComicTitleUpdateResponse extends BaseModel {

    private List<TopicHistory> info;

    public List<TopicHistory> getInfo() {
        return info;
    }
}
