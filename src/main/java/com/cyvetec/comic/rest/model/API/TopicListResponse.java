/*
 * Wraps a list of Topic objects; with no default value, topics is null when the data omits it.
 */
package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.Topic;

import java.util.List;

public class TopicListResponse extends BaseModel {

    private List<Topic> topics;

    public List<Topic> getTopics() {
        return topics;
    }
}
