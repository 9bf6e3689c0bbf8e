// Stand-in for the token response that Firebase Auth's sign-in calls hand to their callbacks (an internal class of
// the Firebase Auth SDK, kept under its short name by the app's sign-in callbacks): the ID token a sign-in gave.
package c.e.a.c.j.h;

public final class ep {
    private final String idToken;

    public ep(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
