// Stand-in for Google Play services' sign-in client type (SignInClient, named as the app's merged
// code names it). Play services is a program on the device and is not here.
package c.c.a.a.l.b;

/**
 * The sign-in client.
 */
public interface a_2 extends c.c.a.a.e.n.a_2.f {
}
