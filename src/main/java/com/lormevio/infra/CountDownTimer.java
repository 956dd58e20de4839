package com.lormevio.infra;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * @Desc Schedule a countdown until a time in the future, with periodic notifications of
 *       progress along the way.
 * <p/>
 *       <p/>
 *       The calls to {@link #onTick(long)} are synchronized to this object so that one call to
 *       {@link #onTick(long)} won't ever occur before the previous callback is complete. This is
 *       only relevant when the implementation of {@link #onTick(long)} takes an amount of time to
 *       execute that is significant compared to the countdown interval.
 */
public abstract class CountDownTimer {
  private final long millisInFuture;
  private final long countDownInterval;
  private long endTime;
  private boolean cancelled = false;

  /**
   * @param millisInFuture The number of millis in the future from the call to {@link #start()} until
   *        the countdown is done and {@link #onFinish()} is called.
   * @param countDownInterval The interval along the way to receive {@link #onTick(long)} callbacks.
   */
  public CountDownTimer(long millisInFuture, long countDownInterval) {
    this.millisInFuture = millisInFuture;
    this.countDownInterval = countDownInterval;
  }

  /**
   * Cancel the countdown.
   */
  public synchronized final void cancel() {
    cancelled = true;
    // What 1 is the only message used. The cancelled flag also stops a message already being
    // dispatched.
    handler.removeMessages(1);
  }

  /**
   * Start the countdown.
   */
  public synchronized final CountDownTimer start() {
    cancelled = false;
    // A zero or negative duration finishes synchronously inside start, with no ticks.
    if (millisInFuture <= 0) {
      onFinish();
    } else {
      // elapsedRealtime is unaffected by wall-clock changes.
      endTime = SystemClock.elapsedRealtime() + millisInFuture;
      // The first message is sent immediately, so the first onTick reports about the full
      // duration.
      handler.sendMessage(handler.obtainMessage(1));
    }
    return this;
  }

  /**
   * Callback fired on regular interval.
   *
   * @param millisUntilFinished The amount of time until finished.
   */
  public abstract void onTick(long millisUntilFinished);

  /**
   * Callback fired when the time is up.
   */
  public abstract void onFinish();

  /**
   * The no-argument Handler binds to the Looper of the thread that constructs the timer, and every
   * callback runs on that thread.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      synchronized (CountDownTimer.this) {
        if (cancelled) {
          return;
        }
        final long millisLeft = endTime - SystemClock.elapsedRealtime();
        // onFinish runs once here and no further message is queued.
        if (millisLeft <= 0) {
          onFinish();
        } else if (millisLeft < countDownInterval) {
          // no tick, just delay until done
          sendMessageDelayed(obtainMessage(1), millisLeft);
        } else {
          final long lastTickStart = SystemClock.elapsedRealtime();
          onTick(millisLeft);
          // take into account user's onTick taking time to execute
          long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();
          // special case: user's onTick took more than interval to
          // complete, skip to next interval.
          while (delay < 0 && countDownInterval > 0) {
            delay += countDownInterval;
          }
          sendMessageDelayed(obtainMessage(1), delay);
        }
      }
    }
  };
}
