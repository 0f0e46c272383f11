package com.pspdfkit.internal.utilities.threading

import io.reactivex.rxjava3.core.Scheduler

/** Describes concurrency mechanism used by this framework. */
internal interface SchedulerFactory {

    /** Creates a scheduler with the given thread name and number of threads. */
    fun createScheduler(threadName: String, numberOfThreads: Int): PriorityScheduler

    /** Returns the default `Scheduler` with the default priority. */
    fun defaultScheduler(): Scheduler

    /** Returns the `Scheduler` to be used for IO operations. */
    fun ioScheduler(priority: Int): Scheduler

    /** Returns the `Scheduler` to be used for computation operations. */
    fun computationScheduler(priority: Int): Scheduler
}
