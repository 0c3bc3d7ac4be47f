package com.lorvelia.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.app.Dialog;
import android.view.ViewGroup;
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
import java.util.Deque;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StubServer;

/**
 * Starts the app as a user would, outside the test suite: boots Robolectric's sandbox (through
 * JUnit, the only public way in), launches the manifest's launcher activity with its Application,
 * with the backend stand-in started on this machine and the SDK's setting (tsdk.server) pointing at it,
 * prints what the screen shows (views, toasts, dialogs, the next activity, the URL a WebView loads),
 * then obeys commands from -Dapp.commands ("a; b; c") or stdin:
 *   screen | type ID TEXT | click ID-OR-TEXT | js JSON | result REQUEST RESULT [KEY=VALUE...] | allow | deny | wait MS | shot FILE.png | back | quit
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

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        private CharSequence lastToast;
        private Dialog lastDialog;
        private String lastJs;
        private Object answered;
        private Object askedShown;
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
            start(Class.forName(cls).asSubclass(Activity.class), launch.setClassName(pkg, cls));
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

        private void start(Class<? extends Activity> cls, Intent intent) throws InterruptedException {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            stack.push(c);
            idle(0);
        }

        private Activity current() {
            return stack.peek().get();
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
                    View v = view(w[1]);
                    v.performClick();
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
                    org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(current()).getLastRequestedPermission();
                    if (asked == null || asked == answered) throw new IllegalArgumentException("no permission request on screen");
                    answered = asked;
                    int[] answers = new int[asked.requestedPermissions.length];
                    if (w[0].equals("allow")) shadowOf(current().getApplication()).grantPermissions(asked.requestedPermissions);
                    else Arrays.fill(answers, android.content.pm.PackageManager.PERMISSION_DENIED);
                    System.out.println("> " + w[0] + " " + Arrays.toString(asked.requestedPermissions));
                    current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
                    idle(800);
                    afterAction();
                    break;
                }
                case "camera": case "album": case "network": case "installs": device.obey(command); idle(800); afterAction(); break;
                case "wait": idle(Long.parseLong(w[1])); afterAction(); break;
                case "shot": shot(w.length > 1 ? w[1] : "target/screenshots/app.png"); break;
                case "back": {
                    ActivityController<? extends Activity> top = stack.pop();
                    top.pause().stop().destroy();
                    if (stack.isEmpty()) { System.out.println("> last activity closed"); return false; }
                    stack.peek().restart().resume();
                    idle(0);
                    screen();
                    break;
                }
                case "quit": return false;
                default: System.out.println("? commands: screen | type ID TEXT | click ID-OR-TEXT | js JSON | result REQUEST RESULT [KEY=VALUE...] | allow | deny | wait MS | shot FILE | back | quit");
            }
            return true;
        }

        private void afterAction() throws InterruptedException {
            Toast t = ShadowToast.getLatestToast();
            CharSequence text = t == null ? null : ShadowToast.getTextOfLatestToast();
            if (text != null && !text.equals(lastToast)) {
                System.out.println("> toast: " + text);
                lastToast = text;
            }
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d != lastDialog && d.isShowing()) {
                lastDialog = d;
                System.out.println("> dialog " + d.getClass().getSimpleName());
                dump(d.getWindow().getDecorView(), 1);
            }
            WebView web = find(current().getWindow().getDecorView(), WebView.class);
            if (web != null) {
                String js = shadowOf(web).getLastEvaluatedJavascript();
                if (js != null && !js.equals(lastJs)) System.out.println("> page script: " + js);
                lastJs = js;
            }
            org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(current()).getLastRequestedPermission();
            if (asked != null && asked != answered && asked != askedShown) {
                askedShown = asked;
                System.out.println("> permission request " + Arrays.toString(asked.requestedPermissions) + " (allow | deny)");
            }
            device.step(current());
            Intent next = shadowOf(current()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("> startActivity " + next.getComponent().getClassName());
                try {
                    current().onWindowFocusChanged(false);
                    stack.peek().pause().stop();
                    start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                } catch (ClassNotFoundException e) {
                    System.out.println("> (not in this app: " + e.getMessage() + ")");
                }
            }
            if (current().isFinishing() && stack.size() > 1) {
                System.out.println("> " + current().getClass().getSimpleName() + " finished");
                stack.pop().pause().stop().destroy();
                stack.peek().restart().resume();
                idle(0);
            }
            screen();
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

        private static View byText(View v, String text) {
            if (v.getVisibility() != View.VISIBLE) return null;
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View t = byText(((ViewGroup) v).getChildAt(i), text);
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
            View v = id == 0 || lastDialog == null || !lastDialog.isShowing() ? null : lastDialog.findViewById(id);
            if (v == null && id != 0) v = a.findViewById(id);
            // no such id: the view showing that text (a dialog's button, a list row), dialog first
            if (v == null && lastDialog != null && lastDialog.isShowing()) v = byText(lastDialog.getWindow().getDecorView(), idName);
            if (v == null) v = byText(a.getWindow().getDecorView(), idName);
            if (v == null) throw new IllegalArgumentException("no view with id or text " + idName + " on screen");
            return v;
        }

        private void idle(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            do {
                // the paused looper's clock moves only when told: let delayed posts come due too
                if (millis > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                shadowOf(Looper.getMainLooper()).idle();
                if (millis > 0) Thread.sleep(10);
            } while (System.currentTimeMillis() < end);
        }

        private void screen() {
            Activity a = current();
            System.out.println("=== " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\" ===");
            dump(a.getWindow().getDecorView(), 0);
        }

        private void dump(View v, int depth) {
            if (v.getVisibility() != View.VISIBLE) return;
            StringBuilder sb = new StringBuilder();
            String id = "";
            if (v.getId() != View.NO_ID) {
                try { id = "#" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
            }
            if (v instanceof WebView) {
                System.out.println("  ".repeat(depth) + "WebView" + id + " url: " + shadowOf((WebView) v).getLastLoadedUrl());
            } else if (v instanceof TextView) {
                TextView t = (TextView) v;
                sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(id)
                  .append(" \"").append(t.getText()).append('"');
                if (v instanceof EditText && t.getText().length() == 0 && t.getHint() != null)
                    sb.append(" (hint: ").append(t.getHint()).append(')');
                System.out.println(sb);
            } else if (!id.isEmpty() && !id.startsWith("#action_bar") && !id.equals("#content")) {
                System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + id
                        + (v instanceof ViewGroup ? " [" + ((ViewGroup) v).getChildCount() + " children]" : ""));
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
            }
        }

        private void shot(String file) throws Exception {
            View decor = current().getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(b));
            File out = new File(file);
            if (out.getParentFile() != null) out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) { b.compress(Bitmap.CompressFormat.PNG, 100, fos); }
            System.out.println("> screenshot " + out.getAbsolutePath()
                    + ("LEGACY".equals(System.getProperty("robolectric.graphicsMode")) ? " (LEGACY graphics: blank)" : ""));
        }
    }
}
