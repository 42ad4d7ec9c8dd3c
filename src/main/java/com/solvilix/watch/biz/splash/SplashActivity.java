/*
 * Start-up gate that takes the user through agreement, permissions, login and book setup before
 * the main screen opens. onCreate gathers the permissions the app's manifest requests and calls
 * checkStartup. Each step either continues directly or starts another activity, and the matching
 * onActivityResult branch resumes the chain. The order is permission preview, runtime permission
 * request, user check, login if unauthorized, then the current-book lookup. When there is no book,
 * grade and daily settings follow, and goToMain opens the main screen and finishes this activity.
 */
package com.solvilix.watch.biz.splash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.solvilix.watch.R;
import com.solvilix.watch.api.book.BookRepository;
import com.solvilix.watch.api.book.model.UserBook;
import com.solvilix.watch.base.BaseActivity;
import com.solvilix.watch.biz.account.AccountManager;
import com.solvilix.watch.biz.account.User;
import com.solvilix.watch.biz.account.UserInfoStore;
import com.solvilix.watch.biz.main.MainActivity;
import com.solvilix.watch.biz.preferences.WatchPreferences;
import com.solvilix.watch.biz.settings.learning.daily.DailySettingsActivity;
import com.solvilix.watch.biz.settings.learning.grade.GradeSettingsActivity;
import com.solvilix.watch.biz.splash.dialog.PermissionsDeniedDialog;
import com.solvilix.watch.cview.swipeback.SwipeBackHelper;
import com.solvilix.watch.cview.swipeback.OnHandleFailureListener;
import com.solvilix.watch.http.ResponseSubscriber;
import com.solvilix.watch.http.cookiestore.PersistentCookieStore;
import com.solvilix.watch.http.exception.RespException;
import com.solvilix.watch.http.rx.ErrorResumeFunc;
import com.solvilix.watch.image.ImageLoader;
import com.solvilix.watch.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashActivity extends BaseActivity {

    private SwipeBackHelper loadingController;

    private UserBook userBook;

    /**
     * Every permission the package requests, filled in onCreate. The list is empty if none are
     * declared or the package lookup fails.
     */
    private List<String> permissions;

    public static Intent newIntent(Context context) {
        return new Intent(context, SplashActivity.class);
    }

    /**
     * Retry action used once dispatch has started, so a failed book lookup retries that lookup
     * rather than the user check set in onCreate.
     */
    private OnHandleFailureListener retryListener = new OnHandleFailureListener() {
        @Override
        public void onRetry() {
            dispatch();
        }
    };

    /**
     * Handles the result of the permission preview screen (request 4660). Any result other than
     * RESULT_OK ends start-up. Otherwise the agreement is recorded, and missing runtime
     * permissions are requested with code 1, which onRequestPermissionsResult answers.
     */
    private void onPermissionResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }

        WatchPreferences.getInstance(this).setAgreementAccepted(true);

        if (hasAllPermissions()) {
            checkUserStatus();
            return;
        }
        String[] params = new String[permissions.size()];
        ActivityCompat.requestPermissions(this, permissions.toArray(params), 1);
    }


    private void goToMain(UserBook book) {
        final Intent intent = MainActivity.createIntent(this, book);
        startActivity(intent);
        finish(); // no way back
    }

    /**
     * Handles the result of the daily settings screen (4626). Cancelling still opens the main
     * screen with the userBook saved in onGradeResult, while success uses the book that screen
     * returns.
     */
    private void onDailySettingsResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            goToMain(userBook); // ignore update result
            return;
        }

        final UserBook book = DailySettingsActivity.getBookFromIntent(data);

        assert (book != null) : "invalid response from daily";

        goToMain(book);
    }

    /**
     * After a successful login, the user detail check is skipped and dispatch goes straight to the
     * book lookup.
     */
    private void onLoginResult(int resultCode) {
        if (resultCode != RESULT_OK) {
            // user didn't finish login procedure, exit
            finish();
            return;
        }

        dispatch();
    }

    private void onGradeResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            logMessage("select grade failed");
            finish();
            return;
        }

        // Kept in the field so onDailySettingsResult can fall back to it if daily settings are
        // cancelled.
        userBook = GradeSettingsActivity.getBookFromIntent(data);
        assert (userBook != null) : "invalid response intent from grade";

        // show daily settings after select grade
        final Intent intent = DailySettingsActivity.newIntent(this, userBook);
        startActivityForResult(intent, 4626);
    }

    private static void logMessage(String message) {
        AppLogger.log("BayWatchInit", message);
    }

    /**
     * The preview is skipped only when the agreement is stored and every permission is granted. A
     * user who accepted earlier but later revoked one permission sees the preview again.
     */
    private void checkStartup() {

        WatchPreferences pref = WatchPreferences.getInstance(this);
        boolean agreementAccepted = pref.isAgreementAccepted();

        if (hasAllPermissions() && agreementAccepted) {
            checkUserStatus();
            return;
        }
        requestPermissionPreview();
    }


    private void requestPermissionPreview() {
        String act = String.format("%s.intent.action.PERMISSION_PREVIEW", getPackageName());
        startActivityForResult(new Intent(act), 4660);
    }

    /**
     * Returns true for an empty list, so an app that requests no permissions goes straight to the
     * user check.
     */
    private boolean hasAllPermissions() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // check user status from backend
    private void checkUserStatus() {

        logMessage("checkUserStatus");

        // Fetches the user detail. Success saves it and moves on to dispatch. An unauthorized
        // reply clears the stored user and cookies and starts login. Any other error shows the
        // failure view, whose retry from onCreate repeats this check.
        addSubscription(AccountManager.createApi(this)
                .getUserDetail()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<User>() {
                    @Override
                    public void onSuccess(User user) {
                        logMessage("auth success");

                        // The response may arrive after the activity has started finishing, in
                        // which case nothing is saved or started.
                        if (isFinishing() || isDestroyed()) return;
                        UserInfoStore.saveUser(getApplicationContext(), user);

                        dispatch();
                    }

                    @Override
                    public void onRespError(RespException e) {

                        logMessage("auth network error");

                        if (isFinishing() || isDestroyed()) return;

                        showToast("网络错误，请重试");

                        loadingController.showFailure();
                    }

                    @Override
                    public void onUnauthorized(RespException e) {

                        logMessage("auth failed");

                        if (isFinishing() || isDestroyed()) return;

                        UserInfoStore.clearUser(SplashActivity.this);
                        PersistentCookieStore.getInstance(SplashActivity.this).removeAll();

                        startLogin();
                    }
                }));
    }

    private void dispatch() {

        logMessage("dispatch");

        // Swaps the retry action so that the failure view shown by this step repeats dispatch.
        loadingController.setFailureListener(retryListener);

        addSubscription(fetchUserBook()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<UserBook>() {
                    @Override
                    public void onSuccess(UserBook book) {
                        // A null book means the user has no current book yet, which routes to the
                        // grade picker.
                        if (book == null) {
                            logMessage("select grade");
                            selectGrade();
                            return;
                        }
                        logMessage("go to main");
                        goToMain(book);
                    }

                    @Override
                    public void onRespError(RespException e) {
                        loadingController.showFailure();
                    }
                }));
    }

    private void selectGrade() {
        final Intent intent = GradeSettingsActivity.newIntent(this);
        // 1262 + 55 is 1317, the value onActivityResult compares for the grade result, so the two
        // must stay equal.
        startActivityForResult(intent, 1262 + 55);
    }

    private Observable<UserBook> fetchUserBook() {
        return BookRepository.createApi(this)
                .getCurrentUserBook()
                .onErrorResumeNext(new ErrorResumeFunc());
    }

    private void finishActivity() {
        finish();
    }

    private void startLogin() {
        final Intent intent = new Intent(String.format("%s.intent.action.LOGIN", getPackageName()));
        // 1255 + 58 is 1313, which the first branch of onActivityResult matches.
        startActivityForResult(intent, 1255 + 58);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes each request code back to its step. 35 * 8 is 280, the code of the
        // permissions-denied dialog, whose result of any kind just closes the splash screen.
        if (requestCode == 1255 + 58) {
            logMessage("login response");
            onLoginResult(resultCode);
        } else if (requestCode == 1317) {
            logMessage("set book response");
            onGradeResult(resultCode, data);
        } else if (requestCode == 4626) {
            onDailySettingsResult(resultCode, data);
        } else if (requestCode == 35 * 8) {
            finishActivity();
        } else if (requestCode == 4660) {
            onPermissionResult(resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        permissions = new ArrayList<>();

        final PackageManager pm = getPackageManager();
        try {

            final PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);

            final String[] declaredPermissions = pi.requestedPermissions;

            // The null check in the loop condition covers a package that requests no permissions.
            for (int i = 0; declaredPermissions != null && i < declaredPermissions.length; i++) {

                permissions.add(declaredPermissions[i]);

                logMessage("add permission: " + declaredPermissions[i]);

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        loadingController = SwipeBackHelper.wrapActivity(this);
        loadingController.setFailureListener(new OnHandleFailureListener() {
            @Override
            public void onRetry() {
                checkUserStatus();
            }
        });

        ImageView backdrop = findViewById(R.id.splash_backdrop);

        new ImageLoader(this).loadResource(R.drawable.splash_image).into(backdrop);

        checkStartup();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the runtime request made in onPermissionResult. If any permission is still
        // missing, the denied dialog opens with code 280, and its result finishes this activity.
        switch (requestCode) {
            case 1:
                if (hasAllPermissions()) {
                    logMessage("all granted");
                    checkUserStatus();
                } else {
                    startActivityForResult(PermissionsDeniedDialog.createIntent(this), 35 * 8);
                }
        }
    }

}
