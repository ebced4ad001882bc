// Stand-in for the marketing-cloud push SDK notification manager's provider interfaces, which cannot
// be had here. The app gives both as empty implementations; nothing calls them.
package c.f.a.s;

/**
 * Holder of the notification provider interfaces.
 */
public final class c_2 {

    private c_2() {
    }

    /** Provides the notification channel id. */
    public interface b_2 {
    }

    /** Provides the intent a notification opens. */
    public interface c_3 {
    }
}
