// Stand-in for the SDK component framework's app session (the SDK core that starts and ends
// sessions is not part of this app).
package app.mobile.sdk.session;

/**
 * One app session, from start to end.
 */
public class Session {
}
