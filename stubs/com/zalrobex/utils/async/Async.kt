// Stands in for the measurement SDK's async helpers (com.zalrobex.utils.async), which are not in
// this tree: doAsync runs its task on one background thread, uiThread posts back to the main thread.
package com.zalrobex.utils.async

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.Future

object BackgroundExecutor {
    private val executor = Executors.newSingleThreadExecutor()

    fun submit(task: () -> Unit): Future<*> = executor.submit { task() }
}

class AsyncContext internal constructor()

fun doAsync(task: AsyncContext.() -> Unit): Future<*> = BackgroundExecutor.submit { AsyncContext().task() }

fun AsyncContext.uiThread(f: () -> Unit) {
    Handler(Looper.getMainLooper()).post(f)
}
