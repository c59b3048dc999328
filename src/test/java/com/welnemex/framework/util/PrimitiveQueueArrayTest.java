/*
 * Checks that a producer writing ten bytes into a queue built with 4 completes without error once
 * one dequeueCount of 10 takes them all in order. A throwable on the producer thread is passed
 * back through the AtomicReference, and the timeout ends a deadlocked run.
 */
package com.welnemex.framework.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PrimitiveQueueArrayTest {

    @Test(timeout = 20000)
    public void aFullBufferHoldsTheProducerUntilASlowConsumerTakesBytes() throws Exception {
        PrimitiveQueueArray queue = new PrimitiveQueueArray(4);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread producer = new Thread(() -> {
            try {
                for (int i = 0; i < 10; i++) {
                    queue.enqueue((byte) i);
                }
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        producer.start();
        // The pause gives the producer time to fill the buffer and block before any byte is taken.
        Thread.sleep(300);
        byte[] taken = new byte[10];
        queue.dequeueCount(taken, 0, 10);
        producer.join();
        assertNull(failure.get());
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, taken);
        assertTrue(queue.isEmpty());
    }
}
