/*
 * Holds an Executor that runs each command at once on the calling thread, with no queue or thread
 * switch.
 */
package app.task

import java.util.concurrent.Executor

object TaskExecutor {
    /**
     * Runs the listener on the thread that completes the task.
     */
    object DirectExecutor : Executor {
        override fun execute(command: Runnable) = command.run()
    }
}
