package dispatchers

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The coroutine dispatchers the app runs its work on, handed out by injection so tests can swap them. */
class AppDispatchers(
    val io: CoroutineDispatcher = Dispatchers.IO,
    val main: CoroutineDispatcher = Dispatchers.Main,
    val default: CoroutineDispatcher = Dispatchers.Default
) : coroutines.DispatcherProvider {
    /** The repositories' work (reading answers) runs on [default]. */
    override val dispatcher: CoroutineDispatcher get() = default
}
