/*
 * Holds fixed int constants, one per name, with no methods or state; every field is public, static
 * and final. Each field except one is a compile-time constant that the compiler copies into any
 * class that reads it, so changing its value means recompiling those readers too.
 */
package app.ui;

public final class ResourceIds {
    /**
     * These values rise by one from here through common_signin_button_text_long, but the later
     * fields break that run. Code must not derive one identifier from another by offset.
     */
    public static final int common_google_play_services_enable_button = 2131689812;
    public static final int common_google_play_services_enable_text = 2131689813;
    public static final int common_google_play_services_enable_title = 2131689814;
    public static final int common_google_play_services_install_button = 2131689815;
    public static final int common_google_play_services_install_text = 2131689816;
    public static final int common_google_play_services_install_title = 2131689817;
    public static final int common_google_play_services_notification_channel_name = 2131689818;
    public static final int common_google_play_services_notification_ticker = 2131689819;
    public static final int common_google_play_services_unknown_issue = 2131689820;
    public static final int common_google_play_services_unsupported_text = 2131689821;
    public static final int common_google_play_services_update_button = 2131689822;
    public static final int common_google_play_services_update_text = 2131689823;
    public static final int common_google_play_services_update_title = 2131689824;
    public static final int common_google_play_services_updating_text = 2131689825;
    public static final int common_google_play_services_wear_update_text = 2131689826;
    public static final int common_open_on_phone = 2131689827;
    public static final int common_signin_button_text = 2131689828;
    public static final int common_signin_button_text_long = 2131689829;
    public static final int fcm_fallback_notification_channel_label = 2131689840;
    /**
     * This field has no initializer, so it is not a constant expression. Readers load it at
     * runtime rather than inlining it.
     */
    public static final int mcsdk_default_notification_channel_name;
    public static final int status_bar_notification_info_overflow = 2131689901;

    static {
        // The static block runs once, when the class initializes, before any read of the field can
        // complete.
        mcsdk_default_notification_channel_name = 2131689854;
    }
}
