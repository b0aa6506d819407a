package app.task

import com.google.android.gms.tasks.Task
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CancellationException

/**
 * Suspends the coroutine until the task is complete.
 *
 * Returns the successful result of a [Task], or throws the exception from a failed task.
 *
 * @return Result of the task.
 */
class TaskAwaiter {
	companion object {
		suspend fun awaitTask(task: Task<Any?>): Any? {
			return when {
				// A task that is already complete is answered without suspending. Its exception is
				// checked before cancellation, so a failure always wins.
				task.isComplete -> {
					// Task is already complete `Success` or `Failure`.
					val exception = task.exception
					if (exception != null)
						throw exception
					else if (task.isCanceled)
						// A cancelled task has no exception, so this branch is reached only for
						// cancellation.
						throw CancellationException("Task $task was cancelled normally.")
					else
						task.result
				}
				else -> suspendCancellableCoroutine {
					// Task is still running.
					task.addOnCompleteListener(TaskExecutor.DirectExecutor, TaskCallback(it))
				}
			}
		}
	}
}
