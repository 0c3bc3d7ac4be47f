package com.lorvelia.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import stubs.server.StubServer;

/**
 * Starts the app as a user would, outside the test suite: boots Robolectric's sandbox (through
 * JUnit, the only public way in), launches the manifest's launcher activity with its Application,
 * with the backend stand-in started on this machine and the SDK's setting (tsdk.server) pointing at it,
 * prints what the screen shows (views, toasts, dialogs and popup windows, the next activity, the URL a WebView loads,
 * the scripts the app hands a WebView),
 * then obeys commands from -Dapp.commands ("a; b; c") or stdin:
 *   screen | type ID TEXT | click ID-OR-TEXT | tap X Y | swipe X1 Y1 X2 Y2 [MS] | js JSON | result REQUEST RESULT [KEY=VALUE...]
 *   | allow | deny | wait MS | shot FILE.png | back | quit, and the device's (AppDevice): camera | album | network | installs
 * As Android does, a screen that finishes hands its result to the one that started it for a result, a
 * permission request is answered through the activity's own result path, a modal window takes every touch, the back
 * key goes to the focused window, a new screen is laid out before replies reach it, and NEW_TASK | CLEAR_TASK clears
 * the task.
 * Run: mvn -q test-compile exec:exec@app -Dapp.commands="type et_account 13800000000; ..."
 */
public class AppMain {
    public static void main(String[] args) {
        if (System.getProperty("robolectric.graphicsMode") == null) {
            // native graphics (real pixels for `shot`) only where nativeruntime ships a library
            String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
            boolean nativeLib = AppMain.class.getClassLoader()
                    .getResource("native/linux/" + arch + "/librobolectric-nativeruntime.so") != null;
            System.setProperty("robolectric.graphicsMode", nativeLib ? "NATIVE" : "LEGACY");
        }
        Result r = new JUnitCore().run(Session.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric's WebView, which also keeps each script the app hands a WebView, in order, for the launcher to print. */
    @Implements(WebView.class)
    public static class PageScripts extends ShadowWebView {
        static final List<String> given = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            given.add(script);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    // a phone's screen: Robolectric's default 320x470 clips the maps' lists away
    @Config(qualifiers = "w360dp-h720dp", shadows = PageScripts.class)
    public static class Session {
        /** An activity on the back stack, with the intent and request code it was started with, and by whom. */
        private static final class Entry {
            final ActivityController<? extends Activity> controller;
            final Intent intent;
            final int requestCode;
            final Activity starter;

            Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Activity starter) {
                this.controller = controller;
                this.intent = intent;
                this.requestCode = requestCode;
                this.starter = starter;
            }
        }

        private final Deque<Entry> stack = new ArrayDeque<>();
        private int toastsShown;
        private final Set<View> windowsShown = Collections.newSetFromMap(new IdentityHashMap<>());
        /** The permission request the screen made last (Android's GrantPermissionsActivity), not answered yet. */
        private Intent permissionAsked;
        private Activity permissionAsker;
        private AppDevice device;

        @Test
        public void run() throws Exception {
            StubServer server = StubServer.start(0);
            System.setProperty("tsdk.server", server.baseUrl());
            System.out.println("> backend stand-in at " + server.baseUrl());
            device = new AppDevice(RuntimeEnvironment.getApplication(), server);
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
            if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
            String cls = found.get(0).activityInfo.name;
            System.out.println("> " + RuntimeEnvironment.getApplication().getClass().getName() + " started; launching " + cls);
            start(Class.forName(cls).asSubclass(Activity.class), launch.setClassName(pkg, cls), -1, null);
            screen();

            List<String> commands = new ArrayList<>();
            String fromProperty = System.getProperty("app.commands");
            if (fromProperty != null && !fromProperty.isBlank() && !fromProperty.startsWith("${")) {
                for (String c : fromProperty.split(";")) if (!c.isBlank()) commands.add(c.trim());
                for (String c : commands) if (!obeyOrSay(c)) return;
                return;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            System.out.print("app> ");
            System.out.flush();
            while ((line = in.readLine()) != null) {
                if (!line.isBlank() && !obeyOrSay(line.trim())) return;
                System.out.print("app> ");
                System.out.flush();
            }
            System.out.println();
        }

        private void start(Class<? extends Activity> cls, Intent intent, int requestCode, Activity starter) throws InterruptedException {
            // as on a device, the first frame is laid out before replies to the screen's requests are handled:
            // they wait behind a barrier while the screen is created and its window added and laid out
            android.os.MessageQueue queue = Looper.getMainLooper().getQueue();
            int barrier = org.robolectric.util.ReflectionHelpers.callInstanceMethod(queue, "postSyncBarrier");
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            try {
                c.create().start().postCreate(null).resume().visible();
            } finally {
                org.robolectric.util.ReflectionHelpers.callInstanceMethod(queue, "removeSyncBarrier",
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, barrier));
            }
            c.topActivityResumed(true);
            stack.push(new Entry(c, intent, requestCode, starter));
            idle(0);
        }

        private Activity current() {
            return stack.peek().controller.get();
        }

        private boolean obeyOrSay(String command) throws Exception {
            try {
                return obey(command);
            } catch (IllegalArgumentException e) {
                System.out.println("! " + e.getMessage());
                return true;
            }
        }

        private boolean obey(String command) throws Exception {
            System.out.println("$ " + command);
            String[] w = command.split("\\s+", 3);
            switch (w[0]) {
                case "screen": screen(); break;
                case "type": {
                    EditText e = (EditText) view(w[1]);
                    e.setText(w.length > 2 ? w[2] : "");
                    idle(0);
                    break;
                }
                case "click": {
                    View v = view(command.split("\\s+", 2)[1]); // the rest of the line: a text may hold spaces
                    Rect r = new Rect();
                    if (!v.getGlobalVisibleRect(r)) {
                        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true); // scrolled into sight first
                        idle(0);
                        v.getGlobalVisibleRect(r);
                    }
                    // a finger on the middle of what shows of it, in the window that shows it
                    touch(v.getRootView(), r.exactCenterX(), r.exactCenterY(), r.exactCenterX(), r.exactCenterY(), 50);
                    idle(800);
                    afterAction();
                    break;
                }
                case "tap":
                case "swipe": {
                    String[] p = command.split("\\s+");
                    int n = w[0].equals("tap") ? 3 : 5;
                    if (p.length < n) throw new IllegalArgumentException(w[0].equals("tap") ? "tap X Y" : "swipe X1 Y1 X2 Y2 [MS]");
                    float x = Float.parseFloat(p[1]), y = Float.parseFloat(p[2]);
                    float toX = n == 3 ? x : Float.parseFloat(p[3]), toY = n == 3 ? y : Float.parseFloat(p[4]);
                    // screen coordinates: the topmost window that holds the point takes it, unless a modal window above it
                    // (or, off the screen, the top one) takes it as a touch outside
                    List<View> windows = windows();
                    View target = windows.get(0);
                    for (View root : windows) if (frame(root).contains((int) x, (int) y) || modal(root)) { target = root; break; }
                    Rect f = frame(target);
                    touch(target, x - f.left, y - f.top, toX - f.left, toY - f.top, p.length > n ? Long.parseLong(p[n]) : n == 3 ? 50 : 300);
                    idle(800);
                    afterAction();
                    break;
                }
                case "js": {
                    WebView web = find(current().getWindow().getDecorView(), WebView.class);
                    if (web == null) throw new IllegalArgumentException("no WebView on screen");
                    Object bridge = shadowOf(web).getJavascriptInterface("t8tmarket");
                    bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, command.substring(3).trim());
                    idle(800);
                    afterAction();
                    break;
                }
                case "result": {
                    String[] r = command.split("\\s+");
                    Intent data = new Intent();
                    for (int i = 3; i < r.length; i++) {
                        String[] kv = r[i].split("=", 2);
                        data.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
                    }
                    shadowOf(current()).callOnActivityResult(Integer.parseInt(r[1]), Integer.parseInt(r[2]), data);
                    idle(800);
                    afterAction();
                    break;
                }
                case "allow":
                case "deny": {
                    // the user's answer to the permission request the screen made last
                    if (permissionAsked == null) throw new IllegalArgumentException("no permission request on screen");
                    String[] names = permissionAsked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                    if (w[0].equals("allow")) shadowOf(current().getApplication()).grantPermissions(names);
                    else shadowOf(current().getApplication()).denyPermissions(names);
                    System.out.println("> " + w[0] + " " + Arrays.toString(names));
                    answerPermissions();
                    idle(800);
                    afterAction();
                    break;
                }
                case "camera": case "album": case "network": case "installs": device.obey(command); idle(800); afterAction(); break;
                case "wait": idle(Long.parseLong(w[1])); afterAction(); break;
                case "shot": shot(w.length > 1 ? w[1] : "target/screenshots/app.png"); break;
                case "back": {
                    // the back key goes to the focused window: the topmost that takes keys (a dialog, a focusable popup
                    // window), which handles it as it would on a device; with none, to the screen
                    View focused = current().getWindow().getDecorView();
                    for (View root : windows()) if (root == focused || focusable(root)) { focused = root; break; }
                    if (focused != current().getWindow().getDecorView()) {
                        long at = SystemClock.uptimeMillis();
                        focused.dispatchKeyEvent(new KeyEvent(at, at, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                        focused.dispatchKeyEvent(new KeyEvent(at, at, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
                    } else current().onBackPressed();
                    idle(800);
                    if (stack.size() == 1 && current().isFinishing()) {
                        stack.pop().controller.pause().stop().destroy();
                        System.out.println("> last activity closed");
                        return false;
                    }
                    afterAction();
                    break;
                }
                case "quit": return false;
                default: System.out.println("? commands: screen | type ID TEXT | click ID-OR-TEXT | tap X Y | swipe X1 Y1 X2 Y2 [MS] | js JSON"
                        + " | result REQUEST RESULT [KEY=VALUE...] | allow | deny | wait MS | shot FILE | back | quit"
                        + " | camera FILE|#RRGGBB | album FILE|#RRGGBB | network wifi|mobile|none | installs allow|deny");
            }
            return true;
        }

        private void afterAction() throws InterruptedException, java.io.IOException {
            // a screen that the step opens or brings back gets the 800 ms an action gets, so its reload lands before the
            // next command; what the app does in that time is printed in this step
            while (follow()) idle(800);
            device.step();
            // each script the app handed a WebView in this step, in order
            for (String js : PageScripts.given) System.out.println("> page script: " + js);
            PageScripts.given.clear();
            screen();
        }

        /**
         * Prints the toasts and windows that came up, starts the screens asked for and closes those that finished;
         * true when a screen opened or came back.
         */
        private boolean follow() throws InterruptedException, java.io.IOException {
            boolean moved = false;
            List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; toastsShown < toasts.size(); toastsShown++) System.out.println("> toast: " + toastText(toasts.get(toastsShown)));
            List<View> windows = windows();
            // a window that came up with the action (screen() below prints what it shows)
            for (int i = windows.size() - 2; i >= 0; i--) {
                if (windowsShown.add(windows.get(i))) System.out.println("> " + windowName(windows.get(i)));
            }
            // the activities started since, oldest first (both lists of the instrumentation grow together),
            // and then those that the screens started in turn
            for (List<ShadowActivity.IntentForResult> started; !(started = started()).isEmpty(); ) for (ShadowActivity.IntentForResult f : started) {
                Intent next = f.intent;
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    permissionAsked = next;
                    permissionAsker = current();
                    String[] names = next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                    boolean granted = true;
                    for (String n : names) granted &= current().checkSelfPermission(n) == PackageManager.PERMISSION_GRANTED;
                    if (granted) {
                        answerPermissions(); // nothing to ask: Android answers at once
                        idle(0);
                    } else {
                        System.out.println("> permission request " + Arrays.toString(names) + " (allow | deny)");
                    }
                    continue;
                }
                ResolveInfo app = next.getComponent() != null ? null
                        : current().getPackageManager().resolveActivity(next, PackageManager.MATCH_DEFAULT_ONLY);
                String cls = next.getComponent() != null ? next.getComponent().getClassName()
                        : app != null && app.activityInfo.packageName.equals(current().getPackageName()) ? app.activityInfo.name : null;
                if (cls == null && device.answer(current(), next)) { // the device's apps: camera, settings, installer
                    idle(0);
                    continue;
                }
                System.out.println("> startActivity " + (cls != null ? cls : next));
                try {
                    if (cls == null) throw new ClassNotFoundException(String.valueOf(next.getAction()));
                    Class<? extends Activity> type = Class.forName(cls).asSubclass(Activity.class);
                    Entry below = stack.peek();
                    Activity starter = current();
                    starter.onWindowFocusChanged(false);
                    below.controller.pause();
                    start(type, next, f.requestCode, starter);
                    below.controller.stop();
                    moved = true;
                    int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
                    if ((next.getFlags() & clear) == clear) { // the task's other screens are finished and destroyed
                        Entry top = stack.pop();
                        for (Entry e : stack) {
                            System.out.println("> " + e.controller.get().getClass().getSimpleName() + " cleared from the task");
                            e.controller.get().finish();
                            e.controller.destroy();
                        }
                        stack.clear();
                        stack.push(top);
                        idle(0);
                    }
                } catch (ClassNotFoundException e) {
                    System.out.println("> (not in this app: " + e.getMessage() + ")");
                }
            }
            return closeFinished() | moved;
        }

        private List<ShadowActivity.IntentForResult> started() {
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult f; (f = shadowOf(current()).getNextStartedActivityForResult()) != null; ) {
                shadowOf(current()).getNextStartedActivity();
                started.add(0, f);
            }
            return started;
        }

        /**
         * Destroys the screens that finished, handing each one's result to the screen that started it for one;
         * true when the screen under the top one came back.
         */
        private boolean closeFinished() throws InterruptedException {
            boolean back = false;
            for (Entry e : new ArrayList<>(stack)) {
                Activity a = e.controller.get();
                if (!a.isFinishing() || stack.size() == 1) continue;
                boolean top = e == stack.peek();
                System.out.println("> " + a.getClass().getSimpleName() + " finished");
                stack.remove(e);
                e.controller.pause();
                if (top) stack.peek().controller.restart();
                if (e.requestCode >= 0 && e.starter != null && !e.starter.isDestroyed()) {
                    ShadowActivity finished = shadowOf(a);
                    System.out.println("> result " + finished.getResultCode() + " for request " + e.requestCode
                            + " to " + e.starter.getClass().getSimpleName());
                    shadowOf(e.starter).receiveResult(e.intent, finished.getResultCode(), finished.getResultIntent());
                }
                if (top) stack.peek().controller.resume();
                e.controller.stop().destroy();
                idle(0);
                back |= top;
            }
            return back;
        }

        /** Answers the pending permission request with the permissions as they now stand, as Android's dialog does. */
        private void answerPermissions() {
            String[] names = permissionAsked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[names.length];
            for (int i = 0; i < names.length; i++) results[i] = permissionAsker.checkSelfPermission(names[i]);
            Intent asked = permissionAsked;
            permissionAsked = null;
            shadowOf(permissionAsker).receiveResult(asked, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        }

        /** The windows of the current screen that show, topmost first: popup windows and dialogs, then the screen. */
        private List<View> windows() {
            List<View> all = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
            Collections.reverse(all);
            View decor = current().getWindow().getDecorView();
            List<View> shown = new ArrayList<>();
            for (View root : all) {
                if (root != decor && root.isShown() && root.getWidth() > 0 && activityOf(root.getContext()) == current()) shown.add(root);
            }
            shown.add(decor);
            return shown;
        }

        /** A window that takes every touch, also those outside it: a dialog, a focusable popup window. */
        private boolean modal(View root) {
            if (root == current().getWindow().getDecorView() || !(root.getLayoutParams() instanceof WindowManager.LayoutParams)) return false;
            int flags = ((WindowManager.LayoutParams) root.getLayoutParams()).flags;
            return (flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
        }

        /** A window that takes keys: one that is not FLAG_NOT_FOCUSABLE. */
        private static boolean focusable(View root) {
            return root.getLayoutParams() instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
        }

        private static Activity activityOf(Context c) {
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            return c instanceof Activity ? (Activity) c : null;
        }

        private static String windowName(View root) {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.getWindow() != null && d.getWindow().peekDecorView() == root) return "dialog " + d.getClass().getSimpleName();
            }
            return root.getClass().getSimpleName().contains("Popup") ? "popup window" : "window " + root.getClass().getSimpleName();
        }

        /** Where a window stands on the screen, as its layout params place it (a dialog centred, a popup at its anchor). */
        private Rect frame(View root) {
            View decor = current().getWindow().getDecorView();
            Rect screen = new Rect(0, 0, decor.getWidth(), decor.getHeight()), out = new Rect();
            if (root == decor || !(root.getLayoutParams() instanceof WindowManager.LayoutParams)) return screen;
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, root.getWidth(), root.getHeight(), screen, lp.x, lp.y, out);
            return out;
        }

        private static String toastText(Toast t) {
            Object text = org.robolectric.util.ReflectionHelpers.getField(Shadow.extract(t), "text");
            if (text == null && t.getView() != null) {
                TextView v = find(t.getView(), TextView.class);
                text = v == null ? null : v.getText();
            }
            return String.valueOf(text);
        }

        /** Where the view's top left stands on the screen: in its window, and where that window stands. */
        private int[] onScreen(View v) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            Rect f = frame(v.getRootView());
            return new int[] {f.left + at[0], f.top + at[1]};
        }

        /** A finger: down at (x, y), moved to (toX, toY) over ms, up; a tap when both are the same. */
        private void touch(View root, float x, float y, float toX, float toY, long ms) throws InterruptedException {
            long down = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            int steps = x == toX && y == toY ? 0 : 10;
            for (int i = 1; i <= steps; i++) {
                idle(0);
                root.dispatchTouchEvent(MotionEvent.obtain(down, down + ms * i / steps, MotionEvent.ACTION_MOVE,
                        x + (toX - x) * i / steps, y + (toY - y) * i / steps, 0));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / (steps + 1)));
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, toX, toY, 0));
        }

        private static <T extends View> T find(View v, Class<T> type) {
            if (type.isInstance(v)) return type.cast(v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    T t = find(((ViewGroup) v).getChildAt(i), type);
                    if (t != null) return t;
                }
            }
            return null;
        }

        /** A view with a size that lies wholly outside its window (another page of a pager, say). */
        private static boolean clipped(View v) {
            return v.getWidth() > 0 && v.getHeight() > 0 && !v.getGlobalVisibleRect(new Rect());
        }

        /** The shown view with that id (then text) in the topmost window that has one. */
        private static View shown(View v, int id, String text, boolean inSight) {
            if (v.getVisibility() != View.VISIBLE || inSight && clipped(v)) return null;
            if (id != 0 ? v.getId() == id : v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View t = shown(((ViewGroup) v).getChildAt(i), id, text, inSight);
                    if (t != null) return t;
                }
            }
            return null;
        }

        private View view(String idName) {
            Activity a = current();
            // android:button1 and the like are the framework's ids (a dialog's buttons)
            int id = idName.startsWith("android:")
                    ? a.getResources().getIdentifier(idName.substring(8), "id", "android")
                    : a.getResources().getIdentifier(idName, "id", a.getPackageName());
            // no such id: the view showing that text (a dialog's button, a list row), topmost window first;
            // then one scrolled out of sight; none under a modal window (a dialog), which a finger can't reach
            boolean under = false;
            for (int pass = 0; pass < 4; pass++) {
                if (pass % 2 == 0 && id == 0) continue;
                boolean reachable = true;
                for (View root : windows()) {
                    View v = shown(root, pass % 2 == 0 ? id : 0, idName, pass < 2);
                    if (v != null && reachable) return v;
                    under |= v != null;
                    reachable &= !modal(root);
                }
            }
            throw new IllegalArgumentException(under ? idName + " is under a dialog: not reachable"
                    : "no view with id or text " + idName + " on screen");
        }

        private void idle(long millis) throws InterruptedException {
            long left = millis;
            do {
                // the paused looper's clock moves only when told: it moves by millis, so delayed posts come due
                // whatever the machine's load
                if (left > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, left)));
                shadowOf(Looper.getMainLooper()).idle();
                if (left > 0) Thread.sleep(10);
                left -= 10;
            } while (left > 0);
        }

        private void screen() {
            Activity a = current();
            System.out.println("=== " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\" ===");
            dump(a.getWindow().getDecorView(), 0);
            List<View> windows = windows();
            for (int i = windows.size() - 2; i >= 0; i--) {
                View root = windows.get(i);
                windowsShown.add(root);
                Rect f = frame(root);
                System.out.println("--- " + windowName(root) + " at " + f.left + "," + f.top + " " + f.width() + "x" + f.height() + (i == 0 ? " (top)" : "") + " ---");
                dump(root, 1);
            }
        }

        private void dump(View v, int depth) {
            // what shows: not hidden, nor clipped away (another page of a pager)
            if (v.getVisibility() != View.VISIBLE || clipped(v)) return;
            StringBuilder sb = new StringBuilder();
            String id = "";
            if (v.getId() != View.NO_ID) {
                try { id = "#" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
            }
            if (v instanceof com.baidu.mapapi.map.MapView) {
                // the markers it draws, where a tap hits them (the centre of each icon, in window coordinates)
                com.baidu.mapapi.map.BaiduMap map = ((com.baidu.mapapi.map.MapView) v).getMap();
                int[] origin = onScreen(v);
                List<?> overlays = org.robolectric.util.ReflectionHelpers.getField(map, "overlays");
                StringBuilder markers = new StringBuilder();
                for (Object o : overlays) {
                    if (!(o instanceof com.baidu.mapapi.map.Marker) || ((com.baidu.mapapi.map.Marker) o).getIcon() == null) continue;
                    com.baidu.mapapi.map.Marker m = (com.baidu.mapapi.map.Marker) o;
                    Point p = map.getProjection().toScreenLocation(m.getPosition());
                    markers.append(" (").append(origin[0] + p.x).append(',')
                           .append(origin[1] + p.y - m.getIcon().getBitmap().getHeight() / 2).append(')');
                }
                System.out.println("  ".repeat(depth) + "MapView" + id + " markers:" + (markers.length() == 0 ? " none" : markers));
            } else if (v instanceof WebView) {
                System.out.println("  ".repeat(depth) + "WebView" + id + " url: " + shadowOf((WebView) v).getLastLoadedUrl());
            } else if (v instanceof TextView) {
                TextView t = (TextView) v;
                sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(id)
                  .append(" \"").append(t.getText()).append('"');
                if (v instanceof EditText && t.getText().length() == 0 && t.getHint() != null)
                    sb.append(" (hint: ").append(t.getHint()).append(')');
                System.out.println(sb);
            } else if (!id.isEmpty() && !id.startsWith("#action_bar") && !id.equals("#content")) {
                int[] at = onScreen(v);
                System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + id
                        + (v instanceof ViewGroup ? " [" + ((ViewGroup) v).getChildCount() + " children]" : "")
                        + " (" + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight() + ")");
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
            }
        }

        private void shot(String file) throws Exception {
            View decor = current().getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            List<View> windows = windows();
            for (int i = windows.size() - 1; i >= 0; i--) { // the screen, then its dialogs and popup windows where they stand
                Rect f = frame(windows.get(i));
                canvas.save();
                canvas.translate(f.left, f.top);
                windows.get(i).draw(canvas);
                canvas.restore();
            }
            File out = new File(file);
            if (out.getParentFile() != null) out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) { b.compress(Bitmap.CompressFormat.PNG, 100, fos); }
            System.out.println("> screenshot " + out.getAbsolutePath()
                    + ("LEGACY".equals(System.getProperty("robolectric.graphicsMode")) ? " (LEGACY graphics: blank)" : ""));
        }
    }
}
