/*
 * Connects in-app purchasing through the billing utility library to the game's JavaScript layer. A
 * single lazily created instance holds the activity, the product list and the context of the last
 * request. initSDK builds the verify and billing utilities with this object as the listener for
 * setup, product query, purchase, history, consume and verify results. The static entry points
 * record a request type or SKU and then start a billing call. The listener methods answer by
 * evaluating window.PayUtils functions on the GL thread. init (or setActivity) and then initSDK
 * must run before any purchase or query, because both utilities are built with the activity.
 */
package org.cocos2dx.javascript.pay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.yifants.sdk.purchase.GoogleBillingUtil;
import com.yifants.sdk.purchase.GooglePurchase;
import com.yifants.sdk.purchase.VerifyPurchaseUtil;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.util.DataMng;
import org.cocos2dx.javascript.util.UtilManager;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Handles every callback that initSDK registers, except purchase-flow results, which go to the
 * onPurchaseFinishedListener field.
 */
public class PurchaseMng implements GoogleBillingUtil.OnQueryPurchasesAsyncListener, GoogleBillingUtil.OnConsumeFinishedListener, VerifyPurchaseUtil.OnVerifyPurchaseListener, GoogleBillingUtil.OnQueryHistoryQurchaseListener, GoogleBillingUtil.OnStartSetupFinishedListener, GoogleBillingUtil.OnQueryFinishedListener, GoogleBillingUtil.OnQueryUnConsumeOrderListener{
    /**
     * The activity is handed to both builders in initSDK and to purchaseInApp in payProduct, so it
     * must be set before either is called.
     */
    private Activity activity = null;

    /**
     * Product IDs. Remove-ads is matched by exact string, while coin products are usually
     * recognised by the substring "coin". All eight IDs are copied into inAppSKUS.
     */
    public String sku_coin1000  = "g7_coba010610001.coin1000.99";
    public String sku_coin10000  = "g7_coba010610001.coin1000.199";
    public String sku_coin100000  = "g7_coba010610001.coin1000.1999";
    public String sku_noads  = "g7_coba010610001.removeads.499";

    public String sku_coin2000  = "g7_coba010610001.coin2000.99";
    public String sku_coin3000  = "g7_coba010610001.coin3000.199";
    public String sku_coin4000  = "g7_coba010610001.coin4000.299";
    public String sku_coin5000  = "g7_coba010610001.coin5000.499";


    /**
     * Request types are stored in getType. Only GET_TYPE_STORE is ever compared, in
     * onQueryPurchasesAsyncCallback.
     */
    public static String GET_TYPE_MAIN = "MAIN";
    public static String GET_TYPE_START = "START";
    /**
     * 支付
     */
    public static String GET_TYPE_STORE = "STORE";

    /**
     * Set to STORE by payProduct, or to whatever string consumeOrder or checkAdsOrder receives. It
     * is read only when the owned-purchases query returns.
     */
    private String getType = "";



    /**
     * 支付商品
     */
    public static void payProduct(final String sku)
    {
        // A null or empty SKU returns silently, and script gets no status report.
        if(sku == null || sku.length() == 0)
            return ;
        // Accepts the exact remove-ads ID or any ID that contains "coin". For example, "x.coin50"
        // passes even though it is not in inAppSKUS, while "x.gems" is logged and dropped.
        if (!PurchaseMng.getInstance().sku_noads.equals(sku) && sku.indexOf("coin") < 0)
        {
            PurchaseMng.getInstance().log("[PurchaseMng] payProduct error sku："+sku);
            return ;
        }
        // Both values are stored before the purchase starts. Later cancel, error, pending and
        // failure callbacks label their reports with currentPaurchseSKU, and the query callback
        // uses it to choose its branch.
        PurchaseMng.getInstance().getType = GET_TYPE_STORE;
        PurchaseMng.getInstance().currentPaurchseSKU = sku;
        PurchaseMng.getInstance().log("[PurchaseMng] start payProduct sku："+sku);
        GoogleBillingUtil.getInstance().purchaseInApp(PurchaseMng.getInstance().activity, sku);
    }

    /**
     * 查询未消耗的inapp订单
     */
    public static void consumeOrder(final String sku)
    {
        // The argument is stored as the request type, not as a SKU. If the value is not "STORE"
        // and no payProduct has run, the query result consumes every owned purchase listed in
        // inAppSKUS.
        PurchaseMng.getInstance().getType = sku;
        PurchaseMng.getInstance().log("[PurchaseMng] consumeOrder sku："+sku);
        GoogleBillingUtil.getInstance().queryPurchasesInApp();
    }

    /**
     * 查询inapp历史订单
     */
    public static void checkAdsOrder(final String sku)
    {
        // The history result arrives in onPurchaseHistoryResponse, which signals script once if
        // the remove-ads product appears.
        PurchaseMng.getInstance().getType = sku;
        PurchaseMng.getInstance().log("[PurchaseMng] checkAdsOrder sku："+sku);
        GoogleBillingUtil.getInstance().queryHistoryInApp();
    }

    private static PurchaseMng instance;


    /**
     * The array is filled from the sku_ fields when the instance is constructed, so reassigning a
     * field later does not change it. It is passed to setInAppSKUS and serves as the allow-list
     * for consume-all.
     */
    public String[] inAppSKUS = new String[]{sku_coin1000, sku_coin10000, sku_coin100000,
            sku_coin2000, sku_coin3000, sku_coin4000, sku_coin5000,
            sku_noads  };

    /**
     * 调试模式
     */
    boolean debugAble = false;
    /**
     * inapp消耗
     */
    boolean mAutoConsumeEnabled = true;
    /**
     * 验证模式
     * false 手动验证就需要自己调用verifyPurchaseUtil.verifyPurchase(responseCode, purchase); 来验证
     */
    boolean autoVerifyAble = true;
    /**
     * Starts true and is set to false only by onPurchaseFailed for response code 7. The query
     * callback reads it to decide whether an owned remove-ads purchase is consumed.
     */
    boolean isPurchase = true;

    /**
     * Replaced by a one-element list on each completed purchase, or by the full result of an
     * owned-purchases query. The consume callbacks search it by token, so a token that is not in
     * the current list reports nothing.
     */
    private List<Purchase> inappPurchaseList;
    private List<Purchase> subPurchaseList;


    /**
     * The instance is created on the first call. Static entry points and callbacks all reach
     * shared state through it.
     */
    public static PurchaseMng getInstance() {
        if (instance == null)
        {
            instance = new PurchaseMng();
        }
        return instance;
    }

    /**
     * Only stores the activity; initSDK still has to be called afterwards.
     */
    public void init(Activity act) {
        activity = act;
    }
    /**
     * Holds the last SKU passed to payProduct and is never cleared by the code here. An empty
     * value selects the consume-all branch in onQueryPurchasesAsyncCallback.
     */
    private String  currentPaurchseSKU ="";
    GoogleBillingUtil googleBillingUtil = null;
    VerifyPurchaseUtil verifyPurchaseUtil = null;
    /**
     * The verify utility is built first because the billing builder receives it when
     * autoVerifyAble is true. With that default, verification runs automatically, up to 15
     * attempts, and onPurchaseCompleted skips its manual verify call.
     */
    public void initSDK() {
        log("start init purchase");

        verifyPurchaseUtil = VerifyPurchaseUtil.getInstance()
                /*配置重试次数*/
                .setMaxVerifyTime(15)
                /*合法回调*/
                .setOnVerifyPurchaseListener(this)
                .build(activity);

        googleBillingUtil = GoogleBillingUtil.getInstance()
                .setDebugAble(debugAble)
                /*inapp自动消耗*/
                .setAutoConsumeAsync(mAutoConsumeEnabled)
                /*自动验证*/
                .setAutoVerifyPurchase(autoVerifyAble ? verifyPurchaseUtil : null)
                /*如果要处理inapp类型的商品，请调用setInAppSKUS(inAppSKUS)*/
                 .setInAppSKUS(inAppSKUS)
                 /*初始化结果回调*/
                 .setOnStartSetupFinishedListener(this)
                 /*异步查询商品结果回调*/
                 .setOnQueryFinishedListener(this)
                 /*查询未消耗的订单结果回调*/
                 .setOnQueryUnConsumeOrderListener(this)
                 /*支付结果回调*/
                 .setOnPurchaseFinishedListener(onPurchaseFinishedListener)
                 /*消耗结果回调*/
                 .setOnConsumeFinishedListener(this)
                 /*查询历史订单回调*/
                 .setOnQueryHistoryQurchaseListener(this)
                 /*异步查询购买记录结果回调*/
                 .setOnQueryPurchasesAsyncListener(this)
                 .build(activity);
    }

    /**
     * Reports purchase-flow results to script as "SKU-code-detail": -2- for cancel with 0, -3- for
     * completion with the order ID, -6- with code 7, -8- for errors with the message, and -1- for
     * pending with the order ID.
     */
    GoogleBillingUtil.OnPurchaseFinishedListener onPurchaseFinishedListener = new GoogleBillingUtil.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseCanceled() {
            log("[onPurchaseCanceled] 取消购买 sku:");
             // For example, cancelling the coin2000 product sends
             // "g7_coba010610001.coin2000.99-2-0".
             PurchaseMng.callPayUpdStatusFunc(PurchaseMng.getInstance().currentPaurchseSKU +"-2-" + 0);
        }

        @Override
        public void onPurchaseCompleted(final  int responseCode, final Purchase purchase) {


            try {
                log("[onPurchaseSuccess] 购买成功 sku responseCode: "+responseCode);

                // If purchase is null, this line throws. The catch below only logs it, so script
                // receives no report for that purchase.
                GoogleBillingUtil.getInstance().updateStatus(purchase.getOrderId(), purchase.getPurchaseState());

                if(!autoVerifyAble)
                {
                    log("[onPurchaseSuccess] sku 手动验证: "+autoVerifyAble);
                    verifyPurchaseUtil.verifyPurchase(responseCode, purchase, "拓展字段测试----");
                }

                // The list is reset to hold just this purchase, so that onConsumeSuccess and
                // onConsumeFail can find its token after the automatic consume.
                if (inappPurchaseList == null)
                {
                    inappPurchaseList = new  ArrayList<Purchase>();
                }
                else
                {
                    inappPurchaseList.clear();
                }
                inappPurchaseList.add(purchase);

                //一个订单可能包含多个sku
                for (final String sku : purchase.getSkus())
                {
                    log("[onPurchaseSuccess] purchase sku: " + sku);

                    // Each SKU is reported separately. callPayUpdStatusFunc posts to the GL thread
                    // again, so evaluation happens one GL turn after this runnable.
                    Cocos2dxHelper.runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Only coin SKUs and the remove-ads SKU are reported, each as
                            // "SKU-3-orderId". Any other SKU in the order is skipped.
                            if (sku.indexOf("coin") >= 0)
                            {
                                PurchaseMng.callPayUpdStatusFunc(sku  +"-3-"+ purchase.getOrderId());
                            }
                            else if (sku_noads.equals(sku))
                            {
                                PurchaseMng.callPayUpdStatusFunc(sku +"-3-" + purchase.getOrderId());
                            }
                        }
                    });
                }
            }
            catch (Exception exception )
            {

                log("[onPurchaseSuccess] 购买错误 sku responseCode: "+responseCode+ " msg:"+exception.getMessage());
            }
        }

        @Override
        public void onPurchaseError(String msg) {
            log("[onPurchaseError] 购买出现异常 sku");
            // The error message becomes the detail part, for example "SKU-8-" followed by the
            // message text.
            PurchaseMng.callPayUpdStatusFunc(PurchaseMng.getInstance().currentPaurchseSKU +"-8-" + msg);

        }
        @Override
        public void onPurchaseFailed(final int responseCode) {
            // Only response code 7 is acted on. Any other failure code is logged, and script gets
            // no report.
            log("[onPurchaseFailed] 购买失败 responseCode sku:: "+responseCode);
            //responseCode 7：商品已拥有，查询未消耗的订单
            if (responseCode == 7)
            {
                // For code 7, reports "SKU-6-7", clears isPurchase, and queries owned purchases
                // again, so that the owned item can be found and consumed in
                // onQueryPurchasesAsyncCallback.
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        PurchaseMng.callPayUpdStatusFunc(PurchaseMng.getInstance().currentPaurchseSKU +"-6-" + responseCode);
                        isPurchase = false;
                        log("[onPurchaseFailed] 异步查询内购未消耗的商品  sku:: ");
                        googleBillingUtil.queryPurchasesInApp();
                    }
                });

            }

        }

        @Override
        public void onPurchasePending(final int responseCode, Purchase purchase) {
            log("[onPurchaseCanceled] Purchase on Pending，等待用户完成购买 sku:");
            if(!autoVerifyAble)
            {
                verifyPurchaseUtil.verifyPurchase(responseCode, purchase);
            }
            // The label comes from currentPaurchseSKU, not from the SKUs of the pending purchase
            // itself.
            PurchaseMng.callPayUpdStatusFunc(PurchaseMng.getInstance().currentPaurchseSKU +"-1-" + purchase.getOrderId());
        }
    };

    /**
     * Finds the purchase whose token was consumed and reports its first coin or remove-ads SKU.
     * For example, consuming a coin1000 purchase calls callOrderConsumeFunc with that SKU, which
     * also stores userType "2".
     */
    @Override
    public void onConsumeSuccess(String purchaseToken) {
        log("[onConsumeSuccess] inapp消耗成功 sku purchaseToken： " + purchaseToken);

        if (inappPurchaseList != null && inappPurchaseList.size() > 0)
        {
            for (Purchase purchase: inappPurchaseList)
            {
                if (purchase.getPurchaseToken().equals(purchaseToken))
                {
                    for (String sku: purchase.getSkus())
                    {
                        log("[onConsumeSuccess] inapp  start sku： " + sku);

                        if (sku.indexOf("coin") >= 0)
                        {
                            log("[onConsumeSuccess] inapp 金币兑换 成功 sku purchaseToken： " + purchaseToken);
                            PurchaseMng.callOrderConsumeFunc(sku);
                            break;
                        }
                        else if ( sku_noads.equals(sku) )
                        {
                            log("[onConsumeSuccess] inapp 去广告购买 成功 sku purchaseToken： " + purchaseToken);
                            PurchaseMng.callOrderConsumeFunc(sku);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only logs. Script is not told that a consume failed.
     */
    @Override
    public void onConsumeFail(int responseCode, String purchaseToken) {
        log("[onConsumeFail] inapp消耗失败 sku responseCode：" + responseCode + "; purchaseToken：" + purchaseToken);
        if (inappPurchaseList != null && inappPurchaseList.size() > 0)
        {
            for (Purchase purchase: inappPurchaseList)
            {
                if (purchase.getPurchaseToken().equals(purchaseToken))
                {
                    for (String sku: purchase.getSkus())
                    {
                        if (sku.indexOf("coin") >= 0)
                        {
                            log("[onConsumeFail] inapp 金币兑换 失败 sku purchaseToken： " + purchaseToken);
                            break;
                        }
                    }
                }
            }
        }
    }



    /**
     * Only logs the state: -1, 0 and 2 each have their own message, and any other value takes the
     * final branch.
     */
    @Override
    public void onVerifyFinish(GooglePurchase purchase) {
        log("[onVerifyFinish] 订单验证完成 sku: " + purchase.getProductId());
        if (purchase.getPurchaseState() == -1)
            log("[onVerifyFinish] 还未验证 sku");
        else if (purchase.getPurchaseState() == 0)
            log("[onVerifyFinish] 订单有效 sku");
        else if (purchase.getPurchaseState() == 2)
            log("[onVerifyFinish] 超时时伪验证 sku");
        else
            log("[onVerifyFinish] 订单无效 sku");
    }

    @Override
    public void onVerifyError(int responseCode, GooglePurchase purchase) {
        // The full purchase is serialised with Gson only for the log; script receives just the
        // response code as a string.
        log("[onVerifyError] 订单验证出错 sku: " + new Gson().toJson(purchase).toString() + "; responseCode: " + responseCode);

        PurchaseMng.callOrderVerifyFailFunc(responseCode +"");
    }

    @Override
    public void onQuerySuccess(String skuType, List<SkuDetails> skuDetailsList) {
        log("[onQuerySuccess] 查询商品详情成功 jsonStr skuType: " + skuType );
        // A null list sends nothing, and an empty list sends "". For example, items A and B priced
        // P1 and P2 produce "A-P1#B-P2#", with a trailing '#'.
        if (skuDetailsList != null) {
                 String skuList = "";
            for(SkuDetails item :  skuDetailsList)
            {
                skuList+= item.getSku() + "-" + item.getPrice() + "#";
                log("[onQuerySuccess] sku: " + item.getTitle() + " - " + item.getSku() + " - " + item.getPrice()   );
            }
            try
            {

                UtilManager.callProductsFunction(skuList);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onQueryFail(int responseCode, String skuType, List<SkuDetails> skuDetailsList) {
        log("[onQueryFail] 查询商品详情失败 jsonStr skuType: " + skuType + "; responseCode: " + responseCode);
        try
        {
            // On failure, script receives the literal "error" in place of the product list.
            UtilManager.callProductsFunction("error"); 
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public void onQueryError() {
        // Only logs; script receives nothing.
        log("[onQueryError] 查询商品详情error");
    }

    @Override
    public void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> purchasesList) {
        log("[onPurchaseHistoryResponse] 从google play server查询历史购买记录 sku responseCode："+responseCode+"; skuType: "+skuType);
        if (purchasesList != null && purchasesList.size() > 0)
        {
            // The inner break leaves only the SKU loop, and this flag carries the exit to the
            // purchase loop. callOrderNoAdsFunc therefore fires at most once per response, and not
            // at all if remove-ads is absent.
            boolean isBreak = false;
            log("[onPurchaseHistoryResponse] 开始判断是否购买了去广告订单 sku ");
            for (Purchase purchase : purchasesList)
            {
                log("[onPurchaseHistoryResponse] 开始判断是否购买了去广告订单 sku Purchase:");
                for (String sku: purchase.getSkus())
                {
                    log("[onPurchaseHistoryResponse] 开始判断是否购买了去广告订单 sku:"+sku);
                    if ( sku_noads.equals(sku) )
                    {
                        PurchaseMng.callOrderNoAdsFunc();
                        isBreak = true;
                        break;
                    }
                }

                if (isBreak)
                    break;
            }
        }
    }

    /**
     * The three setup callbacks only log, and no script function is called for setup results.
     */
    @Override
    public void onSetupError() {
        log("[onSetupError] sdk初始化error sku");
    }

    @Override
    public void onSetupFail(int responseCode) {
        log("[onSetupFail] sdk 初始化失败 responseCode sku ："+responseCode);
    }

    @Override
    public void onSetupSuccess() {
        log("[onSetupSuccess] sdk初始化成功 sku");
     }



    //=============================================================================================================================
    public static void callPayUpdStatusFunc(final String str)
    {
        // Passes str as one quoted string argument. For example, "X-3-ORDER" becomes
        // window.PayUtils.callPayUpdStatusFunc("X-3-ORDER");.
        final String script = String.format("window.PayUtils.callPayUpdStatusFunc(\"%s\");",str);
        // Evaluation is posted to the GL thread. Exceptions are logged, not rethrown.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                try {
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                } catch (Exception e) {
                    Log.e("sku:", e.getMessage());
                }
            }
        });
    }
    public static void callOrderNoAdsFunc()
    {
        // Calls the remove-ads notification with no arguments.
        final String script = String.format("window.PayUtils.callOrderNoAdsFunc();");
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                try {
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                } catch (Exception e) {
                    Log.e("sku:", e.getMessage());
                }
            }
        });
    }
    public static void callOrderConsumeFunc(final String sku)
    {
        final String script = String.format("window.PayUtils.callOrderConsumeFunc(\"%s\");", sku);

        try
        {
            // Stores userType "2" for every consumed coin or remove-ads SKU before notifying
            // script. If storing fails, the error is logged and the notification still goes out.
            DataMng.getInstance().setData("userType", "2");
        }
        catch (Exception ex)
        {
            Log.e("sku:", ex.getMessage());
        }

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                try {
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                } catch (Exception e) {
                    Log.e("sku:", e.getMessage());
                }
            }
        });
    }
    public static void callOrderVerifyFailFunc(final String err)
    {
        // err carries the verify response code as text.
        final String script = String.format("window.PayUtils.callOrderVerifyFailFunc(\"%s\");", err);
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                try {
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                } catch (Exception e) {
                    Log.e("sku:", e.getMessage());
                }
            }
        });
    }


    public Activity getActivity()
    {
        return activity;
    }

    /**
     * Has the same effect as init.
     */
    public void setActivity(Activity act)
    {
        activity = act;
    }

    /**
     * Every message from this class is written at info level under one fixed tag.
     */
    void log(String str) {
        Log.i("YiFans_PurchaseActivity", str);
    }


    /**
     * Replaces inappPurchaseList with the query result, so that the consume callbacks that follow
     * can match tokens. The consume decision is made on the GL thread.
     */
    @Override
    public void onQueryPurchasesAsyncCallback(String skuType, final List<Purchase> purchasesList) {
        log("[onQueryPurchasesAsyncFinish] 异步查询完成 sku ");
        inappPurchaseList = purchasesList;
        //在GL线程中消耗查询到的未消耗订单
        Cocos2dxHelper.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Consume-all runs only when no payProduct has happened and the type is not STORE,
                // for example after consumeOrder("MAIN"). Once payProduct has stored a SKU, every
                // later query takes the else branch.
                if (currentPaurchseSKU.length() == 0 && !GET_TYPE_STORE.equals(PurchaseMng.getInstance().getType))
                {
                    log("[onQueryPurchasesAsyncFinish]  开始异步循环重试订单 sku ");
                    if (purchasesList != null && purchasesList.size() > 0)
                    {
                        for (Purchase purchase: purchasesList)
                        {
                            // The flag ends the SKU loop after the first match, so each purchase
                            // gets at most one consumeAsync even if several of its SKUs are
                            // listed.
                            boolean isCanConsume = false;
                            for (String sku: purchase.getSkus()) {
                                for (String inappsku : inAppSKUS) {
                                    if (inappsku.equals(sku)) {
                                        log("[onQueryPurchasesAsyncFinish]  开始异步循环 消费订单 sku " + sku);
                                        googleBillingUtil.consumeAsync(purchase.getPurchaseToken());
                                        isCanConsume = true;
                                        break;
                                    }
                                }
                                if (isCanConsume)
                                {
                                    break;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Only the owned purchase that holds the last requested coin SKU is consumed.
                    // If hasBuyInApp finds none, nothing happens.
                    if (currentPaurchseSKU.indexOf("coin") >= 0)
                    {
                        log("[onQueryPurchasesAsyncFinish]  订单失败开始异步循环重试订单 sku " + currentPaurchseSKU);
                        Purchase purchase = hasBuyInApp(currentPaurchseSKU, purchasesList);
                        if (isPurchase)
                        {
                            if(purchase != null)
                                googleBillingUtil.consumeAsync(purchase.getPurchaseToken());
                        }
                        else
                        {
                            if(purchase != null)
                                googleBillingUtil.consumeAsync(purchase.getPurchaseToken());
                        }

                    }
                    else if (sku_noads.equals(currentPaurchseSKU))
                    {
                        // An owned remove-ads purchase is consumed only while isPurchase is true.
                        // After a code-7 failure it is left unconsumed.
                        if (isPurchase)
                        {
                            Purchase purchase = hasBuyInApp(currentPaurchseSKU, purchasesList);
                            if (isPurchase)
                            {
                                if(purchase != null)
                                    googleBillingUtil.consumeAsync(purchase.getPurchaseToken());
                            }
                            else
                            {
                                if(purchase != null)
                                    googleBillingUtil.consumeAsync(purchase.getPurchaseToken());
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> purchases) {
        // The three callbacks below only log, and script is not notified.
        log("[onQueryUnConsumeSuccess] 从our server中查询未消耗的商品，成功 sku responseCode："+responseCode);
    }

    @Override
    public void onQueryUnConsumeFail(int responseCode, String msg) {
        log("[onQueryUnConsumeFail] 从our server中查询未消耗的商品，失败 sku responseCode："+responseCode+"; msg："+msg);
    }

    @Override
    public void onRepeatConsume(String purchaseToken) {
        log("[onRepeatConsume] 该purchase已被消耗或未购买过;sku  purchaseToken："+purchaseToken);
    }

    /**
     * Returns the first purchase whose SKUs include sku. Returns null for a null or empty list, or
     * when nothing matches.
     */
    private Purchase hasBuyInApp(String sku, List<Purchase> purchasesList) {
        if (purchasesList != null && purchasesList.size() > 0) {
            for (Purchase p : purchasesList) {
                for (String s : p.getSkus())
                    if (sku.equals(s))
                        return p;
            }
        }
        return null;
    }

}
