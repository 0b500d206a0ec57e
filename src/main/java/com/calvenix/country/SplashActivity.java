/*
 * Decides where the app goes at launch. A stored logged-in session is first checked with the
 * server; on success, local download data is prepared and the login or main screen opens.
 * Otherwise the push flags are read from the launch intent, and the app either waits two seconds
 * and opens home, or logs in again with the saved login type and then opens home. Routing reads
 * and writes the shared static fields of AppState. Error dialogs can offer a retry that runs the
 * server check again.
 */
package com.calvenix.country;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.tasks.LoginTask;
import app.tasks.ServerCheckTask;

import app.interfaces.LoginCallback;
import app.ui.listeners.ServerResponseListener;

import common.app.items.UserInfo;

import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.AppState;
import com.calvenix.utils.DownloadStore;
import com.calvenix.utils.SessionManager;
import com.google.firebase.auth.FirebaseAuth;

public class SplashActivity extends AppCompatActivity {
  /**
   * These three helpers are created in onCreate before any branch runs, and every other method
   * here relies on them being set.
   */
  SessionManager session;
  ApiHelper api;
  DownloadStore localData;

  // show error dialog
  private void showErrorDialog(String title, String message) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashActivity.this,
        R.style.ThemeDialog);
    alertDialogBuilder.setTitle(title);
    alertDialogBuilder.setMessage(message);
    // The dialog cannot be dismissed by back or an outside tap, so the user has to pick a button.
    alertDialogBuilder.setCancelable(false);

    // The retry button depends on an exact title match, so only the no-internet and server-error
    // dialogs get it. The unauthorized-access dialog offers Exit only.
    if (title.equals(getString(R.string.err_internet_not_conn))
        || title.equals(getString(R.string.server_error))) {
      alertDialogBuilder.setNegativeButton(getString(R.string.try_again),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              verifyAuthentication();
            }
          });
    }

    alertDialogBuilder.setPositiveButton(getString(R.string.exit),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            finish();
          }
        });

    alertDialogBuilder.show();
  }

  // log in again with the saved login type
  private void loginWithSocial(final String loginType, final String password) {
    if (api.isNetworkAvailable()) {
      new LoginTask(new LoginCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onEnd(String resultCode, String loginCode,
                                  String resultMsg, String userId, String name, String email, String authId) {
          // Both codes must be "1" before the user is treated as logged in. The email comes from
          // the session rather than the callback. On any other result AppState is left alone and
          // the user still goes home, just not logged in.
          if (resultCode.equals("1") && loginCode.equals("1")) {
            AppState.userInfo = new UserInfo(userId, name, session.getEmail(), "",
                password, loginType);
            AppState.isLogged = true;
          }

          openHomeScreen();
        }
      }, api.getApiRequest("user_login", 0, password,
          "", "", loginType, "", "", "", "", "",
          session.getEmail(), session.getDeviceToken(), "", "", "", "",
          null)).execute();
    } else {
      // Without a network only this toast appears, and no screen is opened from here.
      Toast.makeText(SplashActivity.this, getString(R.string.err_internet_not_conn),
          Toast.LENGTH_SHORT).show();
    }
  }

  // open login screen or home screen according to user's login status
  private void openLoginOrMain() {
    Intent i;
    // The login-required flag is used once. It is cleared before LoginActivity opens, so the next
    // launch takes the else branch.
    if (session.isLoginRequired()) {
      session.setLoginRequired(false);
      i = new Intent(SplashActivity.this, LoginActivity.class);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      i.putExtra("from", "");
    } else {
      // the verified saved sign-in is the signed-in user again
      AppState.userInfo = new UserInfo(session.getId(), session.getName(), session.getEmail(), "",
          session.getPassword(), session.getLoginType());
      AppState.isLogged = true;
      i = new Intent(SplashActivity.this, MainActivity.class);
    }

    startActivity(i);
    finish();
  }

  // open home screen
  private void openHomeScreen() {
    Intent i;

    // Push targets are checked in order: category, then artist, then album, where "0" means unset.
    // For example, pushCatId "0" with pushArtistId "12" opens the artist list for id 12. Without a
    // push target, MainActivity opens.
    if (AppState.isFromPush
        && !AppState.pushCatId.equals("0")) {
      i = new Intent(SplashActivity.this,
          SongByCatActivity.class);
      i.putExtra("isPush", true);
      i.putExtra("type",
          getString(R.string.categories));
      i.putExtra("id", AppState.pushCatId);
      i.putExtra("name", AppState.pushCatName);
    } else if (AppState.isFromPush
        && !AppState.pushArtistId.equals("0")) {
      i = new Intent(SplashActivity.this,
          SongByCatActivity.class);
      i.putExtra("isPush", true);
      i.putExtra("type", getString(R.string.artist));
      i.putExtra("id", AppState.pushArtistId);
      i.putExtra("name", AppState.pushArtistName);
    } else if (AppState.isFromPush
        && !AppState.pushAlbumId.equals("0")) {
      i = new Intent(SplashActivity.this,
          SongByCatActivity.class);
      i.putExtra("isPush", true);
      i.putExtra("type", getString(R.string.albums));
      i.putExtra("id", AppState.pushAlbumId);
      i.putExtra("name", AppState.pushAlbumName);
    } else {
      i = new Intent(SplashActivity.this, MainActivity.class);
    }

    // CLEAR_TOP applies to every target chosen above, and finish() then removes the splash from
    // the back stack.
    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    startActivity(i);
    finish();
  }

  void hideSystemUi() {
    this.getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_FULLSCREEN);
  }

  public void verifyAuthentication() {
    if (api.isNetworkAvailable()) {
      new ServerCheckTask(this, new ServerResponseListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResponse(String responseCode,
                               String errorType, String errorMessage) {
          // A responseCode of "1" only means the server answered. An errorType of "-2" passes the
          // expiry message to ApiHelper, "-1" shows an exit-only dialog, and any other value
          // counts as success.
          if (responseCode.equals("1")) {
            // all fine, user can continue
            if (!errorType.equals("-1")
                && !errorType.equals("-2")) {
              // Local download data is prepared before the next screen opens.
              localData.prepare();
              openLoginOrMain();
            } else {
              if (errorType.equals("-2")) {
                api.handleSessionExpired(errorMessage);
              } else {
                showErrorDialog(
                    getString(R.string.error_unauth_access),
                    errorMessage);
              }
            }
          } else {
            // Any code other than "1" shows the server-error dialog, whose Try again button calls
            // this method again.
            showErrorDialog(getString(R.string.server_error), getString(R.string.err_server));
          }
        }
      }).execute();
    } else {
      showErrorDialog(getString(R.string.err_internet_not_conn),
          getString(R.string.error_connect_net_tryagain));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_splash);
    hideSystemUi();

    // These are created before the branch below, because verifyAuthentication and loginWithSocial
    // both use them right away.
    api = new ApiHelper(this);
    session = new SessionManager(this);
    localData = new DownloadStore(this);

    // logged-in users are verified with the server first
    if (session.isLoggedIn()) {
      verifyAuthentication();
    } else {
      try {
        // getExtras() returns null when the intent has no extras. The exception is caught, and the
        // flag defaults to false.
        AppState.isFromPush = getIntent().getExtras()
            .getBoolean("ispushnoti", false);
      } catch (Exception e) {
        AppState.isFromPush = false;
      }
      try {
        AppState.isFromNotification = getIntent().getExtras()
            .getBoolean("isnoti", false);
      } catch (Exception e) {
        AppState.isFromNotification = false;
      }

      if (!session.hasSocialLogin()) {
        // Only the path with no saved social login waits 2000 ms. The social paths navigate as
        // soon as login finishes.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            openHomeScreen();
          }
        }, 2000);
      } else {
        if (session.getLoginType()
            .equals("facebook")) {
          // The saved access token is sent as the password. With no current Facebook token, the
          // pending flag is cleared and home opens without a login.
          if (com.facebook.AccessToken.getCurrentAccessToken() != null) {
            loginWithSocial(
                "facebook",
                session.getAccessToken());
          } else {
            session.setLoginPending(false);
            openHomeScreen();
          }
        } else if (session.getLoginType().equals(
            "google")) {
          // The same pattern applies to Google, gated on a Firebase current user.
          if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            loginWithSocial("google",
                session.getAccessToken());
          } else {
            session.setLoginPending(false);
            openHomeScreen();
          }
        } else {
          // Any other saved login type is retried as "normal" with an empty password, which is
          // also stored in the new UserInfo.
          loginWithSocial("normal", "");
        }
      }
    }
  }
}
