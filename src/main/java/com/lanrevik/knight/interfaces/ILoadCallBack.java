package com.lanrevik.knight.interfaces;

import com.lanrevik.knight.enums.ProcessType;

public interface ILoadCallBack {

    /**
     * totalFiles and filesProcessed are counts reported with the current stage.
     */
    void onLoadingProcessCallBack(ProcessType processType, long totalFiles, long filesProcessed);
}
