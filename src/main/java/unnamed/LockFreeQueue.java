/*
 * Bounded ring-buffer queue whose position and status share one 64-bit _state word, updated by
 * compare-and-set. Bits 0 to 29 hold the head counter, bits 30 to 59 the tail counter, bit 60 the
 * frozen flag and bit 61 the closed flag. Producers reserve a slot by advancing the tail and only
 * then write the element, while consumers advance the head and clear the slot. next() freezes a
 * queue and links, through _next, one successor of twice the capacity holding the remaining
 * elements. A frozen queue answers adds with 1 and removes with removedMarker.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import kotlinx.coroutines.internal.Symbol;

public final class LockFreeQueue<E> {
    public static final Symbol removedMarker;
    public static final AtomicReferenceFieldUpdater NEXT_UPDATER;
    public static final AtomicLongFieldUpdater STATE_UPDATER;
    private volatile long _state;
    private volatile Object _next;
    public final int capacity;
    public final int mask;
    public AtomicReferenceArray array;
    public final boolean singleConsumer;

    static {
        removedMarker = new Symbol("REMOVE_FROZEN");
        NEXT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(LockFreeQueue.class, Object.class, "_next");
        STATE_UPDATER = AtomicLongFieldUpdater.newUpdater(LockFreeQueue.class, "_state");
    }

    public LockFreeQueue(int capacity, boolean singleConsumer) {
        super();
        this.capacity = capacity;
        this.singleConsumer = singleConsumer;
        this.mask = capacity - 1;
        this._next = null;
        this._state = 0L;
        this.array = new AtomicReferenceArray<>(capacity);
        // capacity must be a power of two so that index & mask wraps. 8 gives mask 7 and passes; 6
        // gives mask 5, and 6 & 5 = 4 fails.
        boolean maskInRange = this.mask <= 1073741823;
        if(!maskInRange) {
            throw new IllegalStateException("Check failed.".toString());
        }

        boolean powerOfTwo = (capacity & this.mask) == 0;
        if(!powerOfTwo) {
            throw new IllegalStateException("Check failed.".toString());
        }
    }

    // Returns 0 when added, 1 when the queue is frozen or full, 2 when it is closed.
    public final int addLast(E element) {
        while(true) {
            long state = this._state;
            if((0x3000000000000000L & state) != 0L) {
                return (0x2000000000000000L & state) != 0L ? 2 : 1;
            }

            int head = (int)((0x3FFFFFFFL & state) >> 0);
            int tail = (int)((0xFFFFFFFC0000000L & state) >> 30);
            int mask = this.mask;
            // Two positions are kept free, so capacity 8 holds at most 6 elements: with head 0 and
            // tail 6, (6 + 2) & 7 equals 0 and the add is refused.
            if((tail + 2 & mask) == (head & mask)) {
                return 1;
            }

            // With several consumers, the tail slot may still hold a value the head has already
            // moved past but no one has cleared yet. Queues of 1024 or more that are at most half
            // full spin until it clears; others report full.
            if(!this.singleConsumer && this.array.get(tail & mask) != null) {
                int capacity = this.capacity;
                if(capacity >= 1024 && (tail - head & 1073741823) <= (capacity >> 1)) {
                    continue;
                }

                return 1;
            }

            int newTail = tail + 1 & 1073741823;
            // Keeps the four flag bits and the head and replaces only the tail. The slot is
            // therefore reserved before it is written, and consumers may see null there meanwhile.
            if(LockFreeQueue.STATE_UPDATER.compareAndSet(this, state, 0xF00000003FFFFFFFL & state | ((long)newTail) << 30)) {
                this.array.set(tail & mask, element);
                LockFreeQueue<E> queue = this;
                // Copies the element into queues that were frozen and moved on meanwhile.
                while((queue._state & 0x1000000000000000L) != 0L) {
                    queue = queue.next();
                    Object current = queue.array.get(queue.mask & tail);
                    // A successor holds an IndexMarker for this counter if the slot was still
                    // empty when copied. Only such a marker is overwritten; anything else ends the
                    // walk.
                    if(current instanceof IndexMarker && ((IndexMarker)current).index == tail) {
                        queue.array.set(queue.mask & tail, element);
                    }
                    else {
                        queue = null;
                    }

                    if(queue == null) {
                        break;
                    }
                }

                return 0;
            }
        }
    }

    /**
     * True when closed now or already; false, with no change, when frozen.
     */
    public final boolean close() {
        long state;
        do {
            state = this._state;
            if((state & 0x2000000000000000L) != 0L) {
                return true;
            }

            if((0x1000000000000000L & state) != 0L) {
                return false;
            }
        }
        while(!LockFreeQueue.STATE_UPDATER.compareAndSet(this, state, state | 0x2000000000000000L));

        return true;
    }

    /**
     * Sets the frozen bit, then returns the successor, building one if none is linked. Entries
     * keep their counter positions in the larger queue, so with mask 15 counter 8 lands in slot 8.
     * Unwritten slots become IndexMarker entries. The copy keeps counters and the closed bit but
     * clears the frozen bit. Only one copy wins the _next CAS, and every caller returns the
     * winner.
     */
    @SuppressWarnings("unchecked")
    public final LockFreeQueue<E> next() {
        while(true) {
            long state = this._state;
            if((state & 0x1000000000000000L) == 0L) {
                long frozenState = state | 0x1000000000000000L;
                if(!LockFreeQueue.STATE_UPDATER.compareAndSet(this, state, frozenState)) {
                    continue;
                }

                state = frozenState;
            }

            while(true) {
                LockFreeQueue<E> next = (LockFreeQueue<E>)this._next;
                if(next != null) {
                    return next;
                }

                LockFreeQueue<E> copy = new LockFreeQueue<>(this.capacity * 2, this.singleConsumer);
                int head = (int)((0x3FFFFFFFL & state) >> 0);
                int tail = (int)((0xFFFFFFFC0000000L & state) >> 30);
                while(true) {
                    int mask = this.mask;
                    int index = head & mask;
                    if(index == (mask & tail)) {
                        break;
                    }

                    Object value = this.array.get(index);
                    if(value == null) {
                        value = new IndexMarker(head);
                    }

                    copy.array.set(copy.mask & head, value);
                    ++head;
                }

                copy._state = 0xEFFFFFFFFFFFFFFFL & state;
                while(!LockFreeQueue.NEXT_UPDATER.compareAndSet(this, null, copy) && LockFreeQueue.NEXT_UPDATER.get(this) == null) {
                }
            }
        }
    }

    /**
     * Returns null when empty, when the head holds an IndexMarker, or, for a single consumer, when
     * the head slot is reserved but unwritten; several consumers spin on that slot instead.
     */
    public final Object removeFirst() {
        long newHead;
        Object element;
        while(true) {
            long state = this._state;
            if((state & 0x1000000000000000L) != 0L) {
                return LockFreeQueue.removedMarker;
            }

            int head = (int)((state & 0x3FFFFFFFL) >> 0);
            int mask = this.mask;
            int index = mask & head;
            if((((int)((0xFFFFFFFC0000000L & state) >> 30)) & mask) == index) {
                return null;
            }

            element = this.array.get(index);
            if(element == null) {
                if(this.singleConsumer) {
                    return null;
                }

                continue;
            }

            if(element instanceof IndexMarker) {
                return null;
            }

            newHead = ((long)(head + 1 & 1073741823)) << 0;
            if(LockFreeQueue.STATE_UPDATER.compareAndSet(this, state, state & ~0x3FFFFFFFL | newHead)) {
                this.array.set(this.mask & head, null);
                return element;
            }

            // A single consumer owns the head, so this failure means another thread changed the
            // tail or flags; the taken element is kept and the head advance is finished below.
            if(this.singleConsumer) {
                break;
            }
        }

        // Follows frozen queues to the current one, sets its head to newHead and clears the old
        // head slot there.
        LockFreeQueue<E> queue = this;
        while(true) {
            long state = queue._state;
            int head = (int)((state & 0x3FFFFFFFL) >> 0);
            if((state & 0x1000000000000000L) != 0L) {
                queue = queue.next();
            }
            else {
                if(!LockFreeQueue.STATE_UPDATER.compareAndSet(queue, state, state & ~0x3FFFFFFFL | newHead)) {
                    continue;
                }

                queue.array.set(queue.mask & head, null);
                queue = null;
            }

            if(queue == null) {
                return element;
            }
        }
    }

    public final int size() {
        long state = this._state;
        // Subtracting within 30 bits handles wraparound: head 1073741822 and tail 1 give 3.
        return 1073741823 & ((int)((state & 0xFFFFFFFC0000000L) >> 30)) - ((int)((0x3FFFFFFFL & state) >> 0));
    }

    public final boolean isEmpty() {
        long state = this._state;
        return ((int)((0x3FFFFFFFL & state) >> 0)) == ((int)((state & 0xFFFFFFFC0000000L) >> 30));
    }

    /**
     * Fills a copied slot whose producer had reserved this counter value but had not yet written
     * its element when the queue froze.
     */
    public static final class IndexMarker {
        public final int index;

        public IndexMarker(int index) {
            super();
            this.index = index;
        }
    }
}
