package com.elmelin.BiblePuzzlesForToddlers;

import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity. The game's scene reads the more apps list through MoreAppsData, which
 * calls initMoreAppData to (re)load it.
 */
public class AppActivity extends Cocos2dxActivity {

    public static void initMoreAppData() {
        MoreAppsData moreAppsData = new MoreAppsData();
        moreAppsData.LoadMoreAppData((Activity) getContext());
    }
}
