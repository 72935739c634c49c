package com.talvitor.server.ctsquick;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import app.finish.card.FinishCardHolder;
import app.finish.card.FinishCardInfo;
import com.talvitor.server.ctsquick.databinding.LbesecItemCompleteLayoutBinding;
import com.talvitor.server.ctsquick.function.common.RecommendType;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the feature tests share: the main looper's time, and a tap on a finish-page card. */
public final class ScreenSteps {
  private ScreenSteps() {}

  /** Main-looper time in small steps (frames run at each step), with real time between them for Lottie's loading thread. */
  public static void runFor(long millis) throws InterruptedException {
    for (long t = 0; t < millis; t += 100) {
      Thread.sleep(2);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }

  /** Taps the button of a finish-page card of the given feature; returns what the card started. */
  public static Intent tapFinishCard(String title, String button, RecommendType type) {
    Activity finishPage = Robolectric.buildActivity(Activity.class).setup().get();
    LbesecItemCompleteLayoutBinding binding = LbesecItemCompleteLayoutBinding.inflate(LayoutInflater.from(finishPage));
    new FinishCardHolder(binding).bind(new FinishCardInfo(0, title, "", button, type), type);
    binding.tvActionBut.performClick();
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }
}
