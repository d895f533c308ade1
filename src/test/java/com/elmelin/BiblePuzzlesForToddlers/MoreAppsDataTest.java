/*
 * Runs MoreAppsData against a local HTTP server that serves the account list and the all-apps
 * JSON, with the server's base URL set as the firebase.storage.bucket property so that storage
 * download URLs point at it. Loads finish after the call that starts them returns, so each test
 * polls with await while idling the main looper. MoreAppsData keeps its list and flags in static
 * fields shared by every test, so start resets them before each test.
 */
package com.elmelin.BiblePuzzlesForToddlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Runs the more apps jobs as the game does: AppActivity started, then MoreAppsData's static calls. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsDataTest {
    private static final String BUCKET = "firebase.storage.bucket";
    private static final String ACCOUNT = "/itn_nutbolt_android_more_apps.json";
    private static final String ALL_APPS = "/itn_android_all_apps.json";
    private static final String PACKAGE = "com.elmelin.BiblePuzzlesForToddlers";

    private final Map<String, String> pages = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String page = pages.get(exchange.getRequestURI().getPath());
            // Any path not put in pages gets a 404 with the body "missing", which is how a page is
            // made to fail.
            byte[] body = (page == null ? "missing" : page).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // FirebaseStorage.getInstance reads this property on each call, so a test that clears it
        // changes every lookup made after that point.
        System.setProperty(BUCKET, base);
        // The account lists b.two before b.one, and getMoreAppCount's checks expect that order:
        // "Two" at index 0.
        pages.put(ACCOUNT, account("b.two", "b.one"));
        pages.put(ALL_APPS, allApps(app("b.one", "One", "YES", "3"), app("b.two", "Two", "YES", "5")));

        // Creating the activity runs Cocos2dxActivity.onCreate, which stores it as the static
        // context that AppActivity.initMoreAppData casts and passes on.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // With both fail flags true, the tests expect the next getMoreAppCount to start a fresh
        // load.
        MoreAppsData.AllAppJsonFail = true;
        MoreAppsData.AccountJsonFail = true;
        // With analytics null, logFirebaseEvent logs nothing until a load sets it.
        MoreAppsData.firebaseAnalytics = null;
        MoreAppsData.IsIconFrmPlyStoreNoJson = false;
    }

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty(BUCKET);
    }

    @Test
    public void getMoreAppCountLoadsTheList() throws Exception {
        // The first count returns 0 at once while the load it starts runs; the own package's entry
        // is not counted, so the result is 2.
        assertEquals(0, MoreAppsData.getMoreAppCount());
        await(() -> MoreAppsData.getMoreAppCount() == 2);

        assertEquals("Two", MoreAppsData.getMoreAppName(0));
        assertEquals("One", MoreAppsData.getMoreAppName(1));
        assertEquals("b.two.png", MoreAppsData.getMoreAppIconName(0));
        // StorageReference joins the bucket and the Icon path with one slash, giving base + "/" +
        // "icons/b.two.png".
        assertEquals(base + "/icons/b.two.png", MoreAppsData.getMoreAppIconLink(0));
        assertEquals("utm/b.two", MoreAppsData.getMoreAppUTMLink(0));
        assertEquals("ad/b.two", MoreAppsData.getMoreAppIconAdUTMLink(0));
        // Index 2 is past the end, and each of the four getters must give an empty string.
        assertEquals("", MoreAppsData.getMoreAppName(2) + MoreAppsData.getMoreAppIconName(2)
                + MoreAppsData.getMoreAppUTMLink(2) + MoreAppsData.getMoreAppIconAdUTMLink(2));
        assertEquals("#FF0000", activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
                .getString("moreapps_colorCode", null));

        // Emptying the own entry's ColorCode checks that the reload still finishes with two apps.
        pages.put(ALL_APPS, pages.get(ALL_APPS).replace("#FF0000", ""));
        new MoreAppsData().LoadMoreAppData(activity);
        await(() -> MoreAppsData.getMoreAppCount() == 2);
    }

    @Test
    public void kidsBuildListsCoppaAppsUpToItsAgeOthersListEveryLinkedApp() throws Exception {
        pages.put(ACCOUNT, account("b.a", "b.b", "b.c", "b.d", "b.e"));
        // B's Link becomes a blank " ". The own app's age is 5, so the kids list drops B (blank
        // link), C (not COPPA) and D (age 8) and keeps A and E ("any"), giving "A E".
        pages.put(ALL_APPS, allApps(app("b.a", "A", "YES", "3"), app("b.b", "B", "YES", "3").replace(base + "/page/b.b", " "),
                app("b.c", "C", "NO", "3"), app("b.d", "D", "YES", "8"), app("b.e", "E", "YES", "any")));
        MoreAppsData.getMoreAppCount();
        await(() -> MoreAppsData.getMoreAppCount() == 2);
        assertEquals("A E", MoreAppsData.getMoreAppName(0) + " " + MoreAppsData.getMoreAppName(1));

        MoreAppsData notForKids = new MoreAppsData();
        notForKids.iskids = false;
        notForKids.LoadMoreAppData(activity);
        // Without the kids filter only B drops out, leaving A, C, D, E, so indexes 1 and 2 are C
        // and D.
        await(() -> MoreAppsData.getMoreAppCount() == 4);
        assertEquals("C D", MoreAppsData.getMoreAppName(1) + " " + MoreAppsData.getMoreAppName(2));
    }

    @Test
    public void failedAccountLoadMakesTheNextCountReload() throws Exception {
        // The first JSON has an empty list for the package, and the second has an object where an
        // array is expected. The assertions expect each load to clear AccountJsonFail at once and
        // set it again when it fails.
        for (String json : new String[] {"{\"MoreAppsNutbolt\":[{\"" + PACKAGE + "\":[]}]}", "{\"MoreAppsNutbolt\":{}}"}) {
            pages.put(ACCOUNT, json);
            assertEquals(0, MoreAppsData.getMoreAppCount());
            assertFalse(MoreAppsData.AccountJsonFail);
            await(() -> MoreAppsData.AccountJsonFail);
        }
    }

    @Test
    public void withoutStorageTheFallbackHostFailsAndTheNextCountReloads() throws Exception {
        // With no bucket, every download URL fails, so both rounds end with AccountJsonFail set.
        System.clearProperty(BUCKET);
        for (int load = 0; load < 2; load++) {
            assertEquals(0, MoreAppsData.getMoreAppCount());
            assertFalse(MoreAppsData.AccountJsonFail);
            await(() -> MoreAppsData.AccountJsonFail);
        }
    }

    @Test
    public void iconLinkFallsBackWithoutStorageOrComesFromTheJson() throws Exception {
        MoreAppsData.getMoreAppCount();
        await(() -> MoreAppsData.getMoreAppCount() == 2);
        System.clearProperty(BUCKET);
        new MoreAppsData().getIcons(1);
        // With no bucket, the link is built from the fixed host and the icon path.
        assertEquals("https://www.moreapps-host.example/icons/b.one.png", MoreAppsData.getMoreAppIconLink(1));

        System.setProperty(BUCKET, base);
        MoreAppsData fromJson = new MoreAppsData();
        // With this flag, the link is Icon_Link_Playstore with "=s200" appended.
        fromJson.IsIconFromJsonPlaystore = true;
        fromJson.LoadMoreAppData(activity);
        await(() -> MoreAppsData.getMoreAppCount() == 2);
        assertEquals("https://play-lh.googleusercontent.com/b.two=s200", MoreAppsData.getMoreAppIconLink(0));
    }

    @Test
    public void storePageIconIsTheFirstPlayImageOnTheAppsPage() throws Exception {
        pages.put("/page/b.one", "<img src=\"https://play-lh.googleusercontent.com/one\"><img src=\"https://play-lh.googleusercontent.com/x\">");
        pages.put("/page/b.two", "<p>no icon</p>");
        MoreAppsData.IsIconFrmPlyStoreNoJson = true;
        MoreAppsData.getMoreAppCount();
        // One PlayStoreIcon log entry per app marks both page fetches as done; idling then runs
        // whatever they posted to the main thread.
        await(() -> ShadowLog.getLogsForTag("PlayStoreIcon").size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play-lh.googleusercontent.com/one=s200", MoreAppsData.getMoreAppIconLink(1));
        // b.two's page has no Play image, so its link stays empty.
        assertEquals("", MoreAppsData.getMoreAppIconLink(0));

        pages.put("/page/b.two", "<img src=\"https://play-lh.googleusercontent.com/two\">");
        // The loop keeps asking for index 0, and the assertion expects a later fetch to find the
        // new image.
        await(() -> MoreAppsData.getMoreAppIconLink(0).equals("https://play-lh.googleusercontent.com/two=s200"));
    }

    @Test
    public void playStoreAccountLinkLogsTheRedirectUnlessTurnedOff() throws Exception {
        MoreAppsData.getMoreAppCount();
        await(() -> MoreAppsData.getMoreAppCount() == 2);
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio+One&hl=en", MoreAppsData.getPlayStoreAccountLink());
        // RedirectToPlayStore is on by default, and the tests expect the redirect event to be
        // logged with the account link.
        assertTrue(events().contains("more_appsAnalytics_redirect"));

        ShadowLog.clear();
        MoreAppsData noRedirect = new MoreAppsData();
        noRedirect.RedirectToPlayStore = false;
        noRedirect.LoadMoreAppData(activity);
        await(() -> MoreAppsData.getMoreAppCount() == 2);
        assertEquals("", MoreAppsData.getPlayStoreAccountLink());
        assertFalse(events().contains("more_appsAnalytics_redirect"));
    }

    @Test
    public void logFirebaseEventLogsOnlyOnceALoadHasSetAnalytics() throws Exception {
        MoreAppsData.logFirebaseEvent("Early");
        assertEquals("", events());
        MoreAppsData.getMoreAppCount();
        // Play is logged at once, so the count call must set analytics before its load finishes.
        MoreAppsData.logFirebaseEvent("Play");
        assertTrue(events().contains("CocosMoreEvent Bundle[{CocosMore=Play}]"));
        // Letting the load finish keeps it from running on after stop shuts the server.
        await(() -> MoreAppsData.getMoreAppCount() == 2);
    }

    private static String events() {
        // FirebaseAnalytics.logEvent writes "name params" under this tag, one line per event.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg).collect(Collectors.joining("\n"));
    }

    /**
     * Polls for up to ten seconds, idling the main looper on each pass so that posted work runs,
     * then fails with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String account(String... bundles) {
        StringBuilder list = new StringBuilder();
        // Only the first entry has no leading comma, e.g. ("b.a","b.b") gives
        // {"bundle_name":"b.a"},{"bundle_name":"b.b"}.
        for (String bundle : bundles) list.append(list.length() == 0 ? "" : ",").append("{\"bundle_name\":\"").append(bundle).append("\"}");
        return "{\"MoreAppsNutbolt\":[{\"" + PACKAGE + "\":[" + list + "]}]}";
    }

    private String allApps(String... apps) {
        // The own app comes first with age 5 and color #FF0000, which the preference check can
        // tell apart from the others' #0D47A1.
        return "{\"AllApps\":[" + app(PACKAGE, "Own", "YES", "5").replace("#0D47A1", "#FF0000") + "," + String.join(",", apps) + "]}";
    }

    private String app(String bundle, String name, String coppa, String age) {
        // %1$s fills the icon, link, UTM and Play paths; %5$s puts Link at base/page/<bundle>,
        // which the server serves from pages.
        return String.format("{\"AppBundleID\":\"%1$s\",\"AppName\":\"%2$s\",\"Icon\":\"icons/%1$s.png\",\"Link\":\"%5$s/page/%1$s\","
                + "\"IsCoppa\":\"%3$s\",\"Account\":\"A\",\"Age\":\"%4$s\",\"UTM_Link\":\"utm/%1$s\",\"UTM_Link_IconAds\":\"ad/%1$s\","
                + "\"Icon_Link_Playstore\":\"https://play-lh.googleusercontent.com/%1$s\",\"ColorCode\":\"#0D47A1\"}",
                bundle, name, coppa, age, base);
    }
}
