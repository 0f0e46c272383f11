package coroutines

import kotlinx.coroutines.CoroutineDispatcher

/** Hands the repositories the dispatcher that they do their work on, so that tests can swap it. */
interface DispatcherProvider {
    val dispatcher: CoroutineDispatcher
}
