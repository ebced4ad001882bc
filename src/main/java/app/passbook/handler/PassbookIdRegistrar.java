package app.passbook.handler;

import b.v.f0;

import jp.co.talvozo.android.passbook.activity.AppPassRegisterPrActivity;

/**
 * 通帳ID設定コールバック
 */
public class PassbookIdRegistrar implements c.f.a.c_2.c_3 {
    /** running activity */
    public final AppPassRegisterPrActivity activity;

    /**
     * Constructor
     * @param activity running activity
     */
    public PassbookIdRegistrar(AppPassRegisterPrActivity activity) {
        this.activity = activity;
    }

    /* (非 Javadoc)
     * @see c.f.a.c_2.c_3#a(c.f.a.c_2)
     */
    @Override
    public void a(c.f.a.c_2 analytics) {
        c.f.a.u.c_2 session = analytics.i.l();

        // uniqueId is passed to the session only when f0.t0 is false for it; PASSBOOK_ID below is
        // set every time.
        if(!f0.t0(activity.uniqueId)) {
            session.c(activity.uniqueId);
        }

        session.b("PASSBOOK_ID", activity.appliId);
        // Called last, after both values are set on the session.
        session.a();
    }
}
