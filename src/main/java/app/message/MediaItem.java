package app.message;

public final class MediaItem extends MessageRecord.MessageAttachment {
    public final String url;
    public final String altText;

    /**
     * Equal when both url and altText match, where null equals only null.
     */
    @Override
	public boolean equals(Object o) {
        boolean z = true;
        if (o == this) {
            return true;
        }
        if (o instanceof MessageRecord.MessageAttachment) {
            MessageRecord.MessageAttachment mediaItem = (MessageRecord.MessageAttachment) o;
            if (this.url == null ? ((MediaItem) mediaItem).url != null : !this.url.equals(((MediaItem) mediaItem).url)) {
                return false;
            }
            if (this.altText != null) {
                z = this.altText.equals(((MediaItem) mediaItem).altText);
            } else if (((MediaItem) mediaItem).altText != null) {
                z = false;
            }
            return z;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hashCode;
        // Mixes both fields that equals compares, with a null field counting as 0, so equal items
        // hash alike.
        int hashCode2 = ((this.url == null ? 0 : this.url.hashCode()) ^ 1000003) * 1000003;
        if (this.altText != null) {
            hashCode = this.altText.hashCode();
        } else {
            hashCode = 0;
        }
        return hashCode2 ^ hashCode;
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
