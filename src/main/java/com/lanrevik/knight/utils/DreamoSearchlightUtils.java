/*
 * Sends event data to a remote endpoint. send stamps the caller's JSONObject with the current
 * time, wraps it in a one-element JSON array, compresses it with LZString and fires an
 * asynchronous GET that carries the data and a random sign in the query string.
 */
package com.lanrevik.knight.utils;

import com.litesuits.common.utils.RandomUtil;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Searchlight 数数 工具类
 */
public class DreamoSearchlightUtils {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static DreamoSearchlightUtils dreamoSearchlightUtils;
    private String url = "https://searchlight.example";
    private String rootName = "knightgp";

    /**
     * 私有构造方法,保证单例模式
     */
    private DreamoSearchlightUtils() {

    }


    public static DreamoSearchlightUtils getInstance() {
        if (dreamoSearchlightUtils == null) {
            synchronized (DreamoSearchlightUtils.class) {
                if (dreamoSearchlightUtils == null) {
                    dreamoSearchlightUtils = new DreamoSearchlightUtils();
                }
            }
        }

        return dreamoSearchlightUtils;
    }


    public void send(JSONObject data) {

        try {


            // Changes the caller's object by adding or overwriting a "time" key in epoch
            // milliseconds.
            data.put("time", new Date().getTime());

            String msgInfo = LZString.compressToEncodedURIComponent("[" +
                    data.toString() + "]");


            // Builds 32 characters from the given alphabet, an underscore and then a fresh
            // epoch-millisecond timestamp, which can differ slightly from the one in data.
            String signInfo = RandomUtil.getRandom("ABCDEFGHJKMNPQRSTWXYZabcdefhijkmnprstwxyz2345678", 32) + "_" + new Date().getTime();


            String url = this.url + "/" + rootName + "?datas=" + msgInfo + "&sign=" + signInfo;


            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder().url(url).build();


            Call call = client.newCall(request);

            // enqueue returns at once; the callback runs on an OkHttp worker thread and closes the
            // response to release the connection.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.isSuccessful();
                    response.close();
                }
            });


        } catch (Exception ce) {
            ce.printStackTrace();
        }

    }
}
