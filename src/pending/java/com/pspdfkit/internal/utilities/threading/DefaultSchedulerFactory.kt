/*
 * Builds RxJava schedulers. Every computation request, whatever its priority, is served by one
 * PriorityScheduler per factory, sized to the available processors. IO work goes to RxJava's
 * shared IO scheduler, which ignores the priority argument.
 */
package com.pspdfkit.internal.utilities.threading

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/** Default implementation of [SchedulerFactory] to be used to create RxJava [Scheduler]s. */
internal class DefaultSchedulerFactory : SchedulerFactory {

    /**
     * Built during construction, so each factory instance owns its own computation
     * PriorityScheduler.
     */
    private val computationScheduler = createScheduler("pspdfkit-computation", Runtime.getRuntime().availableProcessors())

    override fun createScheduler(threadName: String, numberOfThreads: Int): PriorityScheduler = PriorityScheduler(threadName, numberOfThreads)

    override fun computationScheduler(priority: Int): Scheduler = computationScheduler.createScheduler(priority)

    override fun ioScheduler(priority: Int): Scheduler = Schedulers.io()

    override fun defaultScheduler(): Scheduler = computationScheduler(5)
}
