package com.cyvetec.comic.rest.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One module of the discovery page. item_type: 1 banner header, 2 rank list, 3 popular,
 * 4 recommend, 5 image-text, 6 official event, 7 one banner, 8 search, 9 new, 10 topic image,
 * 11 goods. action_type 9 switches to the category in action, 10 opens a topic list.
 */
public class MixFindInfo extends BaseModel {

    private int item_type;
    private String title;
    private boolean more_flag;
    private int action_type;
    private String action;
    private List<Banner> banners = new ArrayList<Banner>();
    private List<MixTopic> topics = new ArrayList<MixTopic>();

    public int getItem_type() {
        return item_type;
    }

    public String getTitle() {
        return title;
    }

    public boolean isMore_flag() {
        return more_flag;
    }

    public int getAction_type() {
        return action_type;
    }

    public String getAction() {
        return action;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public List<MixTopic> getTopics() {
        return topics;
    }
}
