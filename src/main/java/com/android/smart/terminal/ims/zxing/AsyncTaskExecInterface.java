/*
 * Lets callers decide how an AsyncTask is executed with its typed arguments.
 */
package com.android.smart.terminal.ims.zxing;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
  <T> void execute(AsyncTask<T, ?, ?> task, T... args);
}
