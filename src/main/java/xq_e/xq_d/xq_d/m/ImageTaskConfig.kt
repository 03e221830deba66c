package xq_e.xq_d.xq_d.m

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object ImageTaskConfig {
    /** Runs a loaded image's delivery on the main thread. */
    @JvmStatic
    val mainThreadExecutor: Executor = Executor { Handler(Looper.getMainLooper()).post(it) }
}
