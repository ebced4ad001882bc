/*
 * Immutable attachment value holding a URL and alternative text, with value-based equality,
 * hashing and a readable string form; two items are equal when both fields match, nulls included.
 */
package app.message;

public final class MediaItem extends MessageRecord.MessageAttachment {
    public final String url;
    public final String altText;

    @Override
	public boolean equals(Object o) {
        boolean equal = true;
        if (o == this) {
            return true;
        }
        if (o instanceof MessageRecord.MessageAttachment) {
            MessageRecord.MessageAttachment mediaItem = (MessageRecord.MessageAttachment) o;
            // A null field equals only null; for example, two items with null URLs and the same
            // alt text are equal.
            if (this.url == null ? ((MediaItem) mediaItem).url != null : !this.url.equals(((MediaItem) mediaItem).url)) {
                return false;
            }
            if (this.altText != null) {
                equal = this.altText.equals(((MediaItem) mediaItem).altText);
            } else if (((MediaItem) mediaItem).altText != null) {
                equal = false;
            }
            return equal;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int altTextHash;
        // A null URL still contributes (0 ^ 1000003) * 1000003, which is then XORed with the alt
        // text hash.
        int urlHash = ((this.url == null ? 0 : this.url.hashCode()) ^ 1000003) * 1000003;
        if (this.altText != null) {
            altTextHash = this.altText.hashCode();
        } else {
            altTextHash = 0;
        }
        return urlHash ^ altTextHash;
    }

    @Override
	public String toString() {
        return "Media{url=" + this.url + ", altText=" + this.altText + "}";
    }

    public MediaItem(String url, String altText) {
        this.url = url;
        this.altText = altText;
    }
}
