/*
 * Logs a throwable received by an RxJava Consumer as a new task on the shared LogManager logger,
 * tagged with the string array given at construction. Kind 0 logs only the exception. Kind 1 adds
 * a fixed message saying a relay ended from an unhandled exception.
 */
package unnamed;

import common.core.sdk.internal.log.LogManager;
import common.core.sdk.internal.log.Logger;

import io.reactivex.functions.Consumer;

import java.util.Arrays;

public final class RelayErrorConsumer<T> implements Consumer {
    public final int kind;
    /**
     * Held as Object but cast to String[] on each call, so it must be a string array.
     */
    public final Object tags;

    public RelayErrorConsumer(int kind, Object tags) {
        this.kind = kind;
        this.tags = tags;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.kind;
        if (i == 0) {
            Throwable ex = (Throwable) obj;
            Logger.PeriodicTask newTask = LogManager.logger.newTask();
            String[] tags = (String[]) this.tags;
            // Passes a copy made with Arrays.copyOf, so the task never gets the held array itself.
            newTask.setTags(Arrays.copyOf(tags, tags.length));
            newTask.exception = ex;
            // The task is queued on its enclosing logger only after its fields are set.
            newTask.this$0.enqueue(newTask);
        } else if (i == 1) {
            Throwable ex2 = (Throwable) obj;
            Logger.PeriodicTask newTask2 = LogManager.logger.newTask();
            newTask2.message = "Unhandled exception occurred in relay causing it to terminate";
            String[] tags2 = (String[]) this.tags;
            newTask2.setTags(Arrays.copyOf(tags2, tags2.length));
            newTask2.exception = ex2;
            newTask2.this$0.enqueue(newTask2);
        } else {
            // Any kind other than 0 or 1 throws a NullPointerException.
            throw null;
        }
    }
}
