/*
 * Loads the exception handlers once when the class initializes and passes each coroutine exception
 * to all of them in turn. A handler that throws is reported to the current thread's uncaught
 * exception handler and the loop continues. Afterwards the original exception gets a suppressed
 * ContextDiagnosticException for the context and always goes to that uncaught handler, even when
 * every handler succeeded.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public final class ExceptionHandlersKt {
    public static final List<ExceptionHandler> handlers;

    static {
        // Collects every registered handler once from the loader's iterator
        Iterator loaded = ExceptionHandlerLoader.handlerIterator();
        IteratorSequence sequence = new IteratorSequence(loaded);
        ValueSequence base = sequence;
        // The OnceSequence wrap keeps the single-use loader iterator from being walked twice
        // before toList copies it.
        handlers = SequenceLists.toList(!(base instanceof OnceSequence) ? new OnceSequence<>(sequence) : base);
    }

    public static final void handleCoroutineException(TaskNode context,
                                                      Throwable exception) {
        Iterator iterator = handlers.iterator();

        while (iterator.hasNext()) {
            ExceptionHandler handler = (ExceptionHandler) iterator.next();

            try {
                handler.handleException(context, exception);
            } catch (Throwable handlerError) {
                Thread currentThread = Thread.currentThread();
                Thread.UncaughtExceptionHandler uncaughtHandler = currentThread.getUncaughtExceptionHandler();
                Throwable reported;
                // A handler that rethrows the same exception is reported as is; otherwise its
                // error is wrapped, with the original attached as suppressed.
                if (exception == handlerError) {
                    reported = exception;
                } else {
                    reported = new RuntimeException("Exception " +
                            "while trying to " +
                            "handle coroutine " +
                            "exception", handlerError);
                    ThrowableUtils.addSuppressed(reported, exception);
                }
                uncaughtHandler.uncaughtException(currentThread, reported);
            }
        }

        Thread currentThread = Thread.currentThread();
        try {
            ThrowableUtils.addSuppressed(exception,
                    new ContextDiagnosticException(context));
            UnitValue unit = UnitValue.INSTANCE;
        } catch (Throwable suppressError) {
            FailureResults.create(suppressError);
        }

        currentThread.getUncaughtExceptionHandler()
                .uncaughtException(currentThread, exception);
    }
}
