package com.pspdfkit.internal.utilities.threading;

import android.os.Process;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.schedulers.ScheduledRunnable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Creates Schedulers that are backed by a java executor taking runnables from a priority blocking
 * queue. <br>
 * A priority scheduler instance creates threads for running its tasks. All Worker instances
 * produced by the created Schedulers share the same backing threads regardless of the priority.
 */
public class PriorityScheduler {

    /**
     * A Runnable wrapper that implements Comparable and is stored in the priority queue. It is
     * created by {@link PriorityWorker#schedule(Runnable, long, TimeUnit)} with the priority
     * associated with the worker. The comparison takes both priority and submission time into
     * account: tasks with a higher priority come first, and among tasks with equal priority the
     * earlier submitted one comes first.
     */
    public static class PriorityTask implements Runnable, Comparable<PriorityTask> {
        @NonNull private final Runnable task;
        private final int priority;
        /**
         * Taken when the task is built in schedule(), so it records submission order. It is the
         * tie-breaker for tasks of equal priority.
         */
        private final long timestamp = SystemClock.elapsedRealtimeNanos();

        private PriorityTask(@NonNull Runnable task, int priority) {
            this.task = task;
            this.priority = priority;
        }

        @Override
        public int compareTo(@NonNull PriorityTask o) {
            // Comparator is internal. We don't receive null objects in it.
            if (o.priority == priority) {
                // Clamp the nanosecond difference into int range, since a plain cast would wrap. A
                // gap of 3,000,000,000 ns (3 s) exceeds Integer.MAX_VALUE and would cast to
                // -1,294,967,296, reversing the order of the two tasks.
                final long diff = (timestamp) - (o.timestamp);
                return diff >= Integer.MAX_VALUE
                        ? Integer.MAX_VALUE
                        : diff <= Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) (diff);
            } else {
                // Higher priority sorts first. If o has priority 5 and this task has 2, the result
                // is 3, so this task comes after o.
                return o.priority - priority;
            }
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (!(o instanceof PriorityTask)) return false;
            PriorityTask that = (PriorityTask) o;
            // The timestamp is part of equality, so two tasks wrapping the same runnable at the
            // same priority stay distinct. Each removal then drops only its own entry.
            return priority == that.priority && timestamp == that.timestamp && task.equals(that.task);
        }

        @Override
        public int hashCode() {
            // The timestamp is left out of the hash. Equal tasks still hash equally because
            // equality only adds conditions.
            int result = task.hashCode();
            result = 31 * result + priority;
            return result;
        }

        @Override
        public void run() {
            task.run();
        }
    }
    /**
     * Worker instances are per priority, but the backing threads are shared between priorities.
     */
    public static class PriorityWorker extends Scheduler.Worker {
        private final int priority;
        @NonNull private final CompositeDisposable disposables = new CompositeDisposable();
        private final PriorityBlockingQueue<PriorityTask> queue;

        public PriorityWorker(PriorityBlockingQueue<PriorityTask> queue, int priority) {
            this.queue = queue;
            this.priority = priority;
        }

        @Override
        public void dispose() {
            disposables.dispose();
        }

        @Override
        public boolean isDisposed() {
            return disposables.isDisposed();
        }

        @Override
        public Disposable schedule(@NonNull Runnable run, long delay, @NonNull TimeUnit unit) {
            final Disposable[] removal = new Disposable[1];
            final PriorityTask task =
                    new PriorityTask(
                            () -> {
                                if (disposables.delete(removal[0])) run.run();
                            },
                            this.priority);
            removal[0] =
                    Disposable.fromAction(
                            () -> {
                                removeTask(task);
                                disposables.delete(removal[0]);
                            });
            //noinspection ResultOfMethodCallIgnored
            disposables.add(removal[0]);
            if (delay > 0) {
                Schedulers.computation().scheduleDirect(() -> queue.offer(task), delay, unit);
            } else {
                queue.offer(task);
            }
            return removal[0];
        }

        private void removeTask(PriorityTask task) {
            // Removal goes through equals(). It does nothing if a worker loop has already taken
            // the task.
            queue.remove(task);
        }
    }

    /**
     * Scheduler whose workers put their tasks into the shared priority queue with a fixed
     * priority.
     */
    public class PriorityWorkerScheduler extends Scheduler {
        private final int priority;

        public PriorityWorkerScheduler(int priority) {
            this.priority = priority;
        }

        @NonNull
        @Override
        public Scheduler.Worker createWorker() {
            // All schedulers from one PriorityScheduler feed the same queue, so priority only
            // orders tasks within that queue.
            return new PriorityWorker(PriorityScheduler.this.queue, priority);
        }
    }

    /**
     * Priority queue holding this scheduler's jobs. We are the only ones creating or taking jobs
     * from it */
    private final PriorityBlockingQueue<PriorityTask> queue = new PriorityBlockingQueue<>();
    /** Futures of the worker loops, cancelled on shutdown. */
    @NonNull private final Future[] futures;
    /** Executor for scheduling in the backing set of threads. */
    @NonNull private final ExecutorService executor;
    /** Whether or not we're running now */
    private boolean running = true;

    /**
     * Initializes the priority scheduler that will execute based on the given priority instead of
     * submission time.
     *
     * @param restrictedThreadCount Number of thread used for executing jobs. Note that these
     *     threads are reused regardless of priority of submitted tasks.
     */
    public PriorityScheduler(@NonNull String prefix, int restrictedThreadCount) {
        // Each pool thread is held by one endless workerLoop. The pool therefore has no idle
        // threads for other work.
        executor =
                Executors.newFixedThreadPool(
                        restrictedThreadCount, runnable -> createDaemonThread(prefix, runnable));
        futures = new Future[restrictedThreadCount];
        for (int i = 0; i < restrictedThreadCount; ++i) {
            futures[i] = executor.submit(this::workerLoop);
        }
    }

    @NonNull
    private static Thread createDaemonThread(@NonNull String prefix, Runnable runnable) {
        final Thread thread = new Thread(runnable, prefix);
        // Daemon threads do not keep the process alive while waiting on take().
        thread.setDaemon(true);
        return thread;
    }

    /** Shuts down the scheduler, cancelling the worker loops and interrupting their threads. */
    @SuppressWarnings("WeakerAccess")
    public void shutdown() {
        running = false;
        for (Future future : futures) {
            // Interrupting a thread blocked in take() raises InterruptedException, which ends that
            // loop. Tasks still queued are never run.
            future.cancel(true);
        }
        executor.shutdownNow();
    }

    /** Worker loop that goes through the queue and continually takes tasks from it as they appear */
    private void workerLoop() {
        //noinspection ConstantConditions
        while (running) {
            // Set the priority to background.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            try {
                takeAndRun(queue);
            } catch (InterruptedException e) {
                // Interrupted, stop the loop.
                break;
            } catch (Exception e) {
                // Log the failure and keep the loop running.
                PdfLog.e("PSPDF.PriorityScheduler", e,
                        "Unhandled exception on priority scheduler");
                // The loop continues, so this thread keeps taking from the queue.
                continue;
            }
        }
    }

    /** Takes a single task from the worker queue and executes it. */
    private static void takeAndRun(@NonNull PriorityBlockingQueue<PriorityTask> queue)
            throws InterruptedException {
        queue.take().run();
    }

    @NonNull
    public Scheduler createScheduler(int priority) {
        return new PriorityWorkerScheduler(priority);
    }

    /**
     * Shuts down this scheduler and waits for termination for the specified amount of time.
     *
     * @param millisTimeout Wait this amount of milliseconds for termination.
     */
    public void shutdownAndAwait(long millisTimeout) {
        shutdown();
        try {
            // The result is ignored, so returning from here does not prove the threads have
            // stopped.
            executor.awaitTermination(millisTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            PdfLog.i("PSPDF.PriorityScheduler",
                    "Awaiting for the scheduler's termination failed but the exception was ignored. "
                            + "Maybe it's already terminated?");
        }
    }
}
