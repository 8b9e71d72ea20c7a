/*
 * Abstract consumer shaped like Kotlin suspend functions: consumeAll drains an iterator, and
 * handleView returns a CoroutineSingletons value.
 */
package unnamed;

import android.view.View;

import java.util.Iterator;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public abstract class ItemConsumer<T> {
    public abstract Object consumeAll(Iterator<? extends T> iterator, Continuation<? super Unit> continuation);

    public abstract CoroutineSingletons handleView(View view, Continuation continuation);
}
