// Stand-in for NoHttp's RequestQueue: worker threads send requests; results are delivered on the main thread.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.NoHttp;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Requests added and not yet delivered, for cancelling. */
    private final Set<Request<?>> pending = Collections.newSetFromMap(new ConcurrentHashMap<Request<?>, Boolean>());

    public RequestQueue(int threadPoolSize) {
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(Math.max(1, threadPoolSize), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "NoHttp-worker-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        pending.add(request);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled()) {
                    listener.onStart(what);
                }
            }
        });
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    deliver(what, request, listener, send(request));
                }
            });
        } catch (RejectedExecutionException e) {
            // The queue was stopped.
            pending.remove(request);
            request.cancel();
        }
    }

    /**
     * Tries once plus the configured retries on I/O errors.
     */
    private <T> Response<T> send(Request<T> request) {
        Exception error = null;
        int attempts = NoHttp.getConfig().getRetry() + 1;
        for (int i = 0; i < attempts && !request.isCanceled(); i++) {
            try {
                return request.execute();
            } catch (IOException e) {
                error = e;
            } catch (RuntimeException e) {
                error = e;
                break;
            }
        }
        return new Response<T>(-1, null, error);
    }

    private <T> void deliver(final int what, final Request<T> request, final OnResponseListener<T> listener,
                             final Response<T> response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pending.remove(request);
                // A cancelled request delivers nothing.
                if (request.isCanceled()) {
                    return;
                }
                if (response.getException() == null) {
                    listener.onSucceed(what, response);
                } else {
                    listener.onFailed(what, response);
                }
                listener.onFinish(what);
            }
        });
    }

    public void cancelBySign(Object sign) {
        if (sign == null) {
            return;
        }
        for (Request<?> request : pending) {
            if (sign.equals(request.getCancelSign())) {
                request.cancel();
            }
        }
    }

    public void cancelAll() {
        for (Request<?> request : pending) {
            request.cancel();
        }
    }

    /**
     * Cancels everything and ends the worker threads; later adds are dropped.
     */
    public void stop() {
        cancelAll();
        executor.shutdownNow();
    }
}
