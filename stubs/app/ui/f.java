// Stand-in for the marketing-cloud push SDK initialization result (concrete form), which cannot be
// had here.
package app.ui;

/**
 * Outcome of AnalyticsSender.init with its status.
 */
public final class f extends a_2 {

    /** status */
    public final a_2.a_3 a;

    public f(final a_2.a_3 status) {
        this.a = status;
    }
}
