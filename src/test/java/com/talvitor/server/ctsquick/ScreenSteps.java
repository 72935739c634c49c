package com.talvitor.server.ctsquick;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import app.toast.ClickFilter;
import app.finish.card.FinishCardHolder;
import app.finish.card.FinishCardInfo;
import com.talvitor.server.ctsquick.databinding.LbesecItemCompleteLayoutBinding;
import com.talvitor.server.ctsquick.function.common.RecommendType;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Steps the feature tests share: the main looper's time, a tap on a finish-page card, the device's packages and files,
 * and what Robolectric keeps or leaves out between tests.
 */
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

  /** The next started activity of that class, skipping the others. */
  public static Intent nextStarted(Class<?> screen) {
    Intent intent;
    while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
      if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
        return intent;
      }
    }
    return null;
  }

  /** Runs the main looper in 100 ms steps, with real time between them for other threads, until [done] holds (20 s at most). */
  public static void waitUntil(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(20);
    }
    assertTrue(done.getAsBoolean());
  }

  /** Installs an app with the given label (or none). */
  public static void install(String packageName, String label) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    info.applicationInfo.nonLocalizedLabel = label;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
  }

  /** Writes [size] bytes to [path] on the shared storage. */
  public static File put(String path, int size) throws IOException {
    File file = new File(Environment.getExternalStorageDirectory(), path);
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(new byte[size]);
    }
    return file;
  }

  /** ClickFilter's one clock outlives a test while Robolectric restarts SystemClock: forget the last tap. */
  public static void forgetTheLastTap() {
    ReflectionHelpers.setField(ClickFilter.getInstance(), "lastClickTime", 0L);
  }

  /**
   * Robolectric's window manager (sdk 35) never tells the window that the app is visible, as a device's does; until
   * it does, the window's drawables, Lottie's among them, stay hidden and never play.
   */
  public static void showWindow(Activity activity) {
    ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getParent(), "dispatchAppVisibility",
        ReflectionHelpers.ClassParameter.from(boolean.class, true));
  }
}
