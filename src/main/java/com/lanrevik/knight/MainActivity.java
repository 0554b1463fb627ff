/*
 * Runs the app's startup: a login overlay is placed on the content frame, the server version is
 * fetched, the game package is downloaded and unzipped when needed, and then the player is logged
 * in. Login uses a stored login, an older Facebook login (which shows the login buttons), or an
 * auto-login request, and success builds the game frame through EgretManager beneath the overlay.
 * Loader progress reaches updateLoadingProcess on the UI thread, where each stage is mapped to its
 * own band of the overall percentage. A floating bubble with an arrow menu offers feedback,
 * account switching and binding. EventBus messages drive dialogs and the login channels, while
 * mLoginParcelable and mHasGoToGame track the current login and ensure only one game frame exists
 * at a time.
 */
package com.lanrevik.knight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orhanobut.logger.Logger;
import com.lanrevik.knight.bundle.LoginParcelable;
import com.lanrevik.knight.enums.ProcessType;
import com.lanrevik.knight.events.MessageEvent;
import com.lanrevik.knight.interfaces.IAutoLoginCallBack;
import com.lanrevik.knight.interfaces.IBindAnonymousCallback;
import com.lanrevik.knight.interfaces.IDialogCallback;
import com.lanrevik.knight.interfaces.ILoadCallBack;
import com.lanrevik.knight.interfaces.ILoginCallback;
import com.lanrevik.knight.interfaces.ISimpleCallback;
import com.lanrevik.knight.utils.DMUtil;
import com.lanrevik.knight.utils.DeviceUtils;
import com.lanrevik.knight.utils.DialogBuilder;
import com.lanrevik.knight.utils.HttpUtils;
import com.lanrevik.knight.utils.SDKManager;
import com.lanrevik.knight.utils.ViewUtils;
import com.lanrevik.knight.views.ArrowBubbleV2;
import com.lanrevik.knight.views.LoginView;
import com.lanrevik.knight.views.SuspendedBubbles;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主入口页面
 */
public class MainActivity extends Activity implements ILoginCallback, ILoadCallBack {

    /**
     * The android.R.id.content frame; the login view, bubble and game frame are all added here,
     * the game frame at index 0 so it sits under the overlays.
     */
    private ViewGroup rootView;

    /**
     * 登录视图
     */
    private LoginView mLoginView;

    /**
     * 资源下载
     */
    private ResourceLoader mResourceLoader;
    /**
     * 登录信息
     */
    private LoginParcelable mLoginParcelable;
    /**
     * 是否已经进入到游戏
     */
    private boolean mHasGoToGame = false;
    /**
     * Draggable floating button; a tap toggles arrowBubble and a drag hides it.
     */
    private SuspendedBubbles bubbles;
    /**
     * Menu attached to the bubble whose button mode (no account, bind, switch) is set by
     * updateBubbleState.
     */
    private ArrowBubbleV2 arrowBubble;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this activity in the static ViewUtils.context before any view is created.
        ViewUtils.context = this;
        setContentView(R.layout.activity_panel);
        rootView = findViewById(android.R.id.content);
        //初始化视图
        mLoginView = new LoginView(this);
        // Added after the activity_panel content, so the login view is drawn above it.
        rootView.addView(mLoginView);
        //多语言处理
        initLanguage();
        // The login buttons stay hidden during loading; beginLogin shows them only on the paths
        // that need a user choice.
        mLoginView.hideLoginBtns();
        mLoginView.hideDownLoadProgressLayout();
        // Must run before any EventBus event is handled, because the Google sign-in branch of
        // onMessageEvent asks SDKManager for its client, and subscription only starts in onStart.
        initWorldConfig();
        // The bubble starts in NO_ACCOUNT_MODE, because initBubble ends with
        // updateBubbleState(true).
        initBubble();
        SDKWrapper.getInstance().reportAppsflyerEvent(getApplicationContext(), "dm_app_on_created", null);
        // init and track app
        MyTrackerManager.getInstance().init(this);
        // init is called before the first reportEvent on the tracker.
        MyTrackerManager.getInstance().reportEvent("launch_app", null);

        //显示加载中标志
        mLoginView.showDownLoadProgressLayout();
        //开始加载资源
        beginLoadGameResource();
    }

    /**
     * 尝试转入游戏
     */
    private void tryGoToGame() {
        // mLoginParcelable is only set by onLoginCallback on success; without it the failure is
        // recorded to Crashlytics and a toast is shown.
        if (mLoginParcelable != null) {
            // Guards against building a second game frame; a repeat call is only recorded. The
            // switch-account and select-login flows reset the flag after removing the frame.
            if (!mHasGoToGame) {
                showEgretView(mLoginParcelable);
                mHasGoToGame = true;
                // The login buttons are hidden once the game frame has been requested, whichever
                // login path led here.
                mLoginView.hideLoginBtns();
            } else {
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException(getString(R.string.report_msg_1)));
            }
        } else {
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException(getString(R.string.report_msg_2)));
            ToastUtils.showShort(R.string.login_fail_tip);
        }
    }

    /**
     * 刷新bubble状态
     */
    private void updateBubbleState(boolean notLogin) {

        // true forces NO_ACCOUNT_MODE without reading any stored login; this is used at startup
        // and after a switch.
        if (notLogin) {
            arrowBubble.updateBtnMode(ArrowBubbleV2.BTN_MODE.NO_ACCOUNT_MODE);
            return;
        }
        // With no current login the mode is left as it was.
        LoginParcelable loginParcelable = LoginManager.getInstance(getApplicationContext()).getCurrentTimeLastLoginParcelable();
        if (loginParcelable == null) return;
        // The channel string "anonymous" selects BIND_ACCOUNT_MODE; any other channel, including
        // null, selects SWITCH_ACCOUNT_MODE.
        if ("anonymous".equals(loginParcelable.getChannel())) {
            arrowBubble.updateBtnMode(ArrowBubbleV2.BTN_MODE.BIND_ACCOUNT_MODE);
        } else {
            arrowBubble.updateBtnMode(ArrowBubbleV2.BTN_MODE.SWITCH_ACCOUNT_MODE);
        }
    }

    @Override
    public void onLoginCallback(String channel, int status, String desc, LoginParcelable loginParcelable) {
        // Status 1 is success. The login is saved before entering the game, and the bubble mode is
        // refreshed last by reading the login back through LoginManager. The channel argument is
        // not used by this method.
        if (status == 1) {
            mLoginParcelable = loginParcelable;
            LoginManager.getInstance(getApplicationContext()).saveLoginInfo(mLoginParcelable);
            tryGoToGame();
            // Only the status text changes here; -1 is passed for both numeric arguments, as in
            // beginLogin.
            mLoginView.setProgress("", getString(R.string.login_success_tip), -1, -1);
            updateBubbleState(false);
        } else if (status == 2) {
            // ignore this status
        } else {
            // Any status other than 1 or 2 only shows a toast; the login view stays as it is for
            // another try.
            ToastUtils.showShort(R.string.login_fail_tip);
        }

    }

    @Override
    public void onLoadingProcessCallBack(final ProcessType processType, final long currentCount, final long totalCount) {
        // Loader callbacks can arrive on worker threads, so the view update is posted to the UI
        // thread; loadGame and its download callback also come through here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.updateLoadingProcess(processType, currentCount, totalCount);
            }
        });

    }

    /**
     * activity的结果回调，用来给sdk扩展使用
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded so LoginManager can finish sign-in flows, such as the
        // Google one started with RC_SIGN_IN in onMessageEvent.
        LoginManager.getInstance(getApplicationContext()).onActivityResultDelegate(requestCode, resultCode, data);
    }

    /**
     * 初始化游戏配置
     */
    private void initWorldConfig() {
        // The Android ID is kept in WorldConfig and later sent as androidId with feedback.
        WorldConfig.dreamoDataUUID = DeviceUtils.getAndroidId(getApplicationContext());
        // Initialises SDKManager with the web client id from resources.
        SDKManager.getInstance().init(getString(R.string.default_web_client_id), getApplicationContext());
    }

    /**
     * 加载版本信息
     */
    private void loadVersionInfo(final ISimpleCallback<JSONObject> simpleCallback) {
        // The listener can fire off the UI thread, which is why the failure dialog is posted with
        // runOnUiThread.
        mResourceLoader.getServerVersion(new ResourceLoader.VersionUpdatesListener() {
            //          callback: 代表要进入到游戏中
            @Override
            public void onGetVersionFinished(JSONObject version) {
                // A null reply or an absent or empty "version" string counts as failure; optString
                // falls back to "" for a missing key. For example, {"version":""} fails, while any
                // non-empty version passes on to simpleCallback.
                if (version == null || TextUtils.isEmpty(version.optString("version", ""))) {
                    // String concatenation turns a null reply into the text "null" in the recorded
                    // message.
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException(getString(R.string.load_fail_tip) + version));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogBuilder.buildCommonDialog(MainActivity.this, getString(R.string.tips_title),
                                    getString(R.string.network_tips), new IDialogCallback() {
                                @Override
                                public void onPositiveBtnClick() {
                                    // Retry re-runs the whole version request with the same
                                    // callback, so the chain resumes at loadGame on success.
                                    loadVersionInfo(simpleCallback);
                                }

                                @Override
                                public void onNegativeBtnClick() {
                                    // Declining finishes the activity and ends the process.
                                    MainActivity.this.finish();
                                    System.exit(0);
                                }
                            });
                        }
                    });
                } else {
//                  拿到version，进入下一步
                    simpleCallback.callback(version);
                }
            }
        });
    }

    /**
     * 加载游戏资源
     */
    private void loadGame(final JSONObject versionInfo, final ISimpleCallback<Integer> simpleCallback) {
        // The Boolean is unboxed by the test on the next line.
        Boolean isNeedUpdate = mResourceLoader.isNeedUpdate(versionInfo);
        Logger.i("是否需要更新:%b", isNeedUpdate);
        if (!isNeedUpdate) {
            // Already current: NEWEST_VERSION maps to 100% in updateLoadingProcess, and callback
            // value 1 marks the no-download path.
            onLoadingProcessCallBack(ProcessType.NEWEST_VERSION, 0, 100);
            simpleCallback.callback(1);//这个步骤的回调是为了进入游戏
        } else {
            // Every download stage is forwarded to the progress display first, including the
            // failure types, which fall to the default case there and show 0% with the error text.
            mResourceLoader.downGameZip(versionInfo, new ILoadCallBack() {
//              实际上是设置加载进度
                @Override
                public void onLoadingProcessCallBack(ProcessType processType, long currentCount, long totalCount) {

                    MainActivity.this.onLoadingProcessCallBack(processType, currentCount, totalCount);

                    // Unzip failure asks whether to retry; retry re-runs loadGame with the same
                    // versionInfo, so isNeedUpdate is evaluated again before downloading.
                    if (processType == ProcessType.UNZIP_FILE_FAIL) {
//                        弹窗询问
                        DialogBuilder.buildCommonDialog(MainActivity.this, getString(R.string.tips_title),
                                getString(R.string.loading_fail_tips), new IDialogCallback() {
                                    @Override
                                    public void onPositiveBtnClick() {
//                              点击弹窗后回调
//                              重新走一遍加载pjson更新游戏的流程，不包括重新走一遍点击的流程
                                        Runnable runnable = new Runnable() {
                                            @Override
                                            public void run() {
//                                              （递归调用）重新线程间开启
                                                loadGame(versionInfo, simpleCallback);
                                            }
                                        };
                                        // loadGame is started on a fresh thread instead of being
                                        // run inside the dialog click handler.
                                        Thread thread = new Thread(runnable);
                                        thread.start();
                                    }

                                    @Override
                                    public void onNegativeBtnClick() {
                                        MainActivity.this.finish();
                                        System.exit(0);
                                    }
                                });
                    } else if (processType == ProcessType.DOWNLOADING_ZIP_FILE_FAIL) {
                        // Download failure follows the same retry-or-exit pattern with its own
                        // message.
                        DialogBuilder.buildCommonDialog(MainActivity.this, getString(R.string.tips_title),
                                getString(R.string.loading_fail_tips_2), new IDialogCallback() {
                                    @Override
                                    public void onPositiveBtnClick() {
                                        Runnable runnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                loadGame(versionInfo, simpleCallback);
                                            }
                                        };
                                        Thread thread = new Thread(runnable);
                                        thread.start();
                                    }

                                    @Override
                                    public void onNegativeBtnClick() {
                                        MainActivity.this.finish();
                                        System.exit(0);
                                    }
                                });
                    } else if (processType == ProcessType.END_UNZIP_FILE) {
                        // Callback value 2 marks the download-and-unzip path; the caller moves on
                        // to login for either value.
                        simpleCallback.callback(2);
                    }


                }
            });
        }
    }

    /**
     * 开始加载游戏资源
     */
    private void beginLoadGameResource() {
        mLoginView.showDownLoadProgressLayout();
        // A new loader is made on each call; the activity is passed as both arguments, since it
        // implements ILoadCallBack itself.
        mResourceLoader = new ResourceLoader();
        mResourceLoader.init(this, this);
//              1. callback： 过渡流程1
        loadVersionInfo(new ISimpleCallback<JSONObject>() {
            @Override
            public void callback(JSONObject version) {
//                  2. callback： 过渡流程2
                loadGame(version, new ISimpleCallback<Integer>() {
                    @Override
                    public void callback(Integer integer) {
                        //不管最后是成功还是加载成功，都要进行下一步
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
//                              3. 开始登录
                                beginLogin(false);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 开始登录
     */
    private void beginLogin(final boolean isFromSwitchLogin) {
        // Shows the logging-in text while any of the paths below runs.
        mLoginView.setProgress("", getString(R.string.logining_title), -1, -1);
        // The switch-account path skips the stored and auto-login checks and leaves the choice to
        // the user through the login buttons.
        if (isFromSwitchLogin) {
            //显示出登录的按钮
            mLoginView.showLoginBtns();
            mLoginView.showDownLoadProgressLayout();
        } else {

            //首先尝试使用匿名登录,看看以前是否匿名登录过
            LoginParcelable loginParcelable = LoginManager.getInstance(getApplicationContext()).getLastLoginInfo();
            if (loginParcelable != null) {
                onLoginCallback("anonymous", 1, getString(R.string.success), loginParcelable);
            } else {
                // Older Facebook login data sends the user to the buttons with the status text
                // cleared, instead of auto-login.
                if (LoginManager.getInstance(getApplicationContext()).hasOldFBLoginInfo()) {
                    mLoginView.showLoginBtns();
                    mLoginView.setProgress("", "", -1, -1);
                } else {
//          流程2
                    LoginManager.getInstance(getApplicationContext()).getAutoLoginInfo(new IAutoLoginCallBack() {
                        @Override
                        public void onResult(int result, String message, final int loginType, String userId, String token, String channel, String ext) {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (result == 1) {
                                        // loginType 0 means the auto-login answer is an anonymous
                                        // account built from userId and token; any other type
                                        // leaves the choice to the user through the login buttons.
                                        if (loginType == 0) {//匿名登录
                                            //流程3
                                            onLoginCallback("anonymous", 1, getString(R.string.success),
                                                    new LoginParcelable("anonymous", userId, null, null,
                                                            token, null));
                                        } else {
                                            //显示出登录的按钮
                                            mLoginView.showLoginBtns();
                                        }
                                    } else {
                                        //弹窗
                                        DialogBuilder.buildCommonDialog(MainActivity.this, getString(R.string.tips_title),
                                                getString(R.string.network_fail), new IDialogCallback() {
                                                    @Override
                                                    public void onPositiveBtnClick() {
                                                        // A failed auto-login can be retried repeatedly;
                                                        // each retry calls beginLogin with the same flag,
                                                        // which is false on this path.
                                                        beginLogin(isFromSwitchLogin);
                                                    }

                                                    @Override
                                                    public void onNegativeBtnClick() {
                                                        MainActivity.this.finish();
                                                        System.exit(0);
                                                    }
                                                });
                                    }
                                }
                            });

                        }
                    });
                }
            }
        }
    }

    /**
     * 初始化语言工具类
     */
    private void initLanguage() {
        // Uses the language code of the current configuration locale.
        String language = this.getResources().getConfiguration().locale.getLanguage();
        System.out.println("test123-----------测试语言-----------------");
        System.out.println(language);
        // Any code containing "zh" selects "cn" and every other code selects "en"; for example
        // "zh" gives cn and "ja" gives en.
        if (!language.contains("zh")) {
            WorldConfig.languageTag = "en";
        } else {
            WorldConfig.languageTag = "cn";
        }
    }

    /**
     * 显示游戏视图
     *
     * @param loginParcelable
     */
    private void showEgretView(LoginParcelable loginParcelable) {
        // EgretManager builds the game frame from the login data; if it returns null nothing is
        // added and the login view stays up.
        FrameLayout nativeFrameLayout = EgretManager.getInstance().buildEgretFrame(this, loginParcelable);
        if (nativeFrameLayout != null) {
            // Index 0 puts the game under the login view and bubble; onInnerResourceLoadComplete
            // later hides the login view to reveal it.
            rootView.addView(nativeFrameLayout, 0);
        }
    }

    /**
     * 更新加载进度
     */
    private void updateLoadingProcess(ProcessType processType, long currentCount, long totalCount) {
        // Each stage owns a band [beginProcess, endProcess] of the overall percentage, and
        // currentCount/totalCount places the value within that band.
        double beginProcess = 0;
        double endProcess = 10;
        String endMessage = "";
        int strId;
        switch (processType) {
            case BEGIN_CHECK_VERSION://开始检測版本號
                beginProcess = 2;//2%
                endProcess = 6;//6%
                strId = R.string.loaidng_check_res_version;
                break;
            case DOWNLOADING_VERSION_FILE://下载远端版本号
                beginProcess = 6;//6%
                endProcess = 9;//9%
                strId = R.string.loaidng_download_version_file;
                break;
            case PARSE_VERSION_FILE://解析版本文件
                beginProcess = 9;//9%
                endProcess = 10;//10%
                strId = R.string.loaidng_parse_version_file;
                break;
            case NEWEST_VERSION://当前版本就是最新版本
                beginProcess = 100;//100%
                endProcess = 100;//100%
                strId = R.string.loaidng_newest_version;
                break;
            case BEGIN_UPDATE://开始下载文件
                beginProcess = 10;//10%
                endProcess = 13;//13%
                strId = R.string.loaidng_begin_update;
                break;
            case DOWNLOADING_ZIP_FILE://下载zip文件
                beginProcess = 13;//13%
                endProcess = 98;//98%
                // For the zip download, readable sizes are appended after the stage text as
                // ":current/max".
                String current = DMUtil.getReadableFileSize(currentCount);
                String max = DMUtil.getReadableFileSize(totalCount);
                endMessage = ":" + current + "/" + max;
                strId = R.string.loaidng_downloading_zip_file;
                break;
            case UNZIPING_FILE://解压文件
                beginProcess = 98;//98%
                endProcess = 99;//99%
                strId = R.string.loaidng_unziping_file;
                break;
            case END_UNZIP_FILE://结束解压文件
                beginProcess = 99;//99%
                endProcess = 100;//100%
                strId = R.string.loaidng_end_unzip_file;
                break;
            // Any stage not listed, including both failure types, gives a band of 0 to 0 and the
            // error text, so the display shows 0%.
            default:
                beginProcess = 0;//0%
                endProcess = 0;//0%
                strId = R.string.loaidng_error;
                break;
        }
        String message = getString(strId);
        int progress;
        // NEWEST_VERSION reports 100 whatever counts it carries.
        if (beginProcess == 100) {
            progress = 100;
        } else {
            // Example: DOWNLOADING_ZIP_FILE with 50 of 200 gives 13 + 85 × 0.25 = 34.25, truncated
            // to 34 by the cast.
            progress = (int) (beginProcess + (endProcess - beginProcess) * ((double) currentCount / totalCount));
        }
        mLoginView.setProgress(progress + "%", message + endMessage,progress, null);
    }

    /**
     * 禁止选择横竖屏切换
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {

    }

    /**
     * 游戏resume生命周期
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the game engine along with the activity; onPause pauses it.
        EgretManager.getInstance().resume();
    }

    /**
     * 监听返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always opens an exit confirmation. OK finishes the activity and ends the
        // process, and Cancel only closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //退出游戏提示框
            new MaterialDialog.Builder(this)
                    .title(getString(R.string.tips_title))
                    .content(getString(R.string.exit_game_tips))
                    .positiveText(getString(R.string.ok))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            MainActivity.this.finish();
                            System.exit(0);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {

                        }
                    }).show();
            // Handled here, so the dialog's choice alone decides whether the app exits.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Delivered on the main thread, and only while registered between onStart and onStop. Each
     * name is compared constant first, so an event with a null name matches no branch without
     * throwing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (MessageEvent.ON_LOADING_BEGIN.equals(event.eventName)) {
            // loading_layout comes from the activity_panel layout set in onCreate.
            findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        } else if (MessageEvent.ON_LOADING_END.equals(event.eventName)) {
            findViewById(R.id.loading_layout).setVisibility(View.GONE);
        } else if (MessageEvent.ON_CLOSE_BIND_DIALOG.equals(event.eventName)) {
            DialogManager.getInstance().closeBindAccountDialog();
        } else if (MessageEvent.ON_START_GOOGLE_ACTIVITY_FOR_RESULT.equals(event.eventName)) {
            // The result returns through onActivityResult with RC_SIGN_IN and is passed on to
            // LoginManager.
            Intent signInIntent = SDKManager.getInstance().getGoogleSignInClient().getSignInIntent();
            startActivityForResult(signInIntent, LoginManager.RC_SIGN_IN);
        } else if (MessageEvent.ON_START_FB_ACTIVITY_FOR_RESULT.equals(event.eventName)) {
            // The Facebook SDK LoginManager is written in full to tell it apart from the app's own
            // LoginManager; it asks only for the "email" permission.
            com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(
                    this,
                    Arrays.asList("email"));
        } else if (MessageEvent.ON_FB_LOGIN_BTN_CLICK.equals(event.eventName)) {
            // Passing the activity routes the result into onLoginCallback, so success leads into
            // the game.
            LoginManager.getInstance(getApplicationContext()).loginToFB(this);
        } else if (MessageEvent.ON_GP_LOGIN_BTN_CLICK.equals(event.eventName)) {
            LoginManager.getInstance(getApplicationContext()).loginToGoogle(this);
        } else if (MessageEvent.ON_SHOW_FEEDBACK_DIALOG.equals(event.eventName)) {
            DialogManager.getInstance().showFeedBackDialog(this);
        } else if (MessageEvent.ON_SHOW_BIND_DIALOG.equals(event.eventName)) {
            DialogManager.getInstance().showBindAccountDialog(this);
        } else if (MessageEvent.ON_BIND_FB_BTN_CLICK.equals(event.eventName)) {
            // Binding first logs in with the chosen channel through a separate callback; success
            // goes to bindAnonymous, status 2 is ignored, and any other status shows a toast with
            // desc.
            DialogManager.getInstance().showBindAccountDialogLoading();
            LoginManager.getInstance(getApplicationContext()).loginToFB(new ILoginCallback() {
                @Override
                public void onLoginCallback(String channel, int status, String desc, LoginParcelable loginParcelable) {
                    DialogManager.getInstance().destroyAccountDialogLoading();
                    if (status == 1) {
                        bindAnonymous(loginParcelable);
                    } else if (status == 2) {

                    } else {
                        ToastUtils.showShort("登录失败，请稍后重试（" + desc + "）");
                    }
                }
            });
        } else if (MessageEvent.ON_BIND_GP_BTN_CLICK.equals(event.eventName)) {
            DialogManager.getInstance().showBindAccountDialogLoading();
            LoginManager.getInstance(getApplicationContext()).loginToGoogle(new ILoginCallback() {
                @Override
                public void onLoginCallback(String channel, int status, String desc, LoginParcelable loginParcelable) {
                    DialogManager.getInstance().destroyAccountDialogLoading();
                    if (status == 1) {
                        bindAnonymous(loginParcelable);
                    } else if (status == 2) {

                    } else {
                        ToastUtils.showShort("登录失败，请稍后重试（" + desc + "）");
                    }
                }
            });
        } else if (MessageEvent.ON_CLOSE_FEEDBACK_DIALOG.equals(event.eventName)) {
            DialogManager.getInstance().closeFeedBackDialog();
        } else if (MessageEvent.ON_SEND_FEEDBACK_BTN_CLICK.equals(event.eventName)) {
            // event.ext carries the text the user typed for feedback.
            sendFeedBackToServer(event.ext);
        }
    }

    private void bindAnonymous(LoginParcelable loginParcelable) {
        DialogManager.getInstance().showBindAccountDialogLoading();
        // Result 1 and result -6 both refresh the bubble and close the bind dialog. Result -4
        // offers to switch to the other account, and every other result shows the message as a
        // toast. The loading overlay is removed on the UI thread in every case.
        LoginManager.getInstance(getApplicationContext()).bindAnonymous(loginParcelable, new IBindAnonymousCallback() {
            @Override
            public void onResult(final int result, final String message) {
                //关闭弹窗
                if (result == 1) {
                    updateBubbleState(false);
                    DialogManager.getInstance().closeBindAccountDialog();
                }
                if (result == -6) {
                    updateBubbleState(false);
                    DialogManager.getInstance().closeBindAccountDialog();
                }
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == -4) {
                            // The login from the bind attempt is passed on so the user can switch
                            // to it.
                            showSelectLoginDialog(message, loginParcelable);
                        } else {
                            ToastUtils.showShort(message);
                        }
                        DialogManager.getInstance().destroyAccountDialogLoading();
                    }
                });
            }
        });
    }

    private void showSelectLoginDialog(String message, final LoginParcelable targetLoginParcelable) {
        // Yes switches to the account found during binding; No only closes this dialog.
        DialogManager.getInstance().showSelectDialog(this, getString(R.string.tips_title),
                message, getString(R.string.yes), getString(R.string.no), new IDialogCallback() {
                    @Override
                    public void onPositiveBtnClick() {
                        // The target login is saved first, so that beginLogin(false) below starts
                        // again from the stored-login check.
                        LoginManager.getInstance(getApplicationContext()).saveLoginInfo(targetLoginParcelable);
                        DialogManager.getInstance().closeBindAccountDialog();
                        FrameLayout nativeFrameLayout = EgretManager.getInstance().getNativeFrameLayout();
                        if (nativeFrameLayout != null) {
                            // The old game frame is removed from the root and destroyed before a
                            // new one can be built.
                            rootView.removeView(nativeFrameLayout);
                            EgretManager.getInstance().destroyEgretFrame();
                        }
                        mLoginView.setVisibility(View.VISIBLE);
                        mLoginView.showDownLoadProgressLayout();
                        // Reset is needed so tryGoToGame builds a new frame instead of recording a
                        // repeat.
                        mHasGoToGame = false;
                        beginLogin(false);
                    }

                    @Override
                    public void onNegativeBtnClick() {
                        // Closing is posted to the UI thread.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogManager.getInstance().closeSelectDialog();
                            }
                        });
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register as a subscriber
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EgretManager.getInstance().pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the game frame and the billing manager along with the activity.
        EgretManager.getInstance().destroyEgretFrame();
        BillingManager.getInstance().destroy();
    }

    private void initBubble() {
        bubbles = new SuspendedBubbles(this);
        // This is the same content frame as rootView, looked up again here.
        ViewGroup contentView = findViewById(android.R.id.content);
        contentView.addView(bubbles);
        bubbles.show();
        bubbles.bringToFront();

        // The arrow menu wraps the bubble and the inflated button stub; 7 is passed through as
        // given.
        arrowBubble = new ArrowBubbleV2(bubbles,
                initBubbleStub(),
                7);

        if (contentView != null) arrowBubble.appendTo((FrameLayout) contentView);

        // A tap toggles the arrow menu between shown and hidden.
        bubbles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrowBubble.isShown()) {
                    arrowBubble.hide();
                } else {
                    arrowBubble.show();
                }
            }
        });

        // Dragging hides an open menu so it does not stay behind at the bubble's old position.
        bubbles.setListener(new SuspendedBubbles.SuspendedBubblesListener() {
            @Override
            public void onDrag() {
                if (arrowBubble != null && arrowBubble.isShown()) {
                    arrowBubble.hide();
                }
            }
        });

        updateBubbleState(true);
    }

    private LinearLayout initBubbleStub() {
        // Inflated with rootView only for layout parameters; attachToRoot is false, so the layout
        // is placed by arrowBubble rather than added here.
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.knight_bubbles_view, rootView, false);

        if (layout == null) return null;

        View feedbackBtn = layout.findViewById(R.id.feedback_btn);
        if (feedbackBtn != null) {
            // Acts only on ACTION_UP but returns true for every event, so each touch gesture on
            // this button is consumed.
            feedbackBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            DialogManager.getInstance().showFeedBackDialog(MainActivity.this);
                            break;
                    }
                    return true;
                }
            });
        }

        View changeBtn = layout.findViewById(R.id.change_btn);
        if (changeBtn != null) {
            changeBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // Asks for confirmation before switching accounts; the dialog is built
                            // first so that full-screen mode can be set on its window before it is
                            // shown.
                            MaterialDialog dialog = new MaterialDialog.Builder(MainActivity.this)
                                    .title(getString(R.string.tips_title))
                                    .content(getString(R.string.switch_tips))
                                    .positiveText(getString(R.string.ok))
                                    .negativeText(getString(R.string.cancel))
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            // Removes and destroys the game frame, then shows the
                                            // login buttons through beginLogin(true). It also
                                            // resets the game flag and returns the bubble to
                                            // NO_ACCOUNT_MODE.
                                            FrameLayout nativeFrameLayout = EgretManager.getInstance().getNativeFrameLayout();
                                            if (nativeFrameLayout != null) {
                                                rootView.removeView(nativeFrameLayout);
                                                EgretManager.getInstance().destroyEgretFrame();
                                            }
                                            mLoginView.setVisibility(View.VISIBLE);
                                            beginLogin(true);
                                            mHasGoToGame = false;
                                            arrowBubble.hide();
                                            updateBubbleState(true);
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                        }
                                    })
                                    .build();
                            DMUtil.setFullScreenMode(dialog.getWindow(), MainActivity.this);
                            dialog.show();
                            break;
                    }
                    return true;
                }
            });
        }

        View bindBtn = layout.findViewById(R.id.bind_btn);
        if (bindBtn != null) {
            bindBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // The arrow menu is hidden before the bind dialog opens.
                            arrowBubble.hide();
                            DialogManager.getInstance().showBindAccountDialog(MainActivity.this);
                            break;
                    }
                    return true;
                }
            });
        }
        return layout;
    }

    private void sendFeedBackToServer(String message) {
        // An empty message only shows a hint toast, and nothing is sent.
        if (message.length() <= 0) {
            ToastUtils.showShort(getString(R.string.feedBack_tips));
            return;
        }
        // The payload holds desc and androidId, plus channel and userId when a last login exists.
        // A JSONException is printed, and the request still goes out with the fields already
        // added.
        JSONObject json = new JSONObject();
        try {
            json.put("desc", message);
            String androidId = WorldConfig.dreamoDataUUID;
            json.put("androidId", androidId);
            LoginParcelable loginParcelable = LoginManager.getInstance(getApplicationContext()).getLastLoginInfo();
            if (loginParcelable != null) {
                String channel = loginParcelable.getChannel();
                String userId = loginParcelable.getUserId();
                json.put("channel", channel);
                json.put("userId", userId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On success the feedback dialog is closed. On failure only a toast is shown, so the
        // dialog stays open for another try.
        HttpUtils.sendHttp("/sendAndroidFaceBack", json, new HttpUtils.HttpUpdatesListener() {
            @Override
            public void onHttpSuccess(JSONObject object) {
                ToastUtils.showShort(getString(R.string.feedBack_success));
                DialogManager.getInstance().closeFeedBackDialog();
            }

            @Override
            public void onHttpFail(Exception e) {
                ToastUtils.showShort(getString(R.string.network_tips_2));
            }
        });
    }

    public void onInnerResourceLoadProgress(int loadedCount, int count) {
        // Percentage of items loaded; for example, 3 of 12 gives 0.25 × 100 = 25.
        int progress = (int) (((double) loadedCount / count) * 100);
        mLoginView.setProgress(progress + "%", getString(R.string.loading_inner_files), progress, 100);
    }

    public void onInnerJSLoadProgress(int loadedCount, int count) {
        // Same calculation as onInnerResourceLoadProgress, with the JS-loading text.
        int progress = (int) (((double) loadedCount / count) * 100);
        mLoginView.setProgress(progress + "%", getString(R.string.loading_js_files), progress, 100);
    }

    public void onInnerResourceLoadComplete() {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. After 60 ms the login view is hidden on the UI thread and the root is made
        // visible, showing the game frame below.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoginView.setVisibility(View.GONE);
                        mLoginView.hideDownLoadProgressLayout();
                        rootView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 60);
    }
}
