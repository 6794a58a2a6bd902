package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;

/**
 * Unread counts of the timeline polling (filled by DataParser): unread new comics of followed
 * topics, new feeds of followed authors and the newest reply. reply is never null.
 */
public class TimelinePollingResponse extends BaseModel {

    public int unread;
    public int followingUnread;
    public Reply reply = new Reply();

    public class Reply {
        public String message;
        public int unread;

        public String getMessage() {
            return message;
        }

        public int getUnread() {
            return unread;
        }
    }

    public int getFavourite_unread() {
        return unread;
    }

    public int getFollowing_unread() {
        return followingUnread;
    }

    public Reply getReply() {
        return reply;
    }
}
