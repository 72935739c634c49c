/*
 * Robolectric test of the app-lock setup grid. Two launcher apps are registered with the shadow
 * package manager, and one of them is marked in the locked_app table of the Room database that the
 * repository opens by name. The activity's grid is polled until both apps have loaded. Each cell
 * is then checked for its label and for the checked or unchecked mipmap its mark was created from.
 */
package com.talvitor.server.ctsquick.function.locker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import com.talvitor.server.ctsquick.R;
import com.torsavio.library.function.locker.model.LockerDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import repository.LockRepository;

/** App-lock setup: LockInitActivity's grid of installed apps, chosen marks from the locked_app table. */
@RunWith(RobolectricTestRunner.class)
public class LockInitActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Registers a ResolveInfo for the MAIN/LAUNCHER intent, so queries for launchable apps return
   * this package with the given label.
   */
  private void installLauncherApp(String packageName, String label) {
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = packageName;
    info.activityInfo.name = packageName + ".MainActivity";
    info.nonLocalizedLabel = label;
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
  }

  private static void checkCell(View cell, String name, int mark) {
    assertEquals(name, ((TextView) cell.findViewById(R.id.item_first_tv_name)).getText().toString());
    ImageView choose = cell.findViewById(R.id.item_first_iv_choose);
    // getCreatedFromResId tells which resource the drawable was loaded from, so the mark is told
    // apart by resource rather than by pixels.
    assertEquals(mark, shadowOf(choose.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void gridShowsInstalledAppsWithTheLockedOneChosen() throws Exception {
    installLauncherApp("com.example.chat", "Chat");
    installLauncherApp("com.example.album", "Album");
    // The database uses the repository's name, so the activity reads this row. Main-thread queries
    // are allowed because the test writes directly, and the connection is closed before the
    // activity opens its own.
    LockerDatabase db = Room.databaseBuilder(app, LockerDatabase.class, LockRepository.DATABASE_NAME)
        .allowMainThreadQueries().build();
    db.getOpenHelper().getWritableDatabase()
        .execSQL("INSERT INTO locked_app (packageName) VALUES (?)", new Object[] {"com.example.chat"});
    db.close();

    LockInitActivity activity = Robolectric.buildActivity(LockInitActivity.class).setup().get();
    RecyclerView grid = activity.findViewById(R.id.lock_first_rv_apps);
    // The repository reads on its own thread and posts to the main looper.
    for (int i = 0; i < 1000 && grid.getAdapter().getItemCount() < 2; i++) {
      // Up to 1000 rounds of 10 ms, about ten seconds in all, before the count is asserted anyway.
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // A grid that has been measured and laid out binds its view holders, which
    // findViewHolderForAdapterPosition needs.
    grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    grid.layout(0, 0, 1080, 1920);

    // This app's own launcher entry is left out; the rest go by name.
    assertEquals(2, grid.getAdapter().getItemCount());
    checkCell(grid.findViewHolderForAdapterPosition(0).itemView, "Album", R.mipmap.lbesec_ic_unchecked);
    // Chat is the package inserted into locked_app, so its cell is expected to carry the checked
    // mark.
    checkCell(grid.findViewHolderForAdapterPosition(1).itemView, "Chat", R.mipmap.lbesec_ic_checked);
  }
}
