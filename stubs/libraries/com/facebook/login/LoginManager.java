// Stand-in for com.facebook.login.LoginManager: starts the Facebook login activity and turns its result into an
// AccessToken for the callback registered on a CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Unlike the SDK, which may log in through the Facebook app or a web dialog, this stub
        // always opens FacebookActivity.
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS,
                        new ArrayList<>(permissions == null ? new ArrayList<String>() : permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    /** The stand-in keeps no Facebook session, so there is nothing to end. */
    public void logOut() {
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ERROR);
        String userId = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_USER_ID);
        String token = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_TOKEN);
        if (error != null || (resultCode == Activity.RESULT_OK && (userId == null || token == null))) {
            callback.onError(new FacebookException(error != null ? error : "Login result carries no token"));
        } else if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else {
            // Unlike the SDK, the token is not made the current AccessToken and the result carries
            // no granted permissions.
            callback.onSuccess(new LoginResult(new AccessToken(token)));
        }
        return true;
    }
}
