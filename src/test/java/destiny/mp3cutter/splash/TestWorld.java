/*
 * Static helpers shared by the tests: an in-memory SQLite content provider, a track inserter, a
 * loopback web server behind every https URL, a browser-only activity resolver and a
 * looper-driving wait. requests, page and server are static, so they outlive a single test.
 * startWeb clears requests on every call but starts the server only once. await is how tests let
 * background threads and posted main-looper work run before they assert.
 */
package destiny.mp3cutter.splash;

import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

/** Test helpers: content providers backed by SQLite, a local web server, a browser, waiting. */
public final class TestWorld {
    /** One table holding the MediaStore audio or ContactsContract columns that the app reads. */
    public static class TableProvider extends ContentProvider {
        /**
         * Public so tests can insert and clear rows directly, without going through the provider.
         */
        public SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create gives an in-memory database, so each provider set up starts
            // with an empty table.
            db = SQLiteDatabase.create(null);
            // is_music defaults to 1, so a row inserted without it counts as music. display_name
            // and custom_ringtone serve the contact columns.
            db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, duration INTEGER,"
                    + " is_music INTEGER DEFAULT 1, display_name TEXT, custom_ringtone TEXT)");
            return true;
        }

        /**
         * Every URI maps to table t. A numeric last segment narrows the query to that row and
         * keeps the caller's filter. For example, ".../media/2" with "is_music=1" gives "_id = 2
         * AND (is_music=1)". Any other URI passes the selection through unchanged, including null.
         */
        String where(Uri uri, String selection) {
            String id = uri.getLastPathSegment();
            if (id == null || !id.matches("\\d+")) {
                return selection;
            }
            return "_id = " + id + (selection == null ? "" : " AND (" + selection + ")");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("t", projection, where(uri, selection), args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the given URI. A failed insert gives -1, so the URI ends
            // in /-1.
            return ContentUris.withAppendedId(uri, db.insert("t", null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("t", values, where(uri, selection), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Tests clear rows through db directly instead.
            throw new UnsupportedOperationException();
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same type, whatever it points at.
            return "audio/mpeg";
        }
    }

    public static TableProvider provider(String authority) {
        // Robolectric registers the provider under this authority and runs onCreate, so db exists
        // on return.
        return Robolectric.setupContentProvider(TableProvider.class, authority);
    }

    /** Adds a track and returns its content URI. */
    public static Uri song(TableProvider media, String title, String path, int isMusic) {
        // Every track lasts 180000 ms, which is three minutes.
        media.db.execSQL("INSERT INTO t (title, _data, duration, is_music) VALUES (?, ?, 180000, ?)",
                new Object[]{title, path, isMusic});
        // max(_id) read right after the insert gives the new row's id. The URI always uses the
        // external audio media path, whatever authority the provider was set up under.
        return Uri.parse("content://media/external/audio/media/" + media.db.compileStatement("SELECT max(_id) FROM t").simpleQueryForLong());
    }

    /** Every https request goes to a server on this machine, which records it and answers page. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the test thread writes it and the server thread reads it.
     */
    public static volatile String page = "";
    private static HttpServer server;

    public static void startWeb() throws IOException {
        // Keeps jsoup on URL connections, so its requests go through the https handler installed
        // below.
        System.setProperty("jsoup.useHttpClient", "false");
        requests.clear();
        // Later calls only clear the request log and keep the running server.
        if (server != null) {
            return;
        }
        // Port 0 lets the system choose a free port on the loopback address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // Every request, whatever its path, gets status 200 and the current page as its body.
            byte[] body = page.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The port is kept in a system property because a handler installed from an earlier class
        // loader cannot see this server field.
        System.setProperty("test.web.port", "" + server.getAddress().getPort());
        try {
            // Non-https protocols get null here, so their default handlers stay. An https URL is
            // reopened as http on the local port with the same path and query. The factory can be
            // set only once per JVM, and a second attempt throws an Error.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http://127.0.0.1:" + System.getProperty("test.web.port") + url.getFile()).openConnection();
                }

                @Override
                protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
                    return openConnection(url);
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier class loader: it reads the port from the system property
        }
    }

    /** Makes unresolvable intents fail, as on a device, with only a browser for http pages. */
    public static void browserOnly() {
        // With activity checking on, startActivity throws ActivityNotFoundException for an intent
        // that nothing resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only VIEW intents with the default category and an http scheme resolve, so market links
        // fail and http links reach this browser.
        filter.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** Runs the main looper, and its clock, until the condition holds or ten seconds pass, letting threads work. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds. Each round sleeps in real time so other
        // threads can work, then advances the main looper's clock by 20 ms. A condition that
        // already holds returns at once, with no idling.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }
}
