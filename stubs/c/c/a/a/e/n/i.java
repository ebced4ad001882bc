// Stand-in for Google Play services' Result (named as the app's merged code names it). Play
// services is a program on the device and is not here.
package c.c.a.a.e.n;

/**
 * The result of a call to Play services.
 */
public interface i {
}
