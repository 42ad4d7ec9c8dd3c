package com.solvilix.watch;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.watch.biz.checkin.CheckinActivity;
import com.solvilix.watch.biz.main.MainActivity;
import com.solvilix.watch.biz.review.ReviewActivity;
import com.solvilix.watch.biz.settings.learning.daily.DailySettingsActivity;
import com.solvilix.watch.biz.settings.learning.grade.GradeSettingsActivity;
import com.solvilix.watch.biz.settings.learning.grade.book.BookSettingsActivity;
import com.solvilix.watch.cview.np.NumberPicker;
import com.solvilix.watch.cview.vp.ViewPager;
import com.solvilix.watch.genius.splash.dialog.PermissionPreviewActivity;
import com.solvilix.watch.http.ApiClient;
import com.solvilix.watch.track.TrackService;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import apistandin.ApiStandIn;
import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens under Robolectric as Android would, for the tests and the start: the API
 * stand-in on loopback, TrackService bound, each activity the app starts opened on a stack, and
 * each result handed back to its caller when the screen finishes.
 */
public class AppHost {
    private static final long STEP_MS = 20;
    private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_REQUEST_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    private static class Screen {
        ActivityController<? extends Activity> controller;
        Screen caller;
        int requestCode;
        boolean resumed;
    }

    public final ApiStandIn server;
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<>();
    private final List<String> opened = new ArrayList<>();
    private final List<Activity> openedScreens = new ArrayList<>();
    /** While set, the app's HTTP goes through a closed port, as with no network. */
    private volatile boolean offline;
    /** Told of each screen just before another one covers it. */
    public Consumer<Activity> onCovered = activity -> { };

    public AppHost() throws Exception {
        freshProcess();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(offline ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        server = ApiStandIn.start(0);
        System.setProperty("watch.api.server", server.baseUrl());
        TrackService service = Robolectric.buildService(TrackService.class).create().get();
        ComponentName name = new ComponentName(app, TrackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name,
                service.onBind(TrackService.createIntent(app)));
    }

    /** As a new process: drops the singletons (API clients with their server, stores, player) of an earlier host's app. */
    private static void freshProcess() throws ClassNotFoundException {
        for (String name : new String[]{"http.cookiestore.PersistentCookieStore", "api.book.BookRepository",
                "api.checkin.CheckinManager", "media.WatchPlayer", "fs.FileSystem", "biz.account.AccountManager",
                "biz.settings.account.AvatarSettings", "biz.preferences.WatchPreferences",
                "biz.login.wechat.api.WechatApiClient", "track.log.EventLogger"}) {
            ReflectionHelpers.setStaticField(Class.forName("com.solvilix.watch." + name), "instance", null);
        }
        ReflectionHelpers.<Map<?, ?>>getStaticField(ApiClient.class, "instances").clear();
        ReflectionHelpers.setStaticField(DiffDevOAuthFactory.class, "instance", null);
    }

    /** Grants the permissions that the manifest requests, as an install grants normal ones. */
    public AppHost grantInstallPermissions() throws Exception {
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(requested);
        return this;
    }

    /** Opens the screen of the launcher intent, as tapping the app's icon does. */
    public Activity launch() {
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
    }

    public Activity open(Intent intent, Screen caller, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Screen screen : new ArrayList<>(stack)) {
                close(screen, false);
            }
        }
        Screen top = top();
        if (top != null) {
            onCovered.accept(top.controller.get());
        }
        if (top != null && top.resumed) {
            top.controller.pause();
            top.resumed = false;
        }
        Screen screen = new Screen();
        screen.caller = caller;
        screen.requestCode = requestCode;
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            screen.controller = Robolectric.buildActivity(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        stack.add(screen);
        opened.add(component.getShortClassName());
        openedScreens.add(screen.controller.get());
        screen.controller.setup();
        screen.resumed = true;
        if (top != null && !top.controller.get().isFinishing()) {
            top.controller.stop();
        }
        return screen.controller.get();
    }

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public Activity current() {
        Screen top = top();
        return top == null ? null : top.controller.get();
    }

    /** The short class names of the screens opened so far, in order. */
    public List<String> opened() {
        return opened;
    }

    /** The screen of the type opened last, even if it has closed again; null if none was. */
    public <T extends Activity> T opened(Class<T> type) {
        T last = null;
        for (Activity activity : openedScreens) {
            last = type.isInstance(activity) ? type.cast(activity) : last;
        }
        return last;
    }

    private void close(Screen screen, boolean deliver) {
        boolean wasTop = screen == top();
        Activity activity = screen.controller.get();
        if (screen.resumed) {
            screen.controller.pause();
            screen.resumed = false;
        }
        stack.remove(screen);
        Screen caller = screen.caller;
        if (deliver && caller != null && stack.contains(caller) && screen.requestCode >= 0) {
            ShadowActivity shadow = shadowOf(activity);
            if (caller == top()) {
                caller.controller.restart();
            }
            shadowOf(caller.controller.get()).callOnActivityResult(screen.requestCode,
                    shadow.getResultCode(), shadow.getResultIntent());
        }
        Screen top = top();
        if (wasTop && top != null && !top.resumed) {
            if (top != caller) {
                top.controller.restart();
            }
            top.controller.resume();
            top.resumed = true;
        }
        screen.controller.stop().destroy();
    }

    /** One turn of the device: main-looper work, then started and finished screens. */
    public boolean step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        Screen top = top();
        while (top != null && (next = shadowOf(top.controller.get()).getNextStartedActivityForResult()) != null) {
            if (PERMISSION_REQUEST.equals(next.intent.getAction())) {
                answerPermissionRequest(top.controller.get(), next);
            } else {
                open(next.intent, top, next.requestCode);
                // A screen may start another while it is set up (e.g. a cleared task's start-up): it is the caller.
                top = top();
            }
            changed = true;
        }
        for (Screen screen : new ArrayList<>(stack)) {
            if (screen.controller.get().isFinishing()) {
                close(screen, true);
                changed = true;
            }
        }
        return changed;
    }

    /** The system answers a permission request: what is granted stays so, the rest is denied. */
    private void answerPermissionRequest(Activity activity, ShadowActivity.IntentForResult request) {
        String[] names = request.intent.getStringArrayExtra(PERMISSION_REQUEST_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = app.checkSelfPermission(names[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, names, results);
    }

    /** Steps until the condition holds; fails after 20 seconds. */
    public void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screens: " + opened);
            }
            step();
            sleep();
        }
    }

    /** Waits until the screen on top is of the given type. */
    public <T extends Activity> T until(Class<T> type) {
        until(type.getSimpleName(), () -> type.isInstance(current()));
        return type.cast(current());
    }

    /** Steps until nothing has changed for the given time: the app waits for a tap. */
    public void settle(long quietMillis) {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        while (System.currentTimeMillis() - quietSince < quietMillis && System.currentTimeMillis() < end) {
            if (step() || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = System.currentTimeMillis();
            }
            sleep();
        }
    }

    /** Taps the view with the id on the top screen. */
    public void tap(int id) {
        View view = current().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + id + " on " + current());
        }
        view.performClick();
        step();
    }

    /** Waits for the row at the position of the list with the id on the top screen, and taps it. */
    public void tapRow(int listId, int position) {
        until("row " + position, () -> row(listId, position) != null);
        row(listId, position).performClick();
        step();
    }

    private View row(int listId, int position) {
        View list = current() == null ? null : current().findViewById(listId);
        RecyclerView.ViewHolder holder = list instanceof RecyclerView
                ? ((RecyclerView) list).findViewHolderForAdapterPosition(position) : null;
        return holder == null ? null : holder.itemView;
    }

    /** First run: accepts the permission preview and signs in; ends on GradeSettingsActivity. */
    public GradeSettingsActivity signIn() throws Exception {
        grantInstallPermissions().launch();
        until(PermissionPreviewActivity.class);
        tap(com.solvilix.watch.genius.R.id.positive);
        return until(GradeSettingsActivity.class);
    }

    /** On GradeSettingsActivity: taps a grade row, then a book row of its book list. */
    public void pickBook(int gradeRow, int bookRow) {
        until(GradeSettingsActivity.class);
        tapRow(R.id.dd, gradeRow);
        until(BookSettingsActivity.class);
        tapRow(R.id.book_list, bookRow);
    }

    /** First run: signs in, picks a grade, a book and a daily amount (task row), and reaches home. */
    public MainActivity home(int gradeRow, int bookRow, int taskRow) throws Exception {
        signIn();
        pickBook(gradeRow, bookRow);
        until(DailySettingsActivity.class);
        until("tasks", () -> current().<NumberPicker>findViewById(R.id.cq).getSelectedIndex() >= 0);
        NumberPicker picker = current().findViewById(R.id.cq);
        picker.setSelectedIndex(taskRow);
        picker.requestLayout();
        until("task " + taskRow, () -> picker.getSelectedIndex() == taskRow);
        tap(R.id.eb);
        return until(MainActivity.class);
    }

    /** Home of grade 1's first book (三个词: apple, banana, cat), then its start button: the round's review screen. */
    public ReviewActivity startRound() throws Exception {
        home(1, 0, 0);
        until("home", () -> texts().contains("三个词"));
        tap(R.id.e_);
        return until(ReviewActivity.class);
    }

    /** The page of the top screen's pager (view_pager) settled in view, or null while it moves. */
    public View page() {
        ViewGroup pager = current() == null ? null : current().findViewById(R.id.view_pager);
        RecyclerView list = pager == null ? null : (RecyclerView) pager.getChildAt(0);
        int shown = list == null ? -1 : ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        RecyclerView.ViewHolder holder = shown < 0 || list.getScrollState() != 0 ? null : list.findViewHolderForAdapterPosition(shown);
        return holder == null ? null : holder.itemView;
    }

    /** The visible texts of the pager page in view (none while it moves). */
    public List<String> pageTexts() {
        List<String> texts = new ArrayList<>();
        if (page() != null) {
            collect(page(), texts);
        }
        return texts;
    }

    /** Once the pager page in view shows the text and the view with the id, taps that view. */
    public void tapOnPage(String text, int id) {
        until(text, () -> pageTexts().contains(text) && page().findViewById(id) != null);
        page().findViewById(id).performClick();
        step();
    }

    /** Takes the network away (the app's calls cannot connect) or gives it back. */
    public void offline(boolean off) {
        offline = off;
        if (off) {
            ((OkHttpClient) ApiClient.getInstance(app, server.baseUrl()).getRetrofit().callFactory()).connectionPool().evictAll();
        }
    }

    /** Plays the round on top to its end, every card known and every summary sent: the check-in button shows. */
    public ReviewActivity playRound() {
        ReviewActivity review = until(ReviewActivity.class);
        int[] tapped = {-1};
        until("round end", () -> {
            ViewPager pager = review.findViewById(R.id.view_pager);
            RecyclerView.ViewHolder page = ((RecyclerView) pager.getChildAt(0))
                    .findViewHolderForAdapterPosition(pager.getCurrentItem());
            if (page != null && pager.getCurrentItem() != tapped[0]) {
                tapped[0] = pager.getCurrentItem();
                View known = page.itemView.findViewById(R.id.c4);
                (known != null ? known : page.itemView.findViewById(R.id.ci)).performClick();
            }
            return review.findViewById(R.id.checkin_button).isShown();
        });
        return review;
    }

    /** On home, once it shows the button text: plays a round and opens its check-in, with its totals shown. */
    public CheckinActivity checkInAfterRound(String homeButton) {
        until("home " + homeButton, () -> texts().contains(homeButton)
                && texts().stream().anyMatch(text -> text.startsWith("预计完成") || text.equals("今日已打卡")));
        tap(R.id.e_);
        playRound();
        tap(R.id.checkin_button);
        CheckinActivity checkin = until(CheckinActivity.class);
        until("check-in totals", () -> ((TextView) checkin.findViewById(R.id.an)).length() > 0);
        return checkin;
    }

    public void back() {
        current().onBackPressed();
        step();
    }

    /** The texts of the visible TextViews on the top screen, in layout order. */
    public List<String> texts() {
        return collectTexts(current());
    }

    public static List<String> collectTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public void stop() {
        offline = false;
        for (Screen screen : new ArrayList<>(stack)) {
            close(screen, false);
        }
        server.stop();
        try {
            freshProcess();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
