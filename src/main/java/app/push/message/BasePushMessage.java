/*
 * Holds one push message's fields as final values set once in the constructor. Nothing is parsed
 * or checked here: each argument, including null, the keys map and the two UTC dates, is stored as
 * passed, and the map is kept by reference, so later changes to it show through.
 */
package app.push.message;

import java.util.Date;
import java.util.Map;

/**
 * The fields of a push message as its payload carries them.
 */
public abstract class BasePushMessage extends IncomingMessage {
    public final String requestId;
    public final String hash;
    public final String subject;
    public final Map<String, String> keys;
    public final String custom;
    public final String title;
    public final String alert;
    public final String sound;
    public final IncomingMessage.Media media;
    public final String id;
    public final Date startDateUtc;
    public final Date endDateUtc;
    public final int messageType;
    public final int contentType;
    public final String url;

    /**
     * Arguments map one to one onto the fields in declaration order; swapping two String arguments
     * would compile without notice.
     */
    public BasePushMessage(String requestId, String hash, String subject, Map<String, String> keys,
                           String custom, String title, String alert, String sound, IncomingMessage.Media media,
                           String id, Date startDateUtc, Date endDateUtc, int messageType, int contentType, String url) {
        this.requestId = requestId;
        this.hash = hash;
        this.subject = subject;
        this.keys = keys;
        this.custom = custom;
        this.title = title;
        this.alert = alert;
        this.sound = sound;
        this.media = media;
        this.id = id;
        this.startDateUtc = startDateUtc;
        this.endDateUtc = endDateUtc;
        this.messageType = messageType;
        this.contentType = contentType;
        this.url = url;
    }
}
