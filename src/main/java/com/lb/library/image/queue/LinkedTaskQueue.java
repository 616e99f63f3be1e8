/*
 * A named unbounded LinkedBlockingQueue; because it never fills, an executor using it never grows
 * past its core size.
 */
package com.lb.library.image.queue;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The unbounded first-in first-out task queue of the image loader's and the widgets' executors.
 */
public class LinkedTaskQueue<E> extends LinkedBlockingQueue<E> {

    private static final long serialVersionUID = 1L;
}
