// Stand-in for the marketing-cloud push SDK notification options, which cannot be had here.
package c.f.a.s;

/**
 * How push notifications are built: small icon and the two providers.
 */
public final class b_2 {

    /** small icon resource id */
    public final int smallIconResId;
    public final c_2.c_3 launchIntentProvider;
    public final c_2.b_2 channelIdProvider;

    private b_2(final int smallIconResId, final c_2.c_3 launchIntentProvider, final c_2.b_2 channelIdProvider) {
        this.smallIconResId = smallIconResId;
        this.launchIntentProvider = launchIntentProvider;
        this.channelIdProvider = channelIdProvider;
    }

    /**
     * @return options with the given icon and providers
     */
    public static b_2 b(final int smallIconResId, final c_2.c_3 launchIntentProvider, final c_2.b_2 channelIdProvider) {
        return new b_2(smallIconResId, launchIntentProvider, channelIdProvider);
    }
}
