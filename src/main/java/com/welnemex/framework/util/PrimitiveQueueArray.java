package com.welnemex.framework.util;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/*
* A implementation using a byte array as a byte buffer
*
* NOT multithreaded enqueue or deque. Only one thread should
* push data and one thread should pull data
*/
public class PrimitiveQueueArray {

    @NonNull
    private final AtomicInteger qMaxSize;
    /*
    * FP : Pointer to front end of queue
    */
    @NonNull
    private final AtomicInteger fp;
    /*
    * RP : pointer to rear end of queue
    */
    @NonNull
    private final AtomicInteger rp;
    /*
    * QS : total number of items currently in the Queue
    */
    @NonNull
    private final AtomicInteger qs;
    /**
     * The slot at fp is always free: enqueue writes after advancing rp and dequeue reads after
     * advancing fp, so both start at index 1.
     */
    private byte[] q;
    /*
    * Create a mutex variable that will pause data to be retrieved
    * from the buffer. This variable is 0 to none are available and
    * increments to 1,2 ... when more become available
    */
    @NonNull
    private Semaphore availableBytesSemaphore = new Semaphore(0);
    @NonNull
    private Semaphore overflowMutex = new Semaphore(0);

    public PrimitiveQueueArray(int maxSize) {
        // size of the array
        qMaxSize = new AtomicInteger(maxSize);
        // points to front of the queue
        fp = new AtomicInteger(0);
        // points to rear of queue
        rp = new AtomicInteger(0);
        // current size
        qs = new AtomicInteger(0);
        // array of byte data to store as queue elements
        q = new byte[maxSize];
    }

    @NonNull
    public PrimitiveQueueArray enqueue(byte val) {
        if (!isFull()) {
            rp.set((rp.get() + 1) % qMaxSize.get());
            q[rp.get()] = val;
            qs.incrementAndGet();
        } else {
            Log.d("Node.Android.Framework", "Calling enqueue agains buffer is full" + availableBytesSemaphore.availablePermits());
            // Waits until dequeue frees a slot; the call that stores the byte releases its permit.
            overflowMutex.acquireUninterruptibly();
            return enqueue(val);
        }
        // One permit is released per byte, so permits track the bytes waiting for dequeue.
        availableBytesSemaphore.release();
        return this;
    }

    public byte dequeue() throws InterruptedException {
        // Blocks until a byte has been enqueued.
        availableBytesSemaphore.acquire();

        byte u = 0;
        if (!isEmpty()) {
            fp.set((fp.get() + 1) % qMaxSize.get());
            u = q[fp.get()];
            // Taking a byte from a full buffer wakes a producer waiting in enqueue.
            if (qs.getAndDecrement() == qMaxSize.get()) {
                overflowMutex.release();
            }
        } else {
            Log.d("Node.Android.Framework", "Buffer is empty...Waiting for new data..." + availableBytesSemaphore.availablePermits());
            u = dequeue();
        }
        return u;
    }

    public boolean isEmpty() {
        return qs.get() == 0;
    }

    public boolean isFull() {
        return qs.get() == qMaxSize.get();
    }

    @Override
    @NonNull
    public String toString() {
        return Arrays.toString(q);
    }

    /**
     * Reads exactly byte_length bytes into buffer from offset, blocking until each is available;
     * the bounds are checked before anything is removed.
     */
    public void dequeueCount(byte[] buffer, int offset, int byte_length) throws InterruptedException, IndexOutOfBoundsException {
        int i = offset;
        int end_pos = byte_length + offset;
        if (buffer.length < end_pos) throw new IndexOutOfBoundsException();
        while (i < end_pos) {
            buffer[i++] = dequeue();
        }
    }
}
