// Stand-in for the Play services default indexable metadata, which cannot be had here.
package com.google.android.gms.internal.icing;

/**
 * Metadata values an indexable gets when none are set.
 */
public final class IndexableMetadata {

    /** the defaults: not offline, score 0, no account */
    public static final IndexableMetadata DEFAULT = new IndexableMetadata(false, 0, null);

    /** works offline */
    public final boolean worksOffline;
    /** score */
    public final int score;
    /** account */
    public final String account;

    public IndexableMetadata(final boolean worksOffline, final int score, final String account) {
        this.worksOffline = worksOffline;
        this.score = score;
        this.account = account;
    }
}
