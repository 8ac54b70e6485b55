package com.allelin.hiarengine.health.util;

/**
 * 打印类
 */
public class Logger {
    /**
     * 一般打印
     *
     * @param tag 类名
     * @param msg 错误信息
     */
    public static void logVerbose(String tag, String msg) {
    }

    /**
     * 调试使用
     *
     * @param tag 类名
     * @param msg 错误信息
     */
    public static void logDebug(String tag, String msg) {
    }

    /**
     * 重要信息
     *
     * @param tag 类名
     * @param msg 错误信息
     */
    public static void logInfo(String tag, String msg) {
    }

    /**
     * 错误信息
     *
     * @param tag 类名
     * @param msg 错误信息
     */
    public static void logError(String tag, String msg) {
    }
}
