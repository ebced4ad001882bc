/*
 * An immutable Media that holds a url and alternate text, with equality and hashing based on both
 * fields, where null values are allowed.
 */
package app.push.message;

public final class UrlMedia extends IncomingMessage.Media {

    /**
     * The url of the media.
     */
    public final String url;

    /**
     * Alternate text of the media.
     */
    public final String altText;

    public UrlMedia(String url, String altText) {
        this.url = url;
        this.altText = altText;
    }

    @Override
    public String toString() {
        return "Media{" + "url=" + url + ", altText=" + altText + "}";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof IncomingMessage.Media) {
            UrlMedia that = (UrlMedia) obj;
            // Two instances are equal when both fields match, with null matching only null.
            return ((this.url == null) ? (that.url == null) : this.url.equals(that.url))
                    && ((this.altText == null) ? (that.altText == null) : this.altText.equals(that.altText));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash mixes the fields by xor and multiplication with 1000003, and a null field adds
        // 0, so objects equal under equals get the same hash.
        int hash = 1000003;
        hash ^= (this.url == null) ? 0 : this.url.hashCode();
        hash *= 1000003;
        hash ^= (this.altText == null) ? 0 : this.altText.hashCode();
        return hash;
    }
}
