/*
 * Builds a list of other apps to show in a "more apps" screen. LoadMoreAppData first resolves the
 * account JSON and all-apps JSON locations through Firebase Storage, keeping fixed host URLs as a
 * fallback. Volley then fetches the account JSON to get the bundle IDs listed for this package,
 * and after that the all-apps JSON, whose matching entries fill a set of parallel static lists.
 * The static getters read those lists by index, and getMoreAppCount restarts the load while either
 * fetch is marked failed. Icon URLs come straight from the JSON, from Firebase Storage lookups, or
 * from each app's Play Store page, chosen by resource flags; the last two fill the icon list
 * asynchronously after it is built.
 */
package com.elmelin.BiblePuzzlesForToddlers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Loading runs through an instance, but every result lands in static fields, so the static getters
 * work without a reference to the instance, and each new load replaces what an earlier one left.
 */
public class MoreAppsData {
    String PACKAGE_NAME;
    /**
     * The app lists below are parallel: every accepted app adds one entry to each of them in the
     * same step, so one index refers to the same app in all of them.
     */
    private static Cocos2dxActivity me;
    private static final String LOG_TAG = "MoreAppsData_TAG";
    private static List<String> moreapp_isCoppa;
    private static List<String> moreapp_name;
    private static List<String> moreapp_icon;
    private static List<String> moreapps_bundle;
    private static List<String> moreapp_link;
    /**
     * Bundle IDs read from the account JSON for the current package, in file order; getAllAPPSData
     * uses this order for the final list.
     */
    private static List<String> mixbundles;
    private static List<String> moreapp_account;
    private static List<String> moreapps_age;
    private static List<String> moreapps_utmlink;
    private static List<String> moreapp_iconlink;
    private static List<String> moreapps_IconAdutmlink;
    /**
     * Only read by the log line in the age-parse fallback of getAllAPPSData.
     */
    public static String appage;
    public static String moreAppName;
    public static String moreAllApp;
    /**
     * Starts as a fixed host URL and is replaced by the Firebase download URI if that lookup
     * finishes first; getAllAPPSData reads whatever value it holds when it runs.
     */
    private String allapp_url;
    public static String moreJsonLink;
    public static String moreAppsLink;
    StorageReference urlRef;
    InstallReferrerClient referrerClient;
    FirebaseStorage storage;
    boolean found;
    private String currentVersion;
    public boolean iskids;
    public boolean RedirectToPlayStore;
    public boolean IsIconFromJsonPlaystore;

    /**
     * Read during class initialisation, so the Cocos2d-x context must already exist the first time
     * this class is touched.
     */
    public static boolean IsIconFrmPlyStoreNoJson = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.IsIconFromPlaystoreNoJson);

    private int TotalIconsVal;
    private String url;
    private String TAG = "UPVC";
    /**
     * Default colour code, overwritten by the "ColorCode" of the current app's entry in the
     * all-apps JSON.
     */
    String WhichColor = "#0D47A1";
    static FirebaseAnalytics firebaseAnalytics;
    /**
     * Both flags start true so that the first getMoreAppCount call, made before any load, triggers
     * one; LoadMoreAppData clears them, and any failed fetch sets them again.
     */
    public static boolean AllAppJsonFail = true;
    public static boolean AccountJsonFail = true;
    private final String prefKey = "checkedInstallReferrer";
    private final Executor backgroundExecutor = Executors.newSingleThreadExecutor();

    /**
     * Reads the three per-build flags from resources; like the static flag above, this needs the
     * Cocos2d-x context to be available.
     */
    public MoreAppsData() {
        iskids = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.iskids);
        RedirectToPlayStore = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.RedirectToPlayStore);
        IsIconFromJsonPlaystore = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.IsIconFromJsonPlaystore);
        TotalIconsVal = 0;
    }

    /**
     * Resolves where the account JSON lives and starts the chain that ends in getData. The account
     * JSON is found from the moreAppName string resource. The all-apps JSON location is resolved
     * in parallel.
     */
    public void LoadMoreAppData(Activity activity) {
        Log.d(LOG_TAG, "MoreAppData Init");
        // Cleared at the start so getMoreAppCount stops requesting reloads while this load is in
        // flight; failures along the chain set them back to true.
        AllAppJsonFail = false;
        AccountJsonFail = false;
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Log.d(LOG_TAG, "isKids = " + iskids + " RedirectToPlayStore = " + RedirectToPlayStore);
        // Firebase is initialised before getInstance so that the storage lookups below have a
        // default app to use.
        FirebaseApp.initializeApp(activity);
        storage = FirebaseStorage.getInstance();


        String MoreAppAccount = Cocos2dxActivity.getContext().getResources().getString(R.string.moreAppName);
        // Each recognised account name selects a store developer page, a Firebase Storage path and
        // a fallback host URL. urlRef must be set by one of these branches before getDownloadUrl
        // is called below.
        if (MoreAppAccount.equalsIgnoreCase("MoreAppsNutbolt")) {
            moreAppsLink = "https://play.google.com/store/apps/developer?id=Sample+Studio+One&hl=en";
            urlRef = storage.getReference().child("itn_nutbolt_android_more_apps.json");
            url = "https://www.moreapps-host.example/itn_nutbolt_android_more_apps.json";
        } else if (MoreAppAccount.equalsIgnoreCase("MoreAppsAccountB")) {
            moreAppsLink = "https://play.google.com/store/apps/developer?id=Sample+Studio+Two";
            urlRef = storage.getReference().child("itn_accountb_android_more_apps.json");
            url = "https://www.moreapps-host.example/itn_accountb_android_more_apps.json";
        } else if (MoreAppAccount.equalsIgnoreCase("MoreAppsAccountC")) {
            moreAppsLink = "https://play.google.com/store/apps/developer?id=Sample+Studio+Three";
            urlRef = storage.getReference().child("itn_nutgenix_android_more_apps.json");
            url = "https://www.moreapps-host.example/itn_nutgenix_android_more_apps.json";
        }

        Log.d(LOG_TAG, "MoreAppAccount = " + MoreAppAccount);

        // With redirects off the link is blanked, so getPlayStoreAccountLink returns an empty
        // string and logs no analytics event.
        if (!RedirectToPlayStore) moreAppsLink = "";


        // Fresh empty lists make the getters and getMoreAppCount see zero apps during loading
        // rather than null or the results of an earlier load.
        moreapp_isCoppa = new ArrayList<String>();
        moreapp_name = new ArrayList<String>();
        moreapp_icon = new ArrayList<String>();
        moreapps_bundle = new ArrayList<String>();
        moreapp_link = new ArrayList<String>();
        mixbundles = new ArrayList<String>();

        moreapp_account = new ArrayList<String>();
        moreapps_age = new ArrayList<String>();
        moreapps_utmlink = new ArrayList<String>();

        moreapp_iconlink = new ArrayList<String>();
        moreapps_IconAdutmlink = new ArrayList<String>();

        Log.d(LOG_TAG, "Firebase Account Json Init");

        // On success the download URI replaces the fallback URL before getData reads it, and the
        // Firebase source is recorded in analytics.
        urlRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                Log.d(LOG_TAG, "Firebase Account Json response Success");
                System.out.println("URL : 0" + uri.toString());
                url = uri.toString();

                Bundle b = new Bundle();
                b.putString("more_appsClick", "MoreApps");
                b.putString("more_appstype", "Firebase");
                firebaseAnalytics.logEvent("more_appsAnalytics_firebase", b);

                // These three values must be set before getData, because its response handler uses
                // them as JSON keys and for matching.
                PACKAGE_NAME = activity.getPackageName();
                moreAppName = activity.getResources().getString(R.string.moreAppName);
                moreAllApp = activity.getResources().getString(R.string.moreAllApp);

                Log.d("PackageName", "showMoreAppDialog: " + PACKAGE_NAME);

                getData(activity, activity);
            }
        });
        // On failure url keeps the fallback host URL chosen above, so getData still runs, only
        // against the other source.
        urlRef.getDownloadUrl().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                System.out.println("URL : 1" + e.getMessage());
                Log.e(LOG_TAG, "Firebase Account Json response Failed");
                Log.d(LOG_TAG, "Examplesoft server Account Josn Link init");

                Bundle b = new Bundle();
                b.putString("more_appsClick", "MoreApps");
                b.putString("more_appstype", "Examplesoft");
                firebaseAnalytics.logEvent("more_appsAnalytics_itech", b);

                PACKAGE_NAME = activity.getPackageName();
                moreAppName = activity.getResources().getString(R.string.moreAppName);
                moreAllApp = activity.getResources().getString(R.string.moreAllApp);
                getData(activity, activity);

                Log.d("PackageName", "showMoreAppDialog: " + PACKAGE_NAME);
            }
        });

// Fetch AllApp Json File

        StorageReference allappUrlRef = storage.getReference().child("itn_android_all_apps.json");
        Log.d(LOG_TAG, "Firebase AllApp Json Init");
        // Preset fallback, used when the Firebase lookup fails or has not finished by the time
        // getAllAPPSData runs.
        allapp_url = "https://www.moreapps-host.example/itn_android_all_apps.json";

        allappUrlRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                Log.d(LOG_TAG, "Firebase AllApp Json response Success");
                System.out.println("URL : 0" + uri.toString());
                // The download URI replaces the fallback host URL set above, which getAllAPPSData
                // uses if the account JSON loads before this lookup resolves.
                allapp_url = uri.toString();
            }
        });
        allappUrlRef.getDownloadUrl().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                System.out.println("URL : 1" + e.getMessage());
                Log.e(LOG_TAG, "Firebase AllApp Json response Failed");
                Log.d(LOG_TAG, "Examplesoft server AllApp Josn Link init");
                // Re-sets the same fallback so a failed lookup leaves allapp_url with a usable
                // value.
                allapp_url = "https://www.moreapps-host.example/itn_android_all_apps.json";

            }
        });

    }

    /**
     * Fetches the account JSON from url. It expects an object keyed by moreAppName holding an
     * array, whose every element maps PACKAGE_NAME to an array of objects with "bundle_name". The
     * collected bundle names go to getAllAPPSData. Any other shape, an empty result or a network
     * error sets AccountJsonFail.
     */
    private void getData(Activity activity, Context context) {
        StringRequest accountRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(LOG_TAG, "Account Json Load Success");
                try {
                    System.out.println("Response: " + response);

                    // All lists are replaced here, on Volley's response thread, so a reload
                    // discards old entries instead of appending to them.
                    moreapp_isCoppa = new ArrayList<String>();
                    moreapp_name = new ArrayList<String>();
                    moreapp_icon = new ArrayList<String>();
                    moreapps_bundle = new ArrayList<String>();
                    moreapp_link = new ArrayList<String>();
                    mixbundles = new ArrayList<String>();

                    moreapp_account = new ArrayList<String>();
                    moreapps_age = new ArrayList<String>();
                    moreapps_utmlink = new ArrayList<String>();

                    moreapp_iconlink = new ArrayList<String>();
                    moreapps_IconAdutmlink = new ArrayList<String>();

                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray(moreAppName);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject tmp = jsonArray.getJSONObject(i);
                            // getJSONArray throws if an element lacks the PACKAGE_NAME key, which
                            // ends in the JSONException handler with AccountJsonFail set.
                            JSONArray newTmpJson = tmp.getJSONArray(PACKAGE_NAME);
                            // An empty array for this package stops the loop; bundles gathered
                            // from earlier elements still reach the size check below.
                            if (newTmpJson.length() <= 0) {
                                AccountJsonFail = true;
                                Log.e(LOG_TAG, "Account Json Load error 5 Current Package name Data not found");
                                playStoreRedirectLogs();
                                break;
                            }
                            Log.d(LOG_TAG, "Account Json Current Package name Data found");
                            for (int j = 0; j < newTmpJson.length(); j++) {
                                JSONObject newtmp = newTmpJson.getJSONObject(j);
                                mixbundles.add(newtmp.getString("bundle_name"));
                                Log.d("Data", "Not Installed onResponse: " + newtmp.getString("bundle_name"));
                            }
                        }
                        Log.d(LOG_TAG, "MixBundleSize onResponse: " + mixbundles.size());
                        // Only a non-empty bundle list goes on to the second request. For example,
                        // two elements each listing three bundles give six names, duplicates
                        // included.
                        if (mixbundles.size() > 0) {
                            getAllAPPSData(activity, activity, mixbundles);
                        } else {
                            AccountJsonFail = true;
                            Log.e(LOG_TAG, "Account Json Load error 4");
                            playStoreRedirectLogs();
                        }
                    } else {
                        AccountJsonFail = true;
                        Log.e(LOG_TAG, "Account Json Load error 3");
                        playStoreRedirectLogs();
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Account Json Load error 2");
                    AccountJsonFail = true;
                    playStoreRedirectLogs();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AccountJsonFail = true;
                Log.e(LOG_TAG, "Account Json Load error 1");
                playStoreRedirectLogs();
            }
        });
        // The request runs asynchronously; this method returns at once and the handlers above run
        // when the response or error arrives.
        Volley.newRequestQueue(context).add(accountRequest);
    }

    /**
     * Returns the number of apps ready to show, measured on the icon-link list that every accepted
     * app adds to. While either fetch is marked failed it starts a new load through AppActivity
     * and returns 0, so a caller polling this value retries the load automatically.
     */
    public static int getMoreAppCount() {
        if (AllAppJsonFail || AccountJsonFail) {
            Log.e(LOG_TAG, "Reloading MoreAppsData");
            AppActivity.initMoreAppData();
            return 0;
        }
        // Counts as soon as the list is built, even if asynchronous icon lookups have not yet
        // filled its entries.
        if (moreapp_iconlink != null) return moreapp_iconlink.size();
        return 0;
    }

    /**
     * Like the other index getters, returns an empty string for a null list or an index past the
     * end rather than throwing.
     */
    public static String getMoreAppName(int index) {
        if (moreapp_name == null) return "";
        if (moreapp_name.size() <= index) return "";
        return moreapp_name.get(index);
    }

    /**
     * Drops everything up to and including the first "/": "icons/app.png" gives "app.png" and
     * "a/b/c.png" gives "b/c.png". With no slash, indexOf returns -1, so the whole string is
     * returned.
     */
    public static String getMoreAppIconName(int index) {
        if (moreapp_icon == null) return "";
        if (moreapp_icon.size() <= index) return "";
        String icoName = moreapp_icon.get(index);
        icoName = icoName.substring(icoName.indexOf("/") + 1);
        return icoName;
    }

    /**
     * When page scraping is enabled and this entry is still empty, a background fetch is started
     * and the current empty value is returned. A later call sees the filled URL, and each call
     * made while the entry is empty starts another fetch.
     */
    public static String getMoreAppIconLink(int index) {
        if (moreapp_iconlink == null) return "";
        if (moreapp_iconlink.size() <= index) return "";
        if (IsIconFrmPlyStoreNoJson && Objects.equals(moreapp_iconlink.get(index), "")) {
            if (moreapp_link != null && moreapp_link.size() > 0) getPlayStoreIconLink(index);
        }
        return moreapp_iconlink.get(index);
    }

    // Returns the redirect URL
    public static String getPlayStoreAccountLink() {
        // Returns the blank link without logging when redirects are off. A null link before
        // loading is not equal to "", so it falls through and is returned as null.
        if (Objects.equals(moreAppsLink, "")) return moreAppsLink;
        if (firebaseAnalytics != null) {
            Bundle b = new Bundle();
            b.putString("more_appsClick", "MoreApps");
            b.putString("more_appstype", "Redirect");
            firebaseAnalytics.logEvent("more_appsAnalytics_redirect", b);
        }
        return moreAppsLink;
    }


    public static String getMoreAppUTMLink(int index) {
        if (moreapps_utmlink == null) return "";
        if (moreapps_utmlink.size() <= index) return "";
        return moreapps_utmlink.get(index);
    }


    public static String getMoreAppIconAdUTMLink(int index) {
        if (moreapps_IconAdutmlink == null) return "";
        if (moreapps_IconAdutmlink.size() <= index) return "";
        return moreapps_IconAdutmlink.get(index);
    }


    /**
     * Fills the parallel lists with the apps in bundles, filtered for kids builds, and then starts
     * the icon lookups.
     */
    private void getAllAPPSData(Activity activity, Context context, List<String> bundles) {
        StringRequest allAppsRequest = new StringRequest(Request.Method.GET, allapp_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(LOG_TAG, "Allapp Json Load Success");

                try {

                    moreapp_isCoppa = new ArrayList<String>();
                    moreapp_name = new ArrayList<String>();
                    moreapp_icon = new ArrayList<String>();
                    moreapps_bundle = new ArrayList<String>();
                    moreapp_link = new ArrayList<String>();

                    moreapp_account = new ArrayList<String>();
                    moreapps_age = new ArrayList<String>();
                    moreapps_utmlink = new ArrayList<String>();

                    moreapps_IconAdutmlink = new ArrayList<String>();
                    moreapp_iconlink = new ArrayList<String>();

                    JSONObject jsonObject = new JSONObject(response);

                    // An empty bundle list marks the all-apps load failed before any entry is
                    // read.
                    if (bundles.size() <= 0) {
                        AllAppJsonFail = true;
                        Log.e(LOG_TAG, "Allapp Json Load Error 3");
                        playStoreRedirectLogs();
                        return;
                    }
                    String Age = "";
                    JSONArray jsonArray = jsonObject.getJSONArray(moreAllApp);
                    // First pass: finds the current package's own entry to get the age limit and
                    // colour code. If none is found, Age stays empty.
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject tmp = jsonArray.getJSONObject(k);

                        if (tmp.getString("AppBundleID").equalsIgnoreCase(PACKAGE_NAME)) {

                            Age = tmp.getString("Age");
                            WhichColor = tmp.getString("ColorCode");
                            // The colour code is saved under "moreapps_colorCode" in the
                            // "Cocos2dxPrefsFile" preferences, so it outlives this process.
                            SharedPreferences preferences = Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("moreapps_colorCode", WhichColor);
                            editor.apply();

                            System.out.println("Current Age" + Age);
                            break;
                        }
                    }
                    // Outer loop over bundles, inner over the JSON array: a bundle listed twice in
                    // the account JSON produces two entries, and a bundle missing from the
                    // all-apps JSON produces none.
                    for (int i = 0; i < bundles.size(); i++) {
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject tmp = jsonArray.getJSONObject(k);
                            if (tmp.getString("AppBundleID").equalsIgnoreCase(bundles.get(i))) {
                                System.out.println("AllResponse: " + "tmp " + tmp);
                                System.out.println("AllResponse: " + "under tmp ");
                                // Both checks test the same thing, a Link that is not blank after
                                // trimming; entries without a store link are skipped in every
                                // build.
                                if (!tmp.getString("Link").trim().equalsIgnoreCase("") &&
                                        tmp.getString("Link").trim().length() != 0) {
                                    System.out.println("AllResponse: " + "under link " + tmp.getString("Link"));
                                    if (!iskids) {
                                        System.out.println("AllResponse: " + "non kids " + tmp.getString("Link"));
                                        moreapp_name.add(tmp.getString("AppName"));
                                        moreapp_icon.add(tmp.getString("Icon"));
                                        moreapp_link.add(tmp.getString("Link"));
                                        moreapps_bundle.add(tmp.getString("AppBundleID"));

                                        moreapp_isCoppa.add(tmp.getString("IsCoppa"));
                                        moreapp_account.add(tmp.getString("Account"));
                                        moreapps_age.add(tmp.getString("Age"));
                                        moreapps_utmlink.add(tmp.getString("UTM_Link"));
                                        moreapps_IconAdutmlink.add(tmp.getString("UTM_Link_IconAds"));

                                        if (IsIconFromJsonPlaystore) {
                                            // Each field is read with getString, so a matched
                                            // entry missing any of these keys throws JSONException
                                            // and marks the whole load failed.
                                            moreapp_iconlink.add(tmp.getString("Icon_Link_Playstore") + "=s200");
                                        } else {
                                            // An empty placeholder keeps this list aligned with
                                            // the others; the icon lookups further down fill it by
                                            // index.
                                            moreapp_iconlink.add("");
                                        }

                                    } else { // if kids
                                        System.out.println("AllResponse: " + "kids " + tmp.getString("Link"));
                                        if (tmp.getString("IsCoppa").equalsIgnoreCase("YES")) {
                                            try {
                                                System.out.println("Ages:" + Integer.parseInt(tmp.getString("Age")) + "<=" + Integer.parseInt(Age));
                                                // With current Age "5", an entry with Age "3" is
                                                // kept and one with "7" is left out.
                                                if (Integer.parseInt(tmp.getString("Age")) <= Integer.parseInt(Age)) {
                                                    moreapp_name.add(tmp.getString("AppName"));
                                                    moreapp_icon.add(tmp.getString("Icon"));
                                                    moreapp_link.add(tmp.getString("Link"));
                                                    moreapps_bundle.add(tmp.getString("AppBundleID"));

                                                    moreapp_isCoppa.add(tmp.getString("IsCoppa"));
                                                    moreapp_account.add(tmp.getString("Account"));
                                                    moreapps_age.add(tmp.getString("Age"));
                                                    moreapps_utmlink.add(tmp.getString("UTM_Link"));
                                                    moreapps_IconAdutmlink.add(tmp.getString("UTM_Link_IconAds"));
                                                    if (IsIconFromJsonPlaystore) {
                                                        moreapp_iconlink.add(tmp.getString("Icon_Link_Playstore") + "=s200");
                                                    } else {
                                                        moreapp_iconlink.add("");
                                                    }

                                                }
                                            } catch (Exception e) {
                                                // Unparsable age: include the app anyway
                                                e.printStackTrace();
                                                // The fallback also covers an empty current Age,
                                                // left when this package has no entry: parseInt("")
                                                // throws, so every COPPA app with a link is
                                                // included.
                                                System.out.println("Ages:ERROR" + appage + " => " + tmp.getString("Age"));
                                                moreapp_name.add(tmp.getString("AppName"));
                                                moreapp_icon.add(tmp.getString("Icon"));
                                                moreapp_link.add(tmp.getString("Link"));
                                                moreapps_bundle.add(tmp.getString("AppBundleID"));
                                                moreapp_isCoppa.add(tmp.getString("IsCoppa"));
                                                moreapp_account.add(tmp.getString("Account"));
                                                moreapps_age.add(tmp.getString("Age"));
                                                moreapps_utmlink.add(tmp.getString("UTM_Link"));
                                                moreapps_IconAdutmlink.add(tmp.getString("UTM_Link_IconAds"));
                                                if (IsIconFromJsonPlaystore) {
                                                    moreapp_iconlink.add(tmp.getString("Icon_Link_Playstore") + "=s200");
                                                } else {
                                                    moreapp_iconlink.add("");
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }

                        String clr = WhichColor;
                        if (clr != null) {
                            // The parsed value is not kept; this call only checks the colour code.
                            // An empty or invalid code is logged and the list is kept.
                            try {
                                Color.parseColor(clr);
                            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                                Log.e(LOG_TAG, "Allapp Json invalid ColorCode " + clr);
                            }
                        }

                        // Picks the icon source. Page scraping takes precedence. Firebase lookups
                        // run only when the JSON did not already supply Play Store links.
                        // Otherwise the links added above are final.
                        if (IsIconFrmPlyStoreNoJson) {
                            if (moreapp_link != null && moreapp_link.size() > 0) {
                                for (int i = 0; i < moreapp_link.size(); i++) {
                                    getPlayStoreIconLink(i);
                                }
                            }
                        } else {
                            if (!IsIconFromJsonPlaystore && moreapp_icon != null && moreapp_icon.size() > 0) {
                                for (int i = 0; i < moreapp_icon.size(); i++) {
                                    getIcons(i);
                                }
                            }
                        }
                } catch (JSONException e) {
                    // A missing key or a malformed response lands here; AllAppJsonFail makes the
                    // next getMoreAppCount call start a reload.
                    AllAppJsonFail = true;
                    Log.e(LOG_TAG, "Allapp Json Load Error 2");
                    playStoreRedirectLogs();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AllAppJsonFail = true;
                Log.e(LOG_TAG, "Allapp Json Load Error 1");
                playStoreRedirectLogs();
            }
        });
        // The request goes on its own new queue, created from the given context.
        Volley.newRequestQueue(context).add(allAppsRequest);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package not installed on the device, which
     * is the only case that returns false. The result is also left in the shared found field.
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        found = true;
        try {
            packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    public void playStoreRedirectLogs() {}

    /**
     * Does nothing until LoadMoreAppData has set firebaseAnalytics.
     */
    public static void logFirebaseEvent(String event) {
        if (firebaseAnalytics != null) {
            Bundle b = new Bundle();
            b.putString("CocosMore", event);
            firebaseAnalytics.logEvent("CocosMoreEvent", b);
            Log.d(LOG_TAG, "logFirebaseEvent " + event);
        }
    }


    /**
     * Loads the store page at moreapp_link[index] on a one-off background thread and takes the
     * first quoted URL matching the pattern as the icon. It strips the quotes and appends the size
     * suffix. No match or an IOException only logs, leaving the entry as it was.
     */
    public static void getPlayStoreIconLink(int index) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());


        executor.execute(() -> {
            try {
                // The list is read on the background thread, so index must be valid for
                // moreapp_link when the task runs or get throws there.
                String url = "" + moreapp_link.get(index);
                // A mobile browser user agent and a referer header are sent, and the connection
                // times out after 20000 ms.
                String html = Jsoup.connect(url)
                        .userAgent("Mozilla/5.0 (Linux; Android 10; SM-G973F Build/QP1A.190711.020; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/74.0.3729.157 Mobile Safari/537.36")
                        .header("referer", "https://www.google.com/")
                        .timeout(20000)
                        .get()
                        .toString();

                Log.d("HTML Response", html);

                // Find first icon URL using regex
                Pattern pattern = Pattern.compile("\"https://play-lh.googleusercontent.com/[^\"]+\"");
                Matcher matcher = pattern.matcher(html);

                if (matcher.find()) {
                    String iconUrl = matcher.group(0).replace("\"", "") + "=s200";
                    Log.d("PlayStoreIcon", "Icon URL: " + iconUrl);
                    // The write runs on the main thread, where the list is loaded. The size check
                    // keeps it in range if a reload has since replaced the list with a shorter one.
                    handler.post(() -> {
                        if (moreapp_iconlink.size() > index) moreapp_iconlink.set(index, iconUrl);
                    });
                } else {
                    Log.e("PlayStoreIcon", "Icon URL not found!");
                }
            } catch (IOException e) {
                Log.e("PlayStoreIcon", "Error fetching icon", e);
            }
        });
        // shutdown does not cancel the task already submitted; it lets the task finish and then
        // lets the thread end, so no executor is left running per call.
        executor.shutdown();
    }


    /**
     * Resolves the Firebase Storage path in moreapp_icon[index] to a download URL and stores it at
     * the same index of moreapp_iconlink. If the lookup fails it stores the fixed host URL with
     * that path appended instead. The size checks skip the write if a reload has since shortened
     * the list.
     */
    public void getIcons(int index) {
        FirebaseStorage storageRef = FirebaseStorage.getInstance();
        StorageReference urlRef = storageRef.getReference().child(moreapp_icon.get(index));
        urlRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                System.out.println("App ICON Data : 0 " + uri.toString());
                if (moreapp_iconlink.size() > index) moreapp_iconlink.set(index, uri.toString());
                // Counts finished lookups of either outcome; the count is only logged.
                TotalIconsVal++;
                Log.d(LOG_TAG, "MoreApp icon Firebase link " + TotalIconsVal);
            }
        });
        urlRef.getDownloadUrl().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                System.out.println("App ICON Data : 1" + e.getMessage());
                Uri uri = Uri.parse("https://www.moreapps-host.example/" + moreapp_icon.get(index));
                if (moreapp_iconlink.size() > index) moreapp_iconlink.set(index, uri.toString());
                TotalIconsVal++;
                Log.d(LOG_TAG, "MoreApp icon ExamplesoftServer link " + TotalIconsVal);

            }
        });

    }

}
