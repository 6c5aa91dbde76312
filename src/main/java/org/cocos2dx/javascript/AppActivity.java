/*
 * On creation, passes this activity to the utility, network, data, ad and purchase managers, and
 * the application to the A/B test manager, in a fixed order.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import org.cocos2dx.javascript.abtest.ABTestMng;
import org.cocos2dx.javascript.ad.ADManager;
import org.cocos2dx.javascript.pay.PurchaseMng;
import org.cocos2dx.javascript.util.DataMng;
import org.cocos2dx.javascript.util.NetworkManager;
import org.cocos2dx.javascript.util.UtilManager;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: it hands itself to every manager that the game's scripts call.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The engine's own activity setup runs before any manager is handed the activity.
        super.onCreate(savedInstanceState);
        UtilManager.getInstance().init(this);
        NetworkManager.getInstance().init(this);
        DataMng.getInstance().setActive(this);
        ADManager.getInstance().initMax(this);
        PurchaseMng.getInstance().init(this);
        // initSDK follows init on the same PurchaseMng instance.
        PurchaseMng.getInstance().initSDK();
        ABTestMng.getInstance().init(getApplication());
    }
}
