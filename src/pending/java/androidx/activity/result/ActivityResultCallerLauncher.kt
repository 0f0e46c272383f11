package androidx.activity.result

import android.content.Context
import android.content.Intent
import androidx.core.app.ActivityOptionsCompat
import androidx.activity.result.contract.ActivityResultContract

/**
 * A launcher that takes no input of its own. It launches [launcher] with the fixed [input],
 * and its contract creates the intent and parses the result through [callerContract].
 */
internal class ActivityResultCallerLauncher<I, O>(
    val launcher: ActivityResultLauncher<I>,
    val callerContract: ActivityResultContract<I, O>,
    val input: I
) : ActivityResultLauncher<Unit>() {

    /**
     * Built once on first access, so every getContract call returns the same contract instance.
     */
    val resultContract by lazy {
        object : ActivityResultContract<Unit, O>() {
            /**
             * The input argument is ignored; the intent is always built from the fixed input given
             * to the constructor.
             */
            override fun createIntent(context: Context, input: Unit): Intent =
                callerContract.createIntent(context, this@ActivityResultCallerLauncher.input)

            override fun parseResult(resultCode: Int, intent: Intent?): O =
                callerContract.parseResult(resultCode, intent)
        }
    }

    override fun getContract(): ActivityResultContract<Unit, O> = resultContract

    override fun unregister() {
        launcher.unregister()
    }

    /**
     * The passed input is ignored; the wrapped launcher always receives the stored input.
     */
    override fun launch(input: Unit, options: ActivityOptionsCompat?) {
        launcher.launch(this.input, options)
    }
}
