package com.cyvetec.comic.rest.model;

/**
 * A reply to the user's comment (messages screen). target_type 0 = on a comic, 1 = on a feed;
 * target_comic then describes that comic (id is the feed id for a feed). created_at is in seconds.
 */
public class CommentReply extends BaseModel {

    private long id;
    private String content;
    private long created_at;
    private User user = new User();
    private int comment_type;
    private int target_type;
    /** The replied-to thread; null means the reply opens ReplyActivity. */
    private String context;
    private TargetComic target_comic = new TargetComic();
    private TargetComment target_comment;

    public static class TargetComic {
        public long id;
        public String title;
        public String topic_title;
        public String cover_image_url;
        public String author_avatar_url;
    }

    public static class TargetComment {
        public String content;
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getCreated_at() {
        return created_at;
    }

    public User getUser() {
        return user;
    }

    public int getComment_type() {
        return comment_type;
    }

    public int getTarget_type() {
        return target_type;
    }

    public String getContext() {
        return context;
    }

    public TargetComic getTarget_comic() {
        return target_comic;
    }

    public TargetComment getTarget_comment() {
        return target_comment;
    }
}
