// Stand-in for the Firebase App Indexing user-action log implementation, which cannot be had here.
// It keeps the actions started and ended (nothing is sent anywhere).
package com.google.firebase.appindexing.internal;

import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;

import java.util.ArrayList;
import java.util.List;

/**
 * User-action log: records each start and end.
 */
public final class FirebaseUserActionsImpl extends FirebaseUserActions {

    /** start of an action */
    public static final int START = 1;
    /** end of an action */
    public static final int END = 2;

    private final List<Action> started = new ArrayList<>();
    private final List<Action> ended = new ArrayList<>();

    /**
     * Records the start or the end of an action.
     * @param kind {@link #START} or {@link #END}
     * @param action the action
     * @throws IllegalArgumentException for another kind or a null action
     */
    public synchronized void record(final int kind, final Action action) {
        if (action == null) {
            throw new IllegalArgumentException("action is null");
        }
        if (kind == START) {
            started.add(action);
        } else if (kind == END) {
            ended.add(action);
        } else {
            throw new IllegalArgumentException("unknown action kind " + kind);
        }
    }
}
