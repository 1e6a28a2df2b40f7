/*
 * Runs a block off the caller's thread and delivers either its result or the exception it threw to
 * one of two callbacks. createTask builds the AsyncTask and captures any throwable, executeAsync
 * starts it on a chosen Executor, and runAsync fixes that executor to the shared thread pool.
 * Because T is bounded by Any the block cannot return null, so a null result always means the
 * block threw.
 */
@file:JvmName("AsyncUtils")

package app.keystore

import android.os.AsyncTask
import java.util.concurrent.Executor

fun <T : Any> createTask(
    runnable: () -> T,
    errorCallback: (Throwable) -> Unit,
    successCallback: (T) -> Unit
): AsyncTask<Void, Void, T?> {
    return object : AsyncTask<Void, Void, T?>() {
        // Set when the block throws; read only when no result was produced.
        private lateinit var throwable: Throwable

        /**
         * Runs on the executor's thread; any Throwable is caught and stored so nothing propagates
         * out of the task.
         */
        override fun doInBackground(vararg params: Void): T? {
            return try {
                runnable()
            } catch (err: Throwable) {
                // Stored before returning null so onPostExecute can hand the same error to
                // errorCallback.
                throwable = err
                null
            }
        }

        /**
         * AsyncTask calls this on the main thread, so both callbacks run there rather than on the
         * worker.
         */
        override fun onPostExecute(result: T?) {
            if (result == null) {
                errorCallback(throwable)
            } else {
                successCallback(result)
            }
        }
    }
}

fun <T : Any> executeAsync(
    executionContext: Executor,
    block: () -> T,
    errorCallback: (Throwable) -> Unit,
    successCallback: (T) -> Unit
): AsyncTask<Void, Void, T?> {
    // Returns the task already started; calling execute again on it would throw, since an
    // AsyncTask runs only once.
    return createTask(block, errorCallback, successCallback).executeOnExecutor(executionContext)
}

fun <T : Any> runAsync(
    block: () -> T,
    errorCallback: (Throwable) -> Unit,
    successCallback: (T) -> Unit
): AsyncTask<Void, Void, T?> {
    // THREAD_POOL_EXECUTOR lets several such tasks run in parallel instead of one after another.
    return executeAsync(AsyncTask.THREAD_POOL_EXECUTOR, block, errorCallback, successCallback)
}
