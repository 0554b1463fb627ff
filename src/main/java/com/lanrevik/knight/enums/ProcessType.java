package com.lanrevik.knight.enums;

/**
 * Stages reported through ILoadCallBack while checking the version, downloading update files and
 * unzipping them.
 */
public enum ProcessType {
    URL_ERROR,                      // URL 错误
    BEGIN_CHECK_VERSION,            // 开始检测版本
    DOWNLOADING_VERSION_FILE,       // 正在下载版本文件
    PARSE_VERSION_FILE,             // 解析版本文件
    NEWEST_VERSION,                 // 已经是最新版本
    BEGIN_UPDATE,                   // 开始更新
    DOWNLOADING_ZIP_FILE,           // 正在下载 zip 更新文件
    DOWNLOADING_ZIP_FILE_FAIL,      // 下载 zip 更新文件失败
    UNZIPING_FILE,                  // 正在解压 zip 文件
    END_UNZIP_FILE,                 // 完成更新解压
    UNZIP_FILE_FAIL;                 // 解压失败


}
