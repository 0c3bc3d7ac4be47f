/*
 * The constructor sets up the device once: it may put an upgrade offer on the server, registers a
 * fake media provider, adds system activities with intent filters and hooks the media player's
 * duration lookup. Three entry points serve the driver: obey runs a typed command, answer takes
 * each implicit intent the app starts, and step drains service starts and stops and diffs the
 * notifications. State carries between them: the camera command leaves the picture that answer's
 * camera shot writes, and answer's unknown-sources branch leaves the stopped activity that only a
 * later installs command resumes.
 */
package com.lorvelia.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import stubs.server.StubServer;

/**
 * The device's part for the launcher (AppMain): shared storage with its media store, a camera app, the
 * settings screen for installing unknown apps and a package installer; services run as Android runs them,
 * notifications printed as they are posted and removed; the network and its broadcast; what the media
 * player reads from a file. Commands (delegated by AppMain):
 *   camera FILE|#RRGGBB    what the camera shoots when the app asks it (else a grey picture)
 *   album FILE|#RRGGBB     a picture saved to the device's gallery (DCIM/Camera), as the media scanner lists it
 *   network wifi|mobile|none   switches the network and sends the connectivity broadcast
 *   installs allow|deny    the answer on the settings screen for installing unknown apps, then back to the app
 * With -Dapp.upgrade=VERSION[,forced] the backend stand-in offers that version from the start.
 */
final class AppDevice {
    /**
     * Used both in the installer's intent filter and to recognise install intents in answer.
     */
    private static final String APK = "application/vnd.android.package-archive";

    private final Application app;
    /**
     * Keyed by service class name, so a second start of a running service reaches the same
     * instance; kept across step calls.
     */
    private final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    /**
     * Notifications seen at the previous step, keyed tag/id, to print only new or replaced ones
     * and report removals.
     */
    private final Map<String, Notification> shown = new HashMap<>();
    /**
     * Null until a camera command, in which case the shot is grey.
     */
    private byte[] cameraPicture;
    /**
     * The activity answer paused and stopped for the settings screen; non-null only until the
     * installs command resumes it.
     */
    private Activity inSettings;
    /**
     * One counter for start ids across all services, so each startCommand gets a higher id than
     * the last.
     */
    private int startId;
    private int saved;

    AppDevice(Application app, StubServer server) {
        this.app = app;
        String upgrade = System.getProperty("app.upgrade", "");
        // An absent property gives an empty string; a value still in ${...} form is ignored the
        // same way.
        if (!upgrade.isBlank() && !upgrade.startsWith("${")) {
            String[] v = upgrade.split(",");
            // For VERSION,forced, v[0] is the version and setUpgrade gets 2; without ,forced it
            // gets 1.
            boolean forced = v.length > 1 && v[1].trim().equals("forced");
            server.setUpgrade(v[0].trim(), forced ? 2 : 1, -1, -1, null, "修复已知问题，提升签到与录音的稳定性。");
            System.out.println("> the backend offers version " + v[0].trim() + (forced ? " (forced)" : ""));
        }
        // shared storage mounted, with the media provider over it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        // Registering it under MediaStore.AUTHORITY lets the content resolver calls in save,
        // scanned and shoot reach it.
        Robolectric.buildContentProvider(FakeMediaProvider.class).create(media);
        // the system apps that answer the app's implicit intents
        IntentFilter camera = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.addCategory(Intent.CATEGORY_DEFAULT);
        systemActivity("com.android.camera2", "com.android.camera.CaptureActivity", camera);
        IntentFilter settings = new IntentFilter(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        settings.addCategory(Intent.CATEGORY_DEFAULT);
        // The settings intent carries a package: URI, so the filter needs that scheme.
        settings.addDataScheme("package");
        systemActivity("com.android.settings", "com.android.settings.Settings$ManageAppExternalSourcesActivity", settings);
        IntentFilter installer = new IntentFilter(Intent.ACTION_VIEW);
        installer.addCategory(Intent.CATEGORY_DEFAULT);
        installer.addDataScheme("content");
        try {
            installer.addDataType(APK);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        systemActivity("com.android.packageinstaller", "com.android.packageinstaller.InstallStart", installer);
        // the player learns a recording's length from its data, as a decoder would
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            Integer ms = durationMs(source);
            return ms == null ? null : new ShadowMediaPlayer.MediaInfo(ms, 0);
        });
    }

    private void systemActivity(String pkg, String cls, IntentFilter filter) {
        ComponentName c = new ComponentName(pkg, cls);
        // addActivityIfNotPresent keeps registration idempotent; the filter is what lets the
        // package manager resolve implicit intents to the component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    void obey(String command) throws IOException {
        // At most two parts, so a file path with spaces stays whole: album /tmp/a b.jpg gives arg
        // /tmp/a b.jpg.
        String[] w = command.split("\\s+", 2);
        String arg = w.length > 1 ? w[1].trim() : "";
        switch (w[0]) {
            case "camera":
                // The picture is read or made now, so a missing file fails at this command rather
                // than when the app opens the camera.
                cameraPicture = picture(arg);
                System.out.println("> the camera sees " + arg);
                break;
            case "album": save(picture(arg)); break;
            case "network": network(arg); break;
            case "installs": {
                // Valid only after answer has opened the settings screen.
                if (inSettings == null) throw new IllegalArgumentException("the settings screen for unknown apps is not open");
                // Any argument other than allow counts as deny.
                shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(arg.equals("allow"));
                System.out.println("> installing unknown apps " + (arg.equals("allow") ? "allowed" : "not allowed") + "; back to the app");
                // Restart, start and resume mirror a return to the activity answer stopped;
                // clearing inSettings makes a second installs fail.
                Instrumentation i = new Instrumentation();
                i.callActivityOnRestart(inSettings);
                i.callActivityOnStart(inSettings);
                i.callActivityOnResume(inSettings);
                inSettings = null;
                break;
            }
            default: throw new IllegalArgumentException("? " + w[0]);
        }
    }

    /** After each action: services run, notifications show. */
    void step() {
        // Services run first, so a notification posted while a service starts is printed in the
        // same step.
        services();
        notifications();
    }

    /** The system apps answer the app's implicit intents; false for an intent none of them takes. */
    boolean answer(Activity current, Intent next) throws IOException {
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction())) {
            shoot(current, next);
        } else if (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(next.getAction())) {
            // The app's activity is paused and stopped as if the settings screen covered it, and
            // stays so until installs.
            inSettings = current;
            Instrumentation i = new Instrumentation();
            i.callActivityOnPause(current);
            i.callActivityOnStop(current);
            System.out.println("> settings: install unknown apps from " + next.getData() + "? (installs allow | installs deny)");
        } else if (Intent.ACTION_VIEW.equals(next.getAction()) && APK.equals(next.getType())) {
            // The whole APK is read through the content resolver, only to print its size.
            try (InputStream in = app.getContentResolver().openInputStream(next.getData())) {
                System.out.println("> package installer: install " + next.getData() + " (" + in.readAllBytes().length + " bytes)?");
            }
        } else {
            return false;
        }
        return true;
    }

    /** The camera app writes its shot where the intent says and reports RESULT_OK. */
    private void shoot(Activity current, Intent capture) throws IOException {
        // The app decides where the photo goes through EXTRA_OUTPUT.
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        byte[] shot = cameraPicture != null ? cameraPicture : picture("#808080");
        try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
            o.write(shot);
        }
        // Only content URIs get the media scanner columns; a file URI is just written.
        if ("content".equals(out.getScheme())) scanned(out, shot);
        System.out.println("> camera: photo written to " + out);
        // The result intent is empty: the photo is at the EXTRA_OUTPUT URI, not in the result.
        shadowOf(current).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    private void save(byte[] picture) throws IOException {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_" + (++saved) + ".jpg");
        v.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        try (OutputStream o = app.getContentResolver().openOutputStream(uri)) {
            o.write(picture);
        }
        System.out.println("> album: " + scanned(uri, picture) + " (" + uri + ")");
    }

    /** What the media scanner fills in for a written picture; returns its file. */
    private String scanned(Uri uri, byte[] picture) throws IOException {
        String path;
        try (android.database.Cursor c = app.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        // Decoded only for its width and height.
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(picture));
        ContentValues v = new ContentValues();
        v.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        v.put(MediaStore.MediaColumns.SIZE, picture.length);
        v.put(MediaStore.MediaColumns.WIDTH, img.getWidth());
        v.put(MediaStore.MediaColumns.HEIGHT, img.getHeight());
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        // Pictures in one folder share a bucket: the ID is the hash of the lower-cased parent
        // directory path.
        v.put(MediaStore.MediaColumns.BUCKET_ID, new File(path).getParent().toLowerCase().hashCode());
        app.getContentResolver().update(uri, v, null, null);
        return path;
    }

    /** A named picture file, or a solid-colour JPEG made for the run. */
    private static byte[] picture(String arg) throws IOException {
        // Without a leading # the argument is a file path.
        if (!arg.startsWith("#")) {
            File f = new File(arg);
            if (!f.isFile()) throw new IllegalArgumentException("no picture file " + arg + " (or give a colour #RRGGBB)");
            return Files.readAllBytes(f.toPath());
        }
        // A 640x480 image filled with the colour, encoded as JPEG; Color.decode throws
        // NumberFormatException for a bad colour.
        BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(arg));
        g.fillRect(0, 0, 640, 480);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private void network(String kind) {
        // matches needs the whole string, so wifi2 is rejected.
        if (!kind.matches("wifi|mobile|none")) throw new IllegalArgumentException("network wifi | mobile | none");
        NetworkInfo.State wifi = kind.equals("wifi") ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.State mobile = kind.equals("mobile") ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // Both infos are always built; only the chosen kind is connected, and none leaves both
        // disconnected.
        NetworkInfo w = ShadowNetworkInfo.newInstance(wifi == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi);
        NetworkInfo m = ShadowNetworkInfo.newInstance(mobile == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, mobile);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo active = kind.equals("wifi") ? w : kind.equals("mobile") ? m : null;
        shadowOf(cm).setActiveNetworkInfo(active); // first: Robolectric clears the types' infos when none is active
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
        Intent changed = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The broadcast carries EXTRA_NO_CONNECTIVITY when nothing is active, else the active
        // type.
        if (active == null) changed.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        else changed.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, active.getType());
        app.sendBroadcast(changed);
        System.out.println("> network: " + kind);
    }

    /** Services the app started or stopped: created, given each start, destroyed when stopped or stopping itself. */
    private void services() {
        Intent i;
        // Drains every queued start; the first start of a class builds and creates the service,
        // later ones reuse the controller.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            String name = i.getComponent().getClassName();
            ServiceController<? extends Service> c = running.get(name);
            if (c == null) {
                try {
                    c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create();
                } catch (ClassNotFoundException e) {
                    // A class not on the classpath is reported and its start skipped.
                    System.out.println("> (service not in this app: " + name + ")");
                    continue;
                }
                running.put(name, c);
                System.out.println("> service " + c.get().getClass().getSimpleName() + " created");
            }
            // withIntent hands this start's intent to onStartCommand, with flags 0.
            c.withIntent(i).startCommand(0, ++startId);
        }
        while ((i = shadowOf(app).getNextStoppedService()) != null) {
            // Stops for services never created here find nothing and are ignored.
            ServiceController<? extends Service> c = running.remove(i.getComponent().getClassName());
            if (c != null) {
                c.destroy();
                System.out.println("> service " + c.get().getClass().getSimpleName() + " stopped");
            }
        }
        // Iterates over a copied array because entries are removed from running inside the loop,
        // which would break a live iterator.
        for (Map.Entry<String, ServiceController<? extends Service>> e : running.entrySet().toArray(new Map.Entry[0])) {
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                running.remove(e.getKey());
                e.getValue().destroy();
                System.out.println("> service " + e.getValue().get().getClass().getSimpleName() + " stopped itself");
            }
        }
    }

    private void notifications() {
        Map<String, Notification> now = new HashMap<>();
        for (StatusBarNotification s : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            // A null tag gives keys like null/3.
            String key = s.getTag() + "/" + s.getId();
            now.put(key, s.getNotification());
            // Compared by identity with the object seen last step, so a different Notification
            // under the same key prints again.
            if (shown.get(key) != s.getNotification()) {
                System.out.println("> notification " + s.getId() + ": " + s.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + s.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        for (String key : shown.keySet()) {
            // Only the id after the first slash is printed.
            if (!now.containsKey(key)) System.out.println("> notification " + key.substring(key.indexOf('/') + 1) + " removed");
        }
        shown.clear();
        shown.putAll(now);
    }

    /** The length of a WAV recording (what the recorder stand-ins write), from a file or a URL. */
    private static Integer durationMs(DataSource source) {
        try {
            // The path or URL lives in the DataSource's private dataSource field, read by
            // reflection.
            java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            String where = (String) f.get(source);
            byte[] head;
            long length;
            if (where.startsWith("http")) {
                // the device's network reaches every host through the stand-in, as the SDK's client does
                URL url = new URL(where);
                URL server = new URL(System.getProperty("tsdk.server"));
                // Same path and query, but sent to the host and port of tsdk.server, with the
                // original host in X-Original-Host.
                HttpURLConnection c = (HttpURLConnection) new URL(server.getProtocol(), server.getHost(), server.getPort(), url.getFile()).openConnection();
                c.setRequestProperty("X-Original-Host", url.getHost());
                try (InputStream in = c.getInputStream()) {
                    // The whole body is read, so its length is the size of the recording.
                    byte[] all = in.readAllBytes();
                    head = all;
                    length = all.length;
                }
            } else {
                File file = new File(where);
                // For a file only the 44 header bytes are read; the size comes from the file
                // system.
                length = file.length();
                try (InputStream in = new java.io.FileInputStream(file)) {
                    head = in.readNBytes(44);
                }
            }
            // The canonical WAV header is 44 bytes, starting RIFF with WAVE at byte 8; anything
            // shorter or different gives null.
            if (head.length < 44 || !new String(head, 0, 4).equals("RIFF") || !new String(head, 8, 4).equals("WAVE")) return null;
            // Byte rate is the little-endian int at offset 28. For 16 kHz mono 16-bit it is 32000,
            // so a 32044-byte file lasts (32044 - 44) * 1000 / 32000 = 1000 ms.
            int byteRate = ByteBuffer.wrap(head, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            return (int) ((length - 44) * 1000 / byteRate);
        } catch (IOException | ReflectiveOperationException e) {
            return null;
        }
    }
}
