package com.cyvetec.library.tracker.entity;

/**
 * Envelope of one server-side track record: who (distinct_id, original_id), when (epoch ms), what
 * (type "track", event) and the event's own model as properties. Serialized through toJSON.
 */
public class EventModel extends BaseModel {
    public String distinct_id;
    public String original_id;
    public long time;
    public String type;
    public EventType event;
    public String project;
    public BaseModel properties;

    public EventModel(EventType type) {
        super(type);
    }

    public static EventModel newInstance() {
        return new EventModel(EventType.Event);
    }
}
