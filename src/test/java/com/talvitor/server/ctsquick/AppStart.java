package com.talvitor.server.ctsquick;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as a user starts it: the manifest's launcher activity, then every activity that
 * comes to the front, each given `start.seconds` (default 4) of main-looper time. Prints each activity's name and
 * saves a PNG of it under target/screens/. With -Dstart.tap=ID the view with that id name is tapped on the screen
 * where the chain stops, and the start goes on from there (for example the policy page's agree button).
 * Run: mvn -B test -Dtest=AppStart [-Dstart.tap=ID]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
  private final Application app = RuntimeEnvironment.getApplication();
  private final File screens = new File(System.getProperty("screens.dir", "target/screens"));
  private int shot;

  @Test
  public void start() throws Exception {
    screens.mkdirs();
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
    launcher.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Activity front = follow(launcher);
    String tap = System.getProperty("start.tap", "");
    if (front != null && !tap.isEmpty()) {
      View view = front.findViewById(app.getResources().getIdentifier(tap, "id", app.getPackageName()));
      System.out.println("tap: " + tap);
      view.performClick();
      follow(null);
    }
  }

  /** Shows the intent's activity (or none), then each activity started after it; returns the last one shown. */
  private Activity follow(Intent intent) throws Exception {
    Activity last = null;
    for (int step = 0; step < 12; step++) {
      if (intent != null) {
        last = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
            .setup().get();
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("start.seconds", 4)));
      if (last != null && intent != null) {
        save(last);
      }
      intent = shadowOf(app).getNextStartedActivity();
      if (intent == null || intent.getComponent() == null) {
        return last;
      }
    }
    return last;
  }

  private void save(Activity activity) throws Exception {
    View decor = activity.getWindow().getDecorView();
    String name = activity.getClass().getSimpleName();
    System.out.println("screen: " + name + (activity.isFinishing() ? " (finishing)" : ""));
    if (decor.getWidth() == 0 || decor.getHeight() == 0) {
      return;
    }
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(new File(screens, String.format("%02d-%s.png", ++shot, name)))) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
