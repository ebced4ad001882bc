/*
 * Keeps one shared UserEnvEntity, created lazily on first request, that the sensor collectors fill
 * in; clear() discards it so the next request builds an empty one.
 */
package jp.lorsabex.fraud.sdk;

/**
 * Holds the one UserEnvEntity that every collector writes into.
 */
public class UserEnvEntityManager {
    /**
     * Null before the first get and after clear(), so code that reads this field directly instead
     * of calling the getter can see that null.
     */
    public static UserEnvEntity _userEnvEntity;

    public static synchronized UserEnvEntity getUserEnvEntityInstance() {
        if (_userEnvEntity == null) {
            _userEnvEntity = new UserEnvEntity();
        }
        return _userEnvEntity;
    }

    /**
     * Drops the stored profile; the next getUserEnvEntityInstance() starts an empty one.
     */
    public static synchronized void clear() {
        _userEnvEntity = null;
    }
}
