/*
 * A countdown control built only through Builder, which copies its settings and creates the timer
 * once. start launches the timer and disables the TextView. Each tick writes the formatted
 * remaining seconds into the view. onFinish re-enables the view, restores the idle text and calls
 * the listener; reset triggers it at once.
 */
package com.lormevio.infra;

import android.content.Context;
import android.widget.TextView;

/**
 * 倒计时按钮.
 * 1. 管理倒计时状态(开始，重置).
 * 2. 封装倒计时类UI操作.
 */
public class CountdownButton {
  private final Context context;
  private CountDownTimer timer;
  private int totalSeconds;     // 总秒数.
  private int intervalSeconds;  // 间隔秒数.
  private TextView textView;
  private int textResId;        // 资源ID.
  private String idleText;      // 闲置文本.
  private Listener listener;

  private CountdownButton(Context context) {
    this.context = context;
  }

  public CountDownTimer getTimer() {
    return timer;
  }

  private void createTimer() {
    // The values are converted to milliseconds, and 10 ms is taken off the interval. Example: 60 s
    // total and a 1 s interval give CountDownTimer(60000, 990).
    timer = new CountDownTimer(totalSeconds * 1000, intervalSeconds * 1000 - 10) {

      @Override
      public void onTick(long millisUntilFinished) {
        if (null != textView && null != context) {
          // textResId must be a format string with one numeric argument. Integer division rounds
          // down, and the added 15 ms absorbs small delays: a first tick at 59995 ms gives
          // (59995+15)/1000 = 60, not 59.
          textView.setText(
              context.getString(textResId, (millisUntilFinished + 15) / 1000));
        }
      }

      @Override
      public void onFinish() {
        // Restores the clickable idle state before telling the listener, so the listener sees the
        // view already reset.
        if (null != textView) {
          textView.setEnabled(true);
          textView.setText(idleText);
        }
        if (null != listener) {
          listener.onFinish();
        }
      }
    };
  }

  //////////////////////////////////////////////////////////////////////
  //---------------------以下是构建按钮辅助方法----------------------//
  //////////////////////////////////////////////////////////////////////

  private void setTextResId(int textResId) {
    this.textResId = textResId;
  }

  private void setIdleText(String idleText) {
    this.idleText = idleText;
  }

  private void setListener(Listener listener) {
    this.listener = listener;
  }

  private void setTotalSeconds(int totalSeconds) {
    this.totalSeconds = totalSeconds;
  }

  private void setIntervalSeconds(int intervalSeconds) {
    this.intervalSeconds = intervalSeconds;
  }

  private void setTextView(TextView textView) {
    this.textView = textView;
  }

  //////////////////////////////////////////////////////////////////////
  //---------------------以下是辅助控制按钮方法----------------------//
  //////////////////////////////////////////////////////////////////////

  /**
   * 开始倒计时.
   */
  public void start() {
    // This needs a built button (timer set) and a non-null TextView. The view stays disabled until
    // onFinish enables it.
    timer.start();
    textView.setEnabled(false);
  }

  /**
   * stop计时器，马上回调onFinish接口.
   */
  public void reset() {
    // onFinish runs directly, so the view resets and the listener fires even if no countdown was
    // running. cancel then drops any pending tick.
    if (null != timer) {
      timer.onFinish();
      timer.cancel();
    }
  }

  public static class Builder {
    private final Context context;
    private final TextView textView;
    private int textResId;        // 资源ID.
    private String idleText;      // 闲置文本.
    private int totalSeconds;     // 总秒数.
    private int intervalSeconds;  // 间隔秒数.
    private Listener listener;

    public Builder(Context context, TextView textView) {
      this.context = context;
      this.textView = textView;
    }

    public Builder withIdleText(String text) {
      this.idleText = text;
      return this;
    }

    public Builder withTotalSeconds(int totalSeconds) {
      // A negative total is stored as 0, which makes start finish at once.
      if (totalSeconds < 0) {
        this.totalSeconds = 0;
      } else {
        this.totalSeconds = totalSeconds;
      }
      return this;
    }

    public Builder withTextResId(int textResId) {
      this.textResId = textResId;
      return this;
    }

    public Builder withIntervalSeconds(int seconds) {
      // Negative values become 0; any other value is stored as given.
      if (seconds < 0) {
        this.intervalSeconds = 0;
      } else if (seconds > this.intervalSeconds) {
        this.intervalSeconds = seconds;
      } else {
        this.intervalSeconds = seconds;
      }
      return this;
    }

    public Builder withListener(Listener listener) {
      this.listener = listener;
      return this;
    }

    /**
     * Copies the Builder's current values into a new button. Later Builder changes do not affect
     * buttons already built.
     */
    public CountdownButton build() {
      CountdownButton btn = new CountdownButton(context);
      btn.setTextView(textView);
      btn.setIdleText(idleText);
      btn.setIntervalSeconds(intervalSeconds);
      btn.setTotalSeconds(totalSeconds);
      btn.setListener(listener);
      btn.setTextResId(textResId);
      btn.createTimer();
      return btn;
    }

  }

  /**
   * 回调函数.
   */
  public interface Listener {
    /**
     * Called both when the countdown ends and when reset is called.
     */
    void onFinish();
  }
}
