package app.auth.session;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * An emailed action link: its "mode" names the action and its "oobCode" carries the one-time
 * code. A link wrapped in the "link" parameter of another link (a dynamic link) is read from
 * inside.
 */
public final class ActionLink {

    /**
     * The type of a sign-in link (mode "signIn").
     */
    public static final int TYPE_EMAIL_SIGN_IN = 4;

    /**
     * The type of a link whose mode is any other action.
     */
    public static final int TYPE_OTHER = 0;

    private final String mode;
    private final String code;

    private ActionLink(String mode, String code) {
        this.mode = mode;
        this.code = code;
    }

    /**
     * Returns the action link, or null when the text holds no mode and code.
     */
    @Nullable
    public static ActionLink parse(@Nullable String link) {
        if (link == null || link.isEmpty()) {
            return null;
        }
        Uri uri = Uri.parse(link);
        if (uri.isOpaque()) {
            return null;
        }
        ActionLink inner = parse(uri.getQueryParameter("link"));
        if (inner != null) {
            return inner;
        }
        String mode = uri.getQueryParameter("mode");
        String code = uri.getQueryParameter("oobCode");
        if (mode == null || mode.isEmpty() || code == null || code.isEmpty()) {
            return null;
        }
        return new ActionLink(mode, code);
    }

    public int getType() {
        return "signIn".equals(mode) ? TYPE_EMAIL_SIGN_IN : TYPE_OTHER;
    }

    public String getCode() {
        return code;
    }
}
