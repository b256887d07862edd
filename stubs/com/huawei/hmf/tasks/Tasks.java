/*
 * Stand-in for Huawei's com.huawei.hmf.tasks.Tasks (HMF tasks, not served): completed tasks for
 * the location stand-ins.
 */
package com.huawei.hmf.tasks;

public class Tasks {
    public static <TResult> Task<TResult> fromResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> fromException(Exception e) {
        return new Task<>(null, e);
    }
}
