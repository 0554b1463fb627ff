/*
 * Ad display callbacks for completion and failure, both with empty bodies.
 */
package com.lanrevik.knight;

public class IAdmobShowCallBack {
    //展示完成回调
    void adShowCompleteCallBack(String success){

    }

    //展示失败回调
    void adShowFailCallBack(){

    }
}
