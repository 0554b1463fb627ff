package com.lanrevik.knight.interfaces;

import com.lanrevik.knight.enums.ProcessType;

public interface ILoadCallBack {

    /**
     * currentCount of totalCount is how far the current stage has come.
     */
    void onLoadingProcessCallBack(ProcessType processType, long currentCount, long totalCount);
}
