package com.bridania.master.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.settings.SettingsFragment;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

/**
 * Headless fragment that runs the Facebook login for the screen that holds it: getInstance adds
 * it once to a fragment manager, login starts the SDK's login and the result comes back through
 * onActivityResult. A finished login also signs the user in to Citizen with the Facebook token.
 */
public class FacebookFragment extends Fragment {

    public static final String TAG = "FacebookFragment";

    /** The profile, the e-mail (developer gate in Settings) and the friends (schedule sharing). */
    private static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "email", "user_friends");

    public interface FacebookCallbackListener {
        void onFinished();

        void onError();

        void onCanceled();
    }

    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    private FacebookCallbackListener listener;

    public static FacebookFragment getInstance(FragmentManager fragmentManager) {
        FacebookFragment fragment = (FacebookFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new FacebookFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            try {
                fragmentManager.executePendingTransactions();
            } catch (IllegalStateException e) {
                // called while the manager runs its own transactions: the add runs right after
            }
        }
        return fragment;
    }

    public FacebookFragment() {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                onLoggedIn(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                FacebookCallbackListener l = takeListener();
                if (l != null) {
                    l.onCanceled();
                }
            }

            @Override
            public void onError(FacebookException error) {
                FacebookCallbackListener l = takeListener();
                if (l != null) {
                    l.onError();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void login() {
        loginWithCallback(null);
    }

    public void loginWithCallback(FacebookCallbackListener callbackListener) {
        listener = callbackListener;
        LoginManager.getInstance().logInWithReadPermissions(this, READ_PERMISSIONS);
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private FacebookCallbackListener takeListener() {
        FacebookCallbackListener l = listener;
        listener = null;
        return l;
    }

    private void onLoggedIn(AccessToken accessToken) {
        Profile profile = Profile.getCurrentProfile();
        if (profile == null) {
            profile = new Profile(accessToken.getUserId(), null, null, null, null, null);
        }
        SettingsFragment.makeEmailGraphRequest(profile);

        final FacebookCallbackListener l = takeListener();
        CitizenManager.loginWithFacebook(accessToken.getToken(), new CitizenManager.OnCompleteListener() {
            @Override
            public void onComplete() {
                if (l != null) {
                    l.onFinished();
                }
            }

            @Override
            public void onError() {
                // the Facebook login itself succeeded; Citizen keeps its anonymous user
                if (l != null) {
                    l.onFinished();
                }
            }
        });
    }
}
