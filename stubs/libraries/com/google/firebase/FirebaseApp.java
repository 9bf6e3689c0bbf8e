// Stand-in for com.google.firebase.FirebaseApp: the running app (its Application) that Firebase services belong to.
package com.google.firebase;

public class FirebaseApp {
    private final Object application;

    private FirebaseApp(Object application) {
        this.application = application;
    }

    /** The app of the running process. */
    public static FirebaseApp getInstance() {
        return new FirebaseApp(currentApplication());
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** The Application object this app stands for; null outside a running app. */
    public Object getApplication() {
        return application;
    }
}
