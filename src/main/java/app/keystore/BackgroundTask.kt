/*
 * Runs the given action on an AsyncTask worker thread and returns no result.
 */
package app.keystore

import android.os.AsyncTask

internal class BackgroundTask(val action: () -> Unit) : AsyncTask<Void, Void, Void>() {
    override fun doInBackground(vararg params: Void?): Void? = with(action) {
        invoke()
        null
    }
}
