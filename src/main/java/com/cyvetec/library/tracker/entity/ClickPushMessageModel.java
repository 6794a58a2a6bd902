/*
 * Event record for opening a push message, holding author, topic and comic identifiers and names,
 * plus the page the message leads to. Validity is inherited.
 */
package com.cyvetec.library.tracker.entity;

public class ClickPushMessageModel extends BaseModel {

    public long AuthorID;
    public String Category;
    public String TopicName;
    public String ComicName;
    public String TargetPage; //#枚举值：HomePage，MyMessagePage，TopicPage，ComicPage
    public String NickName;
    public long TopicID;
    public long ComicID;

    public ClickPushMessageModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }

    /**
     * Turns a message type code into a TargetPage value: 6 gives HomePage, 7 gives MyMessagePage,
     * 2 gives TopicPage and 3 gives ComicPage. Any other code, such as 5, falls through every case
     * and returns the empty string, never null.
     */
    public static String getTargetPage(int msgType) {
        String s = "";
        switch (msgType) {
            case 6:
                s = "HomePage";
                break;
            case 7:
                s = "MyMessagePage";
                break;
            case 2:
                s = "TopicPage";
                break;
            case 3:
                s = "ComicPage";
                break;
        }
        return s;
    }
}
