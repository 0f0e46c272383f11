package com.dorderio.app.network

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dorderio.app.utilities.notificationManager
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.FileStatus
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.gson
import com.dorderio.core.util.ensureNotificationChannel
import com.solrelix.dorderio.R
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * A service that runs file jobs (uploads, conversions, exports) in the background and tells the
 * user about each one through a notification, keyed by the file's path or URL, and through the
 * status events [progressCommand], [successCommand] and [failCommand], whose last status is kept
 * in the user's prefs under [statusKey]. Started with [EXTRA_CANCEL] it cancels a notification (or
 * all of them, [CANCEL_ALL]) instead.
 */
abstract class NotificationService(
    val statusKey: String,
    val progressCommand: String,
    val successCommand: String,
    val failCommand: String
) : Service() {

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** The key of the notification that this service posted last. */
    var notificationTag: String? = null

    private val posted = Collections.synchronizedSet(HashSet<Int>())

    /** The title of the notifications while a job runs. */
    open val progressTitle: String get() = getString(R.string.app_name)

    /** Runs the job that [intent] asks for. */
    abstract fun handleIntent(intent: Intent)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        activeServices.add(javaClass.name)
        intent ?: return START_NOT_STICKY
        when {
            intent.hasExtra(EXTRA_CANCEL) -> {
                val id = intent.getIntExtra(EXTRA_CANCEL, 0)
                if (id == CANCEL_ALL) cancelAll() else cancel(id)
            }
            intent.hasExtra(EXTRA_CANCEL_KEY) -> cancel(notificationId(intent.getStringExtra(EXTRA_CANCEL_KEY).orEmpty()))
            else -> handleIntent(intent)
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        activeServices.remove(javaClass.name)
        scope.cancel()
        super.onDestroy()
    }

    private fun builder(title: String, message: String): NotificationCompat.Builder {
        ensureNotificationChannel(this, CHANNEL, getString(R.string.app_name))
        return NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_insert_drive_file_24dp)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
    }

    private fun post(key: String, builder: NotificationCompat.Builder): Int {
        val id = notificationId(key)
        notificationTag = key
        posted.add(id)
        try {
            notificationManager.notify(id, builder.build())
        } catch (e: SecurityException) {
            // Without the permission to post notifications, the status events still tell the app.
        }
        return id
    }

    /** Keeps [status] for the screens and sends it with [command]. */
    fun publish(command: String, status: FileStatus?) {
        if (status == null) userPrefs.edit().remove(statusKey).apply()
        else userPrefs.edit().putString(statusKey, gson.toJson(status)).apply()
        Event(command, data = status, item = status?.path).send(0L)
    }

    /** Shows the job on [key] as running at [progress] percent, or without a known end. */
    fun showProgress(key: String, message: String, progress: Int = 0, indeterminate: Boolean = true) {
        val id = post(key, builder(progressTitle, message).setOngoing(true).setProgress(100, progress, indeterminate))
        publish(progressCommand, FileStatus(progressCommand, key, id, progress, indeterminate, message = message, processName = actionName))
    }

    /** The name under which a retry starts this job again. */
    open val actionName: String? get() = null

    /**
     * Tells the user that the job on [key] failed, with [message] (else the [error]'s), and what
     * they can do about it, [fileAction] (retry when none is given).
     */
    fun showFailed(error: Throwable?, key: String, message: String? = null, name: String? = null, fileAction: FileAction? = FileAction.RETRY) {
        val text = message ?: error?.message ?: getString(R.string.request_failed)
        val id = post(key, builder(name ?: progressTitle, text).setAutoCancel(true))
        publish(failCommand, FileStatus(failCommand, key, id, finished = true, message = text, action = fileAction, processName = actionName))
        setBusy(key, false)
    }

    /** Tells the user that the file of [key] is gone ([titleRes]), with [message] and [fileAction]. */
    fun showMissingFile(error: Throwable?, key: String, message: String, @StringRes titleRes: Int, fileAction: FileAction) {
        val id = post(key, builder(getString(titleRes), message).setAutoCancel(true))
        publish(failCommand, FileStatus(failCommand, key, id, finished = true, message = message, action = fileAction, processName = actionName))
        setBusy(key, false)
    }

    /**
     * Tells the user that the job on [key] waits for them: [message], opening [resultingIntent],
     * with the buttons that [modifyBuilder] adds. [isExtra] marks a step that the user must still
     * take (the status stays in progress); otherwise the job goes on by itself.
     */
    fun showActionRequired(
        key: String,
        message: String,
        fileAction: FileAction,
        resultingIntent: PendingIntent?,
        isExtra: Boolean,
        modifyBuilder: (NotificationCompat.Builder) -> Unit = {}
    ) {
        val builder = builder(progressTitle, message).setAutoCancel(true).setContentIntent(resultingIntent)
        modifyBuilder(builder)
        val id = post(key, builder)
        publish(
            successCommand,
            FileStatus(successCommand, key, id, indeterminate = !isExtra, finished = !isExtra, message = message, action = if (isExtra) fileAction else null, processName = actionName)
        )
    }

    /** Removes the notification of [key]. */
    fun dismiss(key: String) = cancel(notificationId(key))

    private fun cancel(id: Int) {
        posted.remove(id)
        notificationManager.cancel(id)
    }

    private fun cancelAll() {
        val ids = synchronized(posted) { posted.toList() }
        ids.forEach { cancel(it) }
        publish(failCommand, null)
    }

    /** Marks the file of [key] as being worked on, or no longer. */
    fun setBusy(key: String, busy: Boolean) {
        if (busy) busyKeys.add(key) else busyKeys.remove(key)
    }

    companion object {
        const val EXTRA_CANCEL = "NotificationService:Internal:CANCEL_NOTIFICATION"
        const val EXTRA_CANCEL_KEY = "NotificationService:Internal:CANCEL_NOTIFICATION_FOR"
        const val CANCEL_ALL = -1
        private const val CHANNEL = "default"

        /** The services that run now, by class name. */
        val activeServices: MutableSet<String> = Collections.synchronizedSet(HashSet())

        /** The files (paths or URLs) that a job works on now. */
        val busyKeys: MutableSet<String> = Collections.synchronizedSet(HashSet())

        /** The notification id of the job on [key]: never 0 nor [CANCEL_ALL]. */
        fun notificationId(key: String): Int = (key.hashCode() and 0x3fffffff) + 1

        fun getNotificationId(key: String): Int = notificationId(key)

        /** Whether a job works on [key] now. */
        fun isBusy(key: String): Boolean = key in busyKeys

        /** Asks the service [cls] to cancel its notification [id], or all ([CANCEL_ALL]). */
        fun cancel(context: Context, cls: Class<out NotificationService>, id: Int) {
            context.startService(Intent(context, cls).putExtra(EXTRA_CANCEL, id))
        }

        /** Asks the service [cls] to cancel the notification of the job on [key]. */
        fun cancelFor(context: Context, cls: Class<out NotificationService>, key: String) {
            context.startService(Intent(context, cls).putExtra(EXTRA_CANCEL_KEY, key))
        }

        /** The services (by class name) whose running job each shown notification (by id) stands for. */
        val servicesToKillByNotificationId: MutableMap<Int, String> = Collections.synchronizedMap(HashMap())

        /** The same as [servicesToKillByNotificationId]: the service whose job each shown notification waits on. */
        val pendingServices: MutableMap<Int, String> get() = servicesToKillByNotificationId
    }
}
