/*
 * Signs the player in through Google or Facebook, queries a device-based auto-login, links an
 * anonymous account to another login, and persists the last login. A lazily created instance holds
 * SharedPreferences, this session's login, the anonymous login and at most one pending
 * ILoginCallback. loginToGoogle and loginToFB store that callback and post an EventBus event.
 * Results come back through onActivityResultDelegate or the Facebook callback registered at
 * construction, and handleLoginResult passes them to the pending callback and then clears it.
 * Server calls answer through IBindAnonymousCallback and IAutoLoginCallBack with an int type,
 * where -1 marks a network or parse failure on the client side.
 */
package com.lanrevik.knight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.DeviceUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.lanrevik.knight.bundle.LoginParcelable;
import com.lanrevik.knight.events.MessageEvent;
import com.lanrevik.knight.interfaces.IAutoLoginCallBack;
import com.lanrevik.knight.interfaces.IBindAnonymousCallback;
import com.lanrevik.knight.interfaces.ILoginCallback;
import com.lanrevik.knight.utils.DMUtil;
import com.lanrevik.knight.utils.HttpUtils;
import com.lanrevik.knight.utils.SDKManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    /**
     * onActivityResultDelegate handles Google sign-in results only under this request code, so the
     * sign-in screen must be started with it.
     */
    public static final int RC_SIGN_IN = 111;
    /**
     * Static, and replaced each time a LoginManager is constructed. onActivityResultDelegate
     * forwards every activity result to it.
     */
    private static CallbackManager fbCallbackManager;
    private static LoginManager instance;
    private final SharedPreferences mSharedPreferences;
    private LoginParcelable mLastLoginParcelable;//当次登录的登录信息
    /**
     * Only saveLoginInfo sets this, and only for an ANONYMOUS channel. It is not restored from
     * preferences. bindAnonymous reads it as the account to link.
     */
    private LoginParcelable mAnonymousInfo;
    /**
     * Holds the caller waiting for a Google or Facebook result. While it is set, loginToGoogle and
     * loginToFB refuse new logins.
     */
    private ILoginCallback mLoginCallback;

    /**
     * The context is used only on the first call. Later calls return the existing instance
     * whatever context they pass.
     */
    public static LoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManager(context);
        }
        return instance;
    }

    private LoginManager(Context context) {
        // Both saveLoginInfo and getLastLoginInfo use the single key lastLoginInfo in this private
        // preferences file.
        mSharedPreferences = context.getSharedPreferences("richest", Context.MODE_PRIVATE);
        initFBLoginEnv();
    }

    /**
     * A null argument is ignored. apply() writes to disk asynchronously, but the in-memory fields
     * below update at once.
     */
    public void saveLoginInfo(LoginParcelable loginParcelable) {
        if (loginParcelable == null) {
            return;
        }
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(loginParcelable);
        edit.putString("lastLoginInfo", json);
        edit.apply();
        Logger.d("保存登录信息:%s", loginParcelable.getChannel());
        mLastLoginParcelable = loginParcelable;
        // An anonymous login is kept separately, so bindAnonymous still has it after another login
        // replaces mLastLoginParcelable.
        if (LoginType.ANONYMOUS.equals(loginParcelable.getChannel())) {
            mAnonymousInfo = loginParcelable;
        }
    }

    /**
     * Returns only what saveLoginInfo stored in this process, and null before its first call.
     * getLastLoginInfo reads the persisted copy instead.
     */
    public LoginParcelable getCurrentTimeLastLoginParcelable() {
        return mLastLoginParcelable;
    }

    public LoginParcelable getLastLoginInfo() {
        String last_login_info = mSharedPreferences.getString("lastLoginInfo", "");
        // A missing or empty entry gives null, and malformed JSON is caught in the catch block
        // below and also gives null.
        if (TextUtils.isEmpty(last_login_info)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(last_login_info, LoginParcelable.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void exitAllLogin() {
        // Each sign-out has its own try, so a failure to sign out of Google still lets the
        // Facebook logout run. Saved login info is left untouched.
        try {
            GoogleSignInClient googleSignInClient = SDKManager.getInstance().getGoogleSignInClient();
            googleSignInClient.signOut();
        } catch (Exception e) {
            Logger.e("登出gp账号失败:%s", e);
        }
        try {
            com.facebook.login.LoginManager.getInstance().logOut();
        } catch (Exception e) {
            Logger.e("登出fb账号失败:%s", e);
        }
    }

    /**
     * Posts linkTargetInfo, anonymousInfo and languageTag to /bindGPAnonymous.
     */
    public void bindAnonymous(LoginParcelable targetLoginParcelable, IBindAnonymousCallback bindAnonymousCallback) {
        LoginParcelable anonymousInfo = mAnonymousInfo;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("linkTargetInfo", targetLoginParcelable.toJSONObject());
            jsonObject.put("anonymousInfo", anonymousInfo.toJSONObject());
            jsonObject.put("languageTag", WorldConfig.languageTag);
        } catch (JSONException e) {
            Logger.e("绑定传输数据异常%s", e);
        }
        HttpUtils.sendHttp("/bindGPAnonymous", jsonObject, new HttpUtils.HttpUpdatesListener() {
            @Override
            public void onHttpSuccess(JSONObject jsonObject) {
                Logger.d("绑定请求成功:%s", jsonObject);
                // A reply without type counts as -1, and a reply without desc gets the default
                // message.
                int type = jsonObject.optInt("type", -1);
                String desc = jsonObject.optString("desc","未知错误");
                // Only type 1 makes the target the saved login, replacing both the stored
                // lastLoginInfo and mLastLoginParcelable.
                if (type == 1) {
                    saveLoginInfo(targetLoginParcelable);
                }
                bindAnonymousCallback.onResult(type, desc);
            }

            @Override
            public void onHttpFail(Exception e) {
                Logger.e("绑定请求失败:%s", e);
                bindAnonymousCallback.onResult(-1, "网络异常");
            }
        });
    }

    /**
     * True whenever the Facebook SDK holds a current access token, even if no login happened in
     * this session.
     */
    public boolean hasOldFBLoginInfo() {
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        return currentAccessToken != null;
    }

    public void getAutoLoginInfo(IAutoLoginCallBack autoLoginCallBack) {
        String model = DeviceUtils.getModel();
        String androidID = DeviceUtils.getAndroidID();
        String[] abis = DeviceUtils.getABIs();
        String drmID = DMUtil.getDrmID();
        // An ABI list such as ["arm64-v8a","armeabi-v7a"] becomes "arm64-v8a,armeabi-v7a". A null
        // list becomes an empty string.
        String abi = abis == null ? "" : TextUtils.join(",", abis);
        int sdkVersionCode = DeviceUtils.getSDKVersionCode();
        // appendQueryParameter encodes each value. The SDK version is sent as text, for example
        // "30".
        Uri.Builder builder = Uri.parse(WorldConfig.baseUrl + "/getGPAutoLoginInfo").buildUpon()
                .appendQueryParameter("model", model)
                .appendQueryParameter("androidId", androidID)
                .appendQueryParameter("abi", abi)
                .appendQueryParameter("drmId", drmID)
                .appendQueryParameter("osVersion", sdkVersionCode + "");
        String url = builder.build().toString();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = okHttpClient.newCall(request);
        // OkHttp runs these callbacks on a worker thread, so autoLoginCallBack is called off the
        // main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                autoLoginCallBack.onResult(-1, "网络异常", -1, null, null, null, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String text = response.body().string();
                    JSONObject jsonObject = new JSONObject(text);
                    // Missing numbers fall back to -1 and missing strings to null, so a partial
                    // reply still reaches the callback.
                    int type = jsonObject.optInt("type", -1);
                    int loginType = jsonObject.optInt("loginType", -1);
                    String desc = jsonObject.optString("desc", null);
                    String uid = jsonObject.optString("uid", null);
                    String token = jsonObject.optString("token", null);
                    String bindChannel = jsonObject.optString("bindChannel", null);
                    String bindChannelUserId = jsonObject.optString("bindChannelUserId", null);
                    autoLoginCallBack.onResult(type, desc, loginType, uid, token, bindChannel, bindChannelUserId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    autoLoginCallBack.onResult(-1, "解析出错", -1, null, null, null, null);
                }
            }
        });
    }

    /**
     * A second call while a callback is pending is logged and dropped, and the first caller's
     * callback stays in place. The event only asks a subscriber to open the sign-in screen; the
     * result comes back through onActivityResultDelegate.
     */
    public void loginToGoogle(ILoginCallback loginCallback) {
        if (!DMUtil.isNull(mLoginCallback)) {
            Logger.e("在登录中重复调用登陆接口");
            return;
        }
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.eventName = MessageEvent.ON_START_GOOGLE_ACTIVITY_FOR_RESULT;
        EventBus.getDefault().post(messageEvent);
        mLoginCallback = loginCallback;
    }

    /**
     * Follows the same single-pending-login rule as loginToGoogle. Its result reaches
     * handleLoginResult through the callback registered in initFBLoginEnv.
     */
    public void loginToFB(ILoginCallback loginCallback) {
        if (!DMUtil.isNull(mLoginCallback)) {
            Logger.e("在登录中重复调用登陆接口");
            return;
        }
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.eventName = MessageEvent.ON_START_FB_ACTIVITY_FOR_RESULT;
        EventBus.getDefault().post(messageEvent);
        mLoginCallback = loginCallback;
    }

    /**
     * The Facebook outcomes map onto handleLoginResult types: success is 1 and is sent only after
     * the profile request, cancel is 2 and error is 3.
     */
    private void initFBLoginEnv() {
        //facebook login result
        fbCallbackManager = CallbackManager.Factory.create();
        //注册监听登陆回调
        com.facebook.login.LoginManager.getInstance().registerCallback(fbCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        //登陆成功,获取额外信息
                        Profile.getCurrentProfile();
                        AccessToken accessToken = result.getAccessToken();
                        // The Graph "me" request runs asynchronously, so the login completes in
                        // onCompleted rather than in onSuccess.
                        GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback(){
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        Logger.d("fb登陆按钮返回onCompleted");
                                        // A failed request brings no object: the login ends as an error.
                                        if (object == null) {
                                            handleLoginResult(LoginType.FB, 3, "" + response, null);
                                            return;
                                        }
                                        // Missing fields become null. The user id and token come
                                        // from the access token captured in onSuccess, and the
                                        // last argument is left null.
                                        String name = object.optString("name",null);
                                        String email = object.optString("email",null);
                                        LoginParcelable info = new LoginParcelable(LoginType.FB, accessToken.getUserId(), name, email, accessToken.getToken(),null);
                                        handleLoginResult(LoginType.FB, 1, "登陆成功", info);
                                    }
                                });
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        handleLoginResult(LoginType.FB, 2, "登陆取消", null);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        handleLoginResult(LoginType.FB, 3, "" + error, null);
                    }
                });
    }

    /**
     * Passes the result to the pending callback and then clears it, which allows the next login. A
     * result that arrives with no pending callback is logged and dropped.
     */
    private void handleLoginResult(String channel, int type, String desc, LoginParcelable loginInfo) {
        if (DMUtil.isNull(mLoginCallback)) {
            Logger.e("不存在mLoginCallback");
            return;
        }
        Logger.d("登录成功%s,%d,%s,%s",channel,type,desc,loginInfo);
        mLoginCallback.onLoginCallback(channel, type, desc, loginInfo);
        mLoginCallback = null;
    }

    public void onActivityResultDelegate(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            Logger.d("gp登陆界面返回onParentActivityResult");
            Task<GoogleSignInAccount> signedInAccountFromIntent = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException on a failed sign-in, which moves control to the
                // catch block below.
                GoogleSignInAccount googleSignInAccount = signedInAccountFromIntent.getResult(ApiException.class);
                String idToken = googleSignInAccount.getIdToken();
                String email = googleSignInAccount.getEmail();
                String id = googleSignInAccount.getId();
                String displayName = googleSignInAccount.getDisplayName();
                LoginParcelable loginParcelable;
                // If zac() throws, the login is still built, with an empty string as its last
                // argument.
                try {
                    loginParcelable = new LoginParcelable(LoginType.GP, id, displayName, email, idToken, googleSignInAccount.zac());
                }catch (Exception ex){
                    loginParcelable = new LoginParcelable(LoginType.GP, id, displayName, email, idToken, "");
                }
                handleLoginResult(LoginType.GP, 1, "登录成功", loginParcelable);
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                Logger.d("GP登录失败%s", GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
                // 16: canceled
                if (e.getStatusCode() == 16) {
                    handleLoginResult(LoginType.GP, 2, "登陆取消", null);
                } else {
                    handleLoginResult(LoginType.GP, 3, GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()), null);
                }
            }
        }
        // Runs for every request code, including RC_SIGN_IN, after the Google branch, so the
        // Facebook SDK sees its own results.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * These channel strings are stored in LoginParcelable and passed to callbacks. saveLoginInfo
     * compares them to spot anonymous logins.
     */
    public static class LoginType {

        public static final String FB = "fb";
        public static final String GP = "gp";
        public static final String ANONYMOUS = "anonymous";
    }
}
