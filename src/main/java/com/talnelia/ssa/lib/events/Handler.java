package com.talnelia.ssa.lib.events;

import com.talnelia.ssa.lib.utils.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Message passing of the lib code. A message sent to a handler is handed to its callback at once,
 * on the sender's thread, so a receiver that touches views must move to the UI thread itself.
 * Runnables posted with a delay run later on one shared background timer thread.
 */
public class Handler {
    /**
     * Receives the messages sent to the handler.
     */
    public interface Callback {
        boolean handleMessage(Message msg);
    }

    /**
     * A handler with no callback: sent messages are dropped, posted runnables still run.
     */
    public Handler() {
        this(null);
    }

    public Handler(Callback callback) {
        _callback = callback;
    }

    /**
     * A new message addressed to this handler, ready for sendToTarget.
     */
    public Message obtainMessage(int what) {
        Message message = new Message();
        message.what = what;
        message._target = this;
        return message;
    }

    public Message obtainMessage(int what, int arg1, int arg2, Object obj) {
        Message message = obtainMessage(what);
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        return message;
    }

    /**
     * Hands the message to the callback before returning.
     */
    public boolean sendMessage(Message msg) {
        if (_callback == null) {
            return false;
        }
        return _callback.handleMessage(msg);
    }

    public boolean sendEmptyMessage(int what) {
        return sendMessage(obtainMessage(what));
    }

    /**
     * Runs the runnable once after delayMillis on the timer thread; it may post itself again.
     */
    public boolean postDelayed(final Runnable r, long delayMillis) {
        final ScheduledFuture<?>[] holder = new ScheduledFuture<?>[1];
        synchronized (_pending) {
            holder[0] = TIMER.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (_pending) {
                        ArrayList<ScheduledFuture<?>> futures = _pending.get(r);
                        if (futures == null || !futures.remove(holder[0])) {
                            return;
                        }
                        if (futures.isEmpty()) {
                            _pending.remove(r);
                        }
                    }
                    try {
                        r.run();
                    } catch (RuntimeException e) {
                        Log.e(TAG, e);
                    }
                }
            }, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
            ArrayList<ScheduledFuture<?>> futures = _pending.get(r);
            if (futures == null) {
                futures = new ArrayList<>();
                _pending.put(r, futures);
            }
            futures.add(holder[0]);
        }
        return true;
    }

    /**
     * Cancels every pending post of the runnable on this handler.
     */
    public void removeCallbacks(Runnable r) {
        synchronized (_pending) {
            ArrayList<ScheduledFuture<?>> futures = _pending.remove(r);
            if (futures != null) {
                for (ScheduledFuture<?> future : futures) {
                    future.cancel(false);
                }
            }
        }
    }

    private static final String TAG = "Handler";

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "HandlerTimer");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private final Callback _callback;
    private final HashMap<Runnable, ArrayList<ScheduledFuture<?>>> _pending = new HashMap<>();
}
