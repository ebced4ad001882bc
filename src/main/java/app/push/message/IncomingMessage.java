/*
 * Base type of received push messages, carrying the memberless MediaCodec class and Media, whose
 * create factory builds a UrlMedia from a url and alternate text.
 */
package app.push.message;

/**
 * A message received by push; PushMessage is the concrete form.
 */
public abstract class IncomingMessage {

    /**
     * Shared instance kept by PushMessage; holds no state.
     */
    public static final class MediaCodec {
    }

    /**
     * Media attached to a message.
     */
    public abstract static class Media {

        /**
         * Returns the media at the given url with its alternate text.
         */
        public static Media create(String url, String altText) {
            return new UrlMedia(url, altText);
        }
    }
}
