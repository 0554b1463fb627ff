/*
 * A UI event made of a name and an optional ext string, with its own random id; the string
 * constants name actions such as login, account binding, feedback dialogs and loading start and
 * end.
 */
package com.lanrevik.knight.events;

import java.util.UUID;

public class MessageEvent {

    /**
     * 调起google登录
     */
    public static String ON_GP_LOGIN_BTN_CLICK = "onGPLoginBtnClick";

    /**
     * 调起facebook登录
     */
    public static String ON_FB_LOGIN_BTN_CLICK = "onFBLoginBtnClick";

    /**
     * 点击绑定facebook按钮
     */
    public static String ON_BIND_FB_BTN_CLICK = "onBindFbBtnClick";

    /**
     * 点击绑定google按钮
     */
    public static String ON_BIND_GP_BTN_CLICK = "onBindGpBtnClick";

    /**
     * 关闭绑定提示窗口
     */
    public static String ON_CLOSE_BIND_DIALOG = "onCloseBindDialog";

    /**
     * 关闭反馈建议窗口
     */
    public static String ON_CLOSE_FEEDBACK_DIALOG = "onCloseBackDialog";

    /**
     * 发送反馈建议
     */
    public static String ON_SEND_FEEDBACK_BTN_CLICK = "onSendFeedBackBtnClick";

    /**
     * 弹出反馈建议窗口
     */
    public static String ON_SHOW_FEEDBACK_DIALOG = "onShowFeedBackDialog";

    /**
     * 弹出绑定提示窗口
     */
    public static String ON_SHOW_BIND_DIALOG = "onShowBindDialog";

    /**
     * 启动 facebook 登录授权
     */
    public static String ON_START_FB_ACTIVITY_FOR_RESULT = "onStartFBActivityForResult";

    /**
     * 启动 google 登录授权
     */
    public static String ON_START_GOOGLE_ACTIVITY_FOR_RESULT = "onStartGoogleActivityForResult";

    /**
     * 加载开始
     */
    public static String ON_LOADING_BEGIN = "onLoadingBegin";

    /**
     * 加载结束
     */
    public static String ON_LOADING_END = "onLoadingEnd";

    /**
     * Generated once at construction, so two events with the same eventName still get distinct
     * ids.
     */
    public final String eventId = UUID.randomUUID().toString();
    // 事件名称
    public String eventName;
    /**
     * Free-form payload carried alongside eventName; it may stay null.
     */
    public String ext;
}
