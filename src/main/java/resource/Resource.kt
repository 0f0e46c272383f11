package resource

/** What a call to the back-end gave: its result, or an [ErrorResource]. */
open class Resource<out T>

/** A call that failed with the HTTP status [code] and the back-end's [message]. */
class ErrorResource<out T>(val code: Int, val message: String?) : Resource<T>()
