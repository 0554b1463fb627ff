/*
 * Connects the Egret game runtime to Android services for billing, Facebook and Google login, ads,
 * analytics and loading-progress reporting. `init` stores the runtime and activity and sets up
 * billing, and it must run before `initExternalInterfaces`, because every registered callback uses
 * those two fields. Game calls arrive as JSON strings, are parsed here and are passed to the
 * activity, the ad manager or `BillingManager`. Results go back through `callExternalInterface`.
 * Login and pay answers are gated by `isCanCallLogin` and `isCanCallPay`, so each request yields
 * at most one reply.
 */
package com.lanrevik.knight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.blankj.utilcode.util.ToastUtils;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.orhanobut.logger.Logger;
import com.lanrevik.knight.events.MessageEvent;
import com.lanrevik.knight.utils.DMUtil;
import com.lanrevik.knight.utils.DreamoSearchlightUtils;
import com.lanrevik.knight.utils.HttpUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKWrapper {

    /**
     * Lazily created by `getInstance`; every later call returns this same object.
     */
    private static SDKWrapper instance;
    private final String TAG = "SDKWrapper";
    private EgretNativeAndroid nativeAndroid;
    private MainActivity mActivity;
    /**
     * Set by `beginLogin` and cleared once `callLoginHandler` has sent a result, so a login result
     * reaches the game only after a login was started.
     */
    private Boolean isCanCallLogin = false;
    /**
     * Request code passed to `startActivityForResult` for the Google sign-in intent.
     */
    private int RC_SIGN_IN = 111;
    /**
     * Set by `beginPay` and cleared by the first `callPayHandler` call. When several failure paths
     * fire for one purchase, only the first is reported to the game.
     */
    private Boolean isCanCallPay = false;

    private SDKWrapper() {

    }

    /**
     * Creates the instance on the first call and returns the stored one after that.
     */
    public static SDKWrapper getInstance() {
        if (instance == null) {
            instance = new SDKWrapper();
        }
        return instance;
    }

    /**
     * The fields must be set before `initPaySdk` runs, because the billing listener it registers
     * passes `mActivity` and later calls back into `callPayHandler`.
     */
    public void init(EgretNativeAndroid nativeAndroid, MainActivity mActivity) {
        this.nativeAndroid = nativeAndroid;
        this.mActivity = mActivity;

        // 初始化pay
        initPaySdk();
    }

    /**
     * 注册egret项目发送过来的事件
     */
    public void initExternalInterfaces() {
        // 重新加载游戏
        nativeAndroid.setExternalInterface("reloadGame", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Restarts the app from its own launch intent. `CLEAR_TOP` removes activities
                // above the launched one, and finishing the current activity ends the old game
                // instance.
                Intent i = mActivity.getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(mActivity.getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(i);
                mActivity.finish();
            }
        });
        // 玩家重新登录
        nativeAndroid.setExternalInterface("reLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
            }
        });
        // 支付
        nativeAndroid.setExternalInterface("pay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // The game's JSON string is passed through unchanged; `beginPay` does the parsing
                // and the error reporting.
                beginPay(s);
            }
        });
        // 上报事件
        nativeAndroid.setExternalInterface("reportEvent", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                reportEvent(s);
            }
        });
        // 资源加载进度
        nativeAndroid.setExternalInterface("loadResourceProcess", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // The game sends JSON such as {"itemsLoaded":3,"itemsTotal":10}, which ends up as
                // `onInnerResourceLoadProgress(3, 10)` on the activity.
                loadResourceProcess(s);
            }
        });
        // Egret资源加载完成
        nativeAndroid.setExternalInterface("loadingProgressComplete", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // The argument is ignored; any call means loading is complete.
                loadingProgressComplete(s);
            }
        });
        // 游戏内js资源加载进度
        nativeAndroid.setExternalInterface("loadJSProcess", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                loadJSProcess(s);
            }
        });
        // 请求绑定账号
        nativeAndroid.setExternalInterface("bindAccountEvent", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                bindAccountEvent();
            }
        });
        // 获取当前游戏语言
        nativeAndroid.setExternalInterface("getGameLanguageType", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                try {
                    // The request is parsed only to check that it is valid JSON. On a parse
                    // failure no reply is sent. Otherwise the game gets
                    // {"isSuccess":true,"type":"cn"} with the default `languageTag`.
                    new JSONObject(s);
                    JSONObject returnData = new JSONObject();
                    try {
                        returnData.put("isSuccess", true);
                        returnData.put("type", WorldConfig.languageTag);
                        nativeAndroid.callExternalInterface("setGameLanguageType", returnData.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.w("接收egret传过来的资源加载进度信息异常：%s", s);
                }
            }
        });
        // 初始化广告
        nativeAndroid.setExternalInterface("initAdmob", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                try {
                    // A missing or non-string `adId` throws, so the ad manager is then never
                    // initialised and only a warning is logged.
                    JSONObject jsonObject = new JSONObject(s);
                    String adId = jsonObject.getString("adId");
                    AdmobManager.getInstance().init(mActivity, adId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.w("接收egret传过来的资源加载进度信息异常：%s", s);
                }
            }
        });
        // 展示广告
        nativeAndroid.setExternalInterface("showAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // The game learns the outcome through `adShowState`. It receives the completion
                // string on success, or "-1" when showing fails.
                AdmobManager.getInstance().showInterstitialAd(new IAdmobShowCallBack() {
                    @Override
                    public void adShowCompleteCallBack(String s) {
                        nativeAndroid.callExternalInterface("adShowState", s);
                    }

                    @Override
                    public void adShowFailCallBack() {
                        nativeAndroid.callExternalInterface("adShowState", "-1");
                    }
                });
            }
        });
    }

    /**
     * Posts on the default EventBus instead of calling the activity directly, so any registered
     * subscriber can react to the bind request.
     */
    private void bindAccountEvent() {
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.eventName = MessageEvent.ON_SHOW_BIND_DIALOG;
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * 资源加载信息上报
     * @param egretParam
     */
    private void loadResourceProcess(String egretParam) {
        try {
            // Both counts are required. If either key is missing or not numeric, a warning is
            // logged and nothing reaches the activity.
            JSONObject loadProcess = new JSONObject(egretParam);
            int itemsLoaded = loadProcess.getInt("itemsLoaded");
            int itemsTotal = loadProcess.getInt("itemsTotal");
            mActivity.onInnerResourceLoadProgress(itemsLoaded, itemsTotal);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.w("解析上报数据失败：%s", egretParam);
        }
    }

    /**
     * 游戏内js资源加载信息上报
     * @param egretParam
     */
    private void loadJSProcess(String egretParam) {
        try {
            JSONObject loadProcess = new JSONObject(egretParam);
            int itemsLoaded = loadProcess.getInt("itemsLoaded");
            int itemsTotal = loadProcess.getInt("itemsTotal");
            mActivity.onInnerJSLoadProgress(itemsLoaded, itemsTotal);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.w("解析上报数据失败：%s", egretParam);
        }
    }

    /**
     * The payload is ignored; the activity is only told that loading has finished.
     */
    private void loadingProgressComplete(String egretParam) {
        mActivity.onInnerResourceLoadComplete();
    }

    /**
     * Turns every value into text by string concatenation. For example, 5 becomes "5", true
     * becomes "true", and a nested object becomes its JSON text.
     */
    private Map<String, String> convertJSON2StringMap(JSONObject egretParam) throws JSONException {
        Map<String, String> map = new HashMap<>();
        Iterator iterator = egretParam.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            map.put(key, egretParam.get(key)+"");
        }
        return map;
    }

    /**
     * 上报数据
     * param context  上下文
     * param eventName  eventName
     * param eventValues eventValue
     */
    public void reportAppsflyerEvent(Context context, String eventName, Map eventValues) {
        // Each event is sent twice: as a Facebook app event with a converted bundle, and as a JSON
        // record through `DreamoSearchlightUtils`. A JSON error skips the second send, but the
        // event name is still logged.
        try {
            // 上报FB
            Bundle params = convertMap2FBBundle(eventValues);
            reportFBLogEvent(context, eventName, params);
            // 上报搜亮
            JSONObject data = new JSONObject();
            data.put("name", "谷歌用户操作流程");
            data.put("type", "event");
            // The current time in milliseconds serves as the record's unique id.
            data.put("uniqueId", "" + new Date().getTime());
            data.put("guestId", WorldConfig.dreamoDataUUID);
            data.put("eventName", eventName);
            // The whole map is sent as one string built from `Map.toString`, for example
            // "{amount=99, content=gem}", not as nested JSON.
            data.put("data", "" + eventValues);
            DreamoSearchlightUtils.getInstance().send(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.w("上报数据：%s", eventName);
    }

    // 将Map<String, Object> 转化为Bundle
    private Bundle convertMap2FBBundle(Map<String, Object> egretParam) throws JSONException {
        Bundle bundle = new Bundle();
        // A null or empty map gives an empty bundle, so callers can always log the event.
        if (egretParam == null || egretParam.isEmpty()) {
            return bundle;
        }
        try {
            for (Map.Entry<String, Object> entry: egretParam.entrySet()) {
                Object value = entry.getValue();
                String key = entry.getKey();
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    // Booleans are stored as the text "true" or "false". Integers stay numeric,
                    // and any other type, such as a Double, is left out and logged by key.
                    bundle.putString(key, value.toString());
                } else {
                    Logger.w("convertMap2FBBundle无法识别类型:%s", key);
                }
            }
        } catch (Exception e) {
            // Conversion errors are logged, and the bundle built so far is still returned.
            Logger.w("convertMap2FBBundle转化失败:%s", e);
        }
        return bundle;
    }

    // 将JSONObject 转化为Bundle
    private Bundle convertJSON2Bundle(JSONObject egretParam) throws JSONException {
        // Unlike `convertMap2FBBundle`, booleans are stored as real boolean values here.
        Bundle bundle = new Bundle();
        Iterator iterator = egretParam.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object value = egretParam.get(key);
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else {
                // Values of any other class, such as nested objects, arrays or doubles, are left
                // out of the bundle.
                Logger.w("convertJSON2Bundle无法识别类型:%s", key);
            }
        }
        return bundle;
    }

    // 将JSONObject 转化为Map<String, Object>
    private Map<String, Object> convertJSON2Map(JSONObject egretParam) throws JSONException {
        // Only String, Integer, Boolean and Double values are kept. A nested object or an array is
        // logged by key and left out.
        Map<String, Object> map = new HashMap<>();
        Iterator iterator = egretParam.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object value = egretParam.get(key);
            if (value instanceof String) {
                map.put(key, (String) value);
            } else if (value instanceof Integer) {
                map.put(key, (Integer) value);
            } else if (value instanceof Boolean) {
                map.put(key, (Boolean) value);
            } else if (value instanceof Double) {
                map.put(key, (Double) value);
            } else {
                Logger.w("convertJSON2Map无法识别类型:%s", key);
            }
        }
        return map;
    }

    /**
     * 开始登录
     */
    private void beginLogin(String egretParam) {
        // 解析参数
        Integer type = 1; // 1：fb登录    2：google登录
        // A missing payload or one that cannot be parsed keeps the default type 1. For example,
        // {"type":2} picks Google, and any value other than 1 does too.
        if (egretParam != null && !egretParam.isEmpty()) {
            try {
                JSONObject param = new JSONObject(egretParam);
                type = param.getInt("type");
            } catch (Exception e) {}
        }

        // Set before either flow starts, so whichever result the activity later reports through
        // `callLoginHandler` is passed to the game.
        isCanCallLogin = true;
        if (type == 1) {
            // 设置Fb登录方式
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            // 开始登录
            LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
        } else {
            // The client id read from the app's resources is requested as the ID-token audience,
            // so the sign-in result carries an ID token and the email address.
            String gpClientId = DMUtil.getGPClientId(mActivity.getApplicationContext());
            Logger.i("beginLogin gpClientId:%s", gpClientId);
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(gpClientId)
                    .requestEmail()
                    .build();
            // Build a GoogleSignInClient with the options specified by gso.
            Intent signInIntent = GoogleSignIn.getClient(mActivity, gso).getSignInIntent();
            // The result comes back to the activity's result handler under request code 111.
            mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    /**
     * 回调登录结果给egret
     * @param userId
     * @param isSuccess
     */
    public void callLoginHandler(String userId, Boolean isSuccess, String msg, String token) {
        // Results arriving when no login is pending are dropped.
        if (isCanCallLogin) {
            JSONObject data = new JSONObject();
            try {
                data.put("isSuccess", isSuccess);
                data.put("userId", userId);
                data.put("msg", msg);
                data.put("token", token);
                nativeAndroid.callExternalInterface("login", data.toString());
                // Cleared only after a successful send. If building the JSON fails, the flag stays
                // set and a later result can still get through.
                isCanCallLogin = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 初始化支付Sdk
     */
    private void initPaySdk() {
        // Purchase updates are reduced to success or failure. Code 1 reports success, and every
        // other code, including -2, reports failure.
        BillingManager.getInstance().init(mActivity, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onPurchasesUpdated(int responseCode) {
                if (responseCode == 1) {
                    callPayHandler(true);
                } else if (responseCode == -2) {
                    callPayHandler(false);
                } else {
                    callPayHandler(false);
                }
            }

            @Override
            public void onConsumeFinished(String token, String sku, String result) {
            }
        });
    }

    /**
     * 开始支付
     */
    private void beginPay(String egretParam) {
        // The flag is set before parsing, so a malformed request still produces a failure reply to
        // the game.
        isCanCallPay = true;
        try {
            JSONObject param = new JSONObject(egretParam);
            String goodsId = param.getString("goodsId");
            String userId = param.getString("userId");
            String cpOrderId = param.getString("cpOrderId");

            Integer amount = param.getInt("amount");
            String content = param.getString("content");
            // The purchase starts before the `dm_pay_begin` event is reported. The event carries
            // only `amount` and `content`, for example {"amount":99,"content":"gem"}.
            pay(goodsId, userId, cpOrderId);
            Map<String, Object> logData = new HashMap<>();
            logData.put("amount", amount);
            logData.put("content", content);
            reportAppsflyerEvent(mActivity.getApplicationContext(), "dm_pay_begin", logData);
        } catch (JSONException e) {
            callPayHandler(false);
            e.printStackTrace();
            Logger.w("支付失败，数据解析出错：%s", egretParam);
        }
    }

    /**
     * 支付
     * @param goodsId
     */
    public void pay(String goodsId, String userId, String cpOrderId) {
        // 服务重连监听
        ToastUtils.showShort(goodsId);
        // This listener is given both to the details query and to the purchase flow. Any
        // connection code other than 1 ends the payment as failed.
        BillingManager.IsServiceConnection isServiceConnection = new BillingManager.IsServiceConnection() {
            @Override
            public void onServiceConnect(int connectResponse) {
                if (connectResponse != 1) {
                    ToastUtils.showShort("连接谷歌商店失败！");
                    callPayHandler(false);
                }
            }
        };

        // 本地查询所有商品信息的监听
        BillingManager.getInstance().querySkuDetailsAsync(goodsId, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // The purchase is started only for an entry whose SKU equals `goodsId`. If the
                // query asked for "gem_100" but got only "gem_500", an error code, or an empty or
                // null list, the loop falls through to the failure reply.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                    for (SkuDetails skuDetails: skuDetailsList) {
                        if (goodsId.equals(skuDetails.getSku())) {
                            // 查询本地有此商品信息，直接支付
                            BillingManager.getInstance().initiatePurchaseFlow(userId, cpOrderId, skuDetails, isServiceConnection);
                            return;
                        }
                    }
                }
                // 查询本地没有此商品信息，购买失败
                callPayHandler(false);
            }
        }, isServiceConnection);
    }

    /**
     * 回调支付结果给egret
     * @param isSuccess 是否成功
     */
    private void callPayHandler(Boolean isSuccess) {
        // Clearing the flag first means a second call for the same purchase, for example after a
        // connection failure and a failed lookup, sends nothing.
        if (isCanCallPay) {
            isCanCallPay = false;
            JSONObject data = new JSONObject();
            try {
                data.put("isSuccess", isSuccess);
                nativeAndroid.callExternalInterface("pay", data.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void reportEvent(String param) {
    }

    /**
     * 支付完成上报事件
     * @param payData
     */
    private void reportPayFinish(JSONObject payData) {
        // Any missing field throws before anything is sent, so both finish events are reported
        // together or not at all.
        try {
            Integer amount = payData.getInt("amount");
            Integer income = payData.getInt("income");
            String content = payData.getString("content");
            Integer count = payData.getInt("count");
            String currency = payData.getString("currency");
            String cpOrderId = payData.getString("cpOrderId");
            // dm
            Map<String, Object> dmEventValues = new HashMap<>();
            dmEventValues.put("amount", amount);
            dmEventValues.put("income", income);
            dmEventValues.put("content", content);
            dmEventValues.put("count", count);
            dmEventValues.put("currency", currency);
            dmEventValues.put("order_id", cpOrderId);
            // fb
            Map<String, Object> afEventValues = new HashMap<>();
            // The same purchase values go out again under the `af_`-prefixed keys of the
            // `af_purchase` event.
            afEventValues.put("af_price", amount);
            afEventValues.put("af_revenue", income);
            afEventValues.put("af_content", content);
            afEventValues.put("af_quantity", count);
            afEventValues.put("af_currency", currency);
            afEventValues.put("af_order_id", cpOrderId);
            reportAppsflyerEvent(mActivity.getApplicationContext(), "dm_pay_finish", dmEventValues);
            reportAppsflyerEvent(mActivity.getApplicationContext(), "af_purchase", afEventValues);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 消耗购买信息
     * @param purchase
     */
    public void consume(Purchase purchase, Runnable runnable) {
        // The server's `/pay_gp` check decides whether a Google Play purchase is consumed. The
        // request is tried up to three times: once, then again after each network failure.
        JSONObject payParam = new JSONObject();
        try {
            payParam.put("goodsId", purchase.getSku());
            payParam.put("purchaseToken", purchase.getPurchaseToken());
            HttpUtils.sendHttp("/pay_gp", payParam, new HttpUtils.HttpUpdatesListener() {
                @Override
                public void onHttpSuccess(JSONObject data) {
                    try {
                        Integer purchaseState = data.getInt("purchaseState");
                        // States 0 and 1 both consume the purchase, and `runnable` is handed to
                        // `consumeAsync`. Any other state leaves the purchase unconsumed.
                        if (purchaseState == 0 || purchaseState == 1) {
                            // 订单状态正常时消耗
                            BillingManager.getInstance().consumeAsync(purchase.getPurchaseToken(), runnable);
                            // Only state 0 reports revenue. State 1 is consumed without a finish
                            // event, so that purchase is not counted.
                            if (purchaseState == 0) {
                                // 状态为0时上报支付完成
                                JSONObject payData = data.getJSONObject("payData");
                                reportPayFinish(payData);
                            }
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }


                }

                // The first network failure repeats the same request with an identical success
                // handler.
                @Override
                public void onHttpFail(Exception e) {
                    // 失败后重试
                    HttpUtils.sendHttp("/pay_gp", payParam, new HttpUtils.HttpUpdatesListener() {
                        @Override
                        public void onHttpSuccess(JSONObject data) {
                            try {
                                Integer purchaseState = data.getInt("purchaseState");
                                if (purchaseState == 0 || purchaseState == 1) {
                                    // 订单状态正常时消耗
                                    BillingManager.getInstance().consumeAsync(purchase.getPurchaseToken(), runnable);
                                    if (purchaseState == 0) {
                                        // 状态为0时上报支付完成
                                        JSONObject payData = data.getJSONObject("payData");
                                        reportPayFinish(payData);
                                    }
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        }

                        // The second failure sends one last attempt.
                        @Override
                        public void onHttpFail(Exception e) {
                            // 再次失败后最后重试一次
                            HttpUtils.sendHttp("/pay_gp", payParam, new HttpUtils.HttpUpdatesListener() {
                                @Override
                                public void onHttpSuccess(JSONObject data) {
                                    try {
                                        Integer purchaseState = data.getInt("purchaseState");
                                        if (purchaseState == 0 || purchaseState == 1) {
                                            // 订单状态正常时消耗
                                            BillingManager.getInstance().consumeAsync(purchase.getPurchaseToken(), runnable);
                                            if (purchaseState == 0) {
                                                // 状态为0时上报支付完成
                                                JSONObject payData = data.getJSONObject("payData");
                                                reportPayFinish(payData);
                                            }
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                // After the third failure nothing is consumed or reported, and
                                // `runnable` is never passed on.
                                @Override
                                public void onHttpFail(Exception e) {

                                }
                            });
                        }
                    });
                }
            });
        } catch (JSONException e) {
            // A failure while building the request body means no server check happens.
            e.printStackTrace();
        }
    }

    /**
     * 输入FB登录信息
     * @param accessToken
     */
    public void setUserData(AccessToken accessToken) {
        // 上报
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        // Without a profile object, no user data is set.
                        if(object != null)
                        {
                            String gender = object.optString("gender");
                            AppEventsLogger.setUserData(
                                    object.optString("email"),
                                    object.optString("first_name"),
                                    object.optString("last_name"),//LastName
                                    "",//Phone
                                    object.optString("birthday"),//birthday
                                    gender,//gender
                                    "",//City
                                    "",//State
                                    "",//zip
                                    "");//country
                        }
                    }
                });
        // Only these profile fields are requested. Any field the token has no permission for is
        // missing, and `optString` then gives an empty string.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "gender,birthday,email,locale,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * 上报FB自定义应用事件
     * @param context
     * @param eventName
     * @param valuesToSum
     */
    private void reportFBLogEvent(Context context, String eventName, Bundle valuesToSum) {
        try {
            // A new logger is created for each event. Exceptions are only logged, so a reporting
            // failure never interrupts payment or login code.
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent(eventName, valuesToSum);//记录事件“eventName”
        } catch (Exception e) {
            Logger.e("上报FB自定义应用事件时异常：%s", e);
        }
    }

}
