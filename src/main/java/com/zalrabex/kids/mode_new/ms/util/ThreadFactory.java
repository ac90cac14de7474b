/*
 * Runs submitted tasks on one shared cached thread pool, which reuses idle threads and creates new
 * ones when all are busy. The returned Future lets callers cancel a task or wait for it.
 */
package com.zalrabex.kids.mode_new.ms.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadFactory {

    private static  ExecutorService executors = Executors.newCachedThreadPool();

    public static Future startThread(Runnable runnable){
        return executors.submit(runnable);
    }
}
