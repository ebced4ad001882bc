// Stand-in for the Play services default indexable metadata, which cannot be had here.
package c.c.a.a.h.f;

/**
 * Metadata values an indexable gets when none are set.
 */
public final class a4 {

    /** the defaults: not offline, score 0, no account */
    public static final a4 zzqf = new a4(false, 0, null);

    /** works offline */
    public final boolean zzqb;
    /** score */
    public final int zzqc;
    /** account */
    public final String zzqd;

    public a4(final boolean worksOffline, final int score, final String account) {
        this.zzqb = worksOffline;
        this.zzqc = score;
        this.zzqd = account;
    }
}
