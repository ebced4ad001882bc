// Stand-in for Google Play services' API client implementation (named as the app's merged code
// names it). Play services is a program on the device and is not here.
package c.c.a.a.e.n.l;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import c.c.a.a.e.n.e_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

/**
 * The API client. Connecting asks the availability check as the device would: with status 0 it
 * connects and calls every connection callback; otherwise it fails and calls every failure
 * listener with that code and its name. Either outcome arrives on the client's looper.
 */
public final class k0 extends e_2 {

    private final Lock lock;
    private final c.c.a.a.e.e_2 availability;
    private final List<e_2.a_2> connectionCallbacks;
    private final List<e_2.b_2> failedListeners;
    private final Map<Object, c.c.a.a.e.n.a_2.f> clients;
    public final int signInMode;
    private final Handler handler;

    private boolean connected;
    private boolean connecting;

    public k0(Context context, Lock lock, Looper looper, c.c.a.a.e.p.c_2 settings,
              c.c.a.a.e.e_2 availability, c.c.a.a.e.n.a_2.a_3<?, ?> signInClientBuilder, Map<Object, Boolean> apiOptionalFlags,
              List<e_2.a_2> connectionCallbacks, List<e_2.b_2> failedListeners, Map<Object, c.c.a.a.e.n.a_2.f> clients,
              int clientId, int signInMode, ArrayList<a2> clientCallbacks) {
        super(context, looper);
        this.lock = lock;
        this.availability = availability;
        this.connectionCallbacks = new ArrayList<>(connectionCallbacks);
        this.failedListeners = new ArrayList<>(failedListeners);
        this.clients = clients;
        this.signInMode = signInMode;
        this.handler = new Handler(looper);
    }

    /**
     * Sign-in mode for these clients: 1 when one of them requires sign-in, else 3 (none).
     */
    public static int j(Collection<?> clients, boolean optionalSignIn) {
        for (Object client : clients) {
            if (((c.c.a.a.e.n.a_2.f) client).l()) {
                return 1;
            }
        }
        return 3;
    }

    @Override
    public void d() {
        lock.lock();
        try {
            if (connected || connecting) {
                return;
            }
            connecting = true;
        } finally {
            lock.unlock();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishConnect();
            }
        });
    }

    private void finishConnect() {
        int code = availability.c(context, c.c.a.a.e.f.a);
        lock.lock();
        try {
            connecting = false;
            connected = code == 0;
        } finally {
            lock.unlock();
        }
        if (code == 0) {
            for (e_2.a_2 callback : connectionCallbacks) {
                callback.e(null);
            }
        } else {
            c.c.a.a.e.b_2 result = new c.c.a.a.e.b_2(code, c.c.a.a.e.j.c(code));
            for (e_2.b_2 listener : failedListeners) {
                listener.d(result);
            }
        }
    }

    @Override
    public boolean f() {
        lock.lock();
        try {
            return connected;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean g() {
        lock.lock();
        try {
            return connecting;
        } finally {
            lock.unlock();
        }
    }
}
