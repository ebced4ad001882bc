// Stand-in for the marketing-cloud push SDK initialization result, which cannot be had here.
package app.ui;

/**
 * Outcome of AnalyticsSender.init.
 */
public abstract class a_2 {

    /**
     * Status of an initialization.
     */
    public enum a_3 {
        SUCCESS,
        FAILED
    }
}
