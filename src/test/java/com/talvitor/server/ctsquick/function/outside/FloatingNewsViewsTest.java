/*
 * Exercises the news expansion view against the replacement server's news endpoint: the first page
 * of stories loads behind a loading layout, a pull refresh appends the next page, a tap on a story
 * opens the news web page, and an empty answer shows the empty layout instead. NewsDataApiManager
 * keeps its list and page number across tests, so setUp resets both and hosts the view in a plain
 * activity. The request answers on a background coroutine, so runUntil alternates real sleeps with
 * fake-clock steps until a condition holds.
 */
package com.talvitor.server.ctsquick.function.outside;

import static com.talvitor.server.ctsquick.ScreenSteps.forgetTheLastTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.lbe.matrix.server.NewsEndpoint;
import com.lbe.matrix.server.ReplacementServer;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.talvitor.server.ctsquick.R;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * News: the outside popup's news views inflate their layouts and page the news server's stories
 * (the replacement server's news_list.json: 23 stories, 10 a page).
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingNewsViewsTest {
  /**
   * The endpoint path swapped for a test-specific answer and restored afterwards.
   */
  private static final String NEWS_PATH = "/weather/news/get_news_list";
  private final Application app = RuntimeEnvironment.getApplication();
  private Activity host;

  @Before
  public void setUp() throws Exception {
    // NewsDataApiManager keeps its list and page for the process: start each test as the app starts.
    NewsDataApiManager.INSTANCE.getNewsList().clear();
    // The page number is a private static field, so reflection resets it to 1; setInt with a null
    // target works only for static fields.
    Field page = NewsDataApiManager.class.getDeclaredField("page");
    page.setAccessible(true);
    page.setInt(null, 1);
    // A plain Activity is enough to host the view and start the web page from its context.
    host = Robolectric.buildActivity(Activity.class).setup().get();
  }

  /** The request runs on a background coroutine and answers on the main looper; animations follow the clock. */
  private static void runUntil(BooleanSupplier done) throws InterruptedException {
    // Up to 1000 rounds of a 10 ms real sleep, so the background request can finish, and a 20 ms
    // clock step, so its answer and the animations run; the assertion after the loop fails if the
    // condition never held.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
    assertTrue(done.getAsBoolean());
  }

  private static String title(RecyclerView list, int position) {
    // Returns null for a row that is not laid out, which is why the list is scrolled to row 10
    // before it is read.
    RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
    return ((TextView) row.itemView.findViewById(R.id.tv_news_title)).getText().toString();
  }

  @Test
  public void expansionShowsTheFirstPageRefreshesToTheNextAndOpensAStory() throws Exception {
    // Building the view starts the first page request.
    FloatingNewsExpansionView view = new FloatingNewsExpansionView(host, null);
    host.setContentView(view);
    RecyclerView list = view.findViewById(R.id.recycler_view);
    View loading = view.findViewById(R.id.loading_layout);
    assertEquals(View.VISIBLE, loading.getVisibility());

    runUntil(() -> list.getAdapter().getItemCount() == 10);
    // Lets the view switch from loading to the list once the rows have arrived.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.GONE, loading.getVisibility());
    assertEquals(View.VISIBLE, view.findViewById(R.id.smart_refresh).getVisibility());
    assertEquals("手机越用越卡？这几个设置建议关掉", title(list, 0));

    SmartRefreshLayout refresh = view.findViewById(R.id.smart_refresh);
    // The refresh loads the next page and adds its ten stories after the first ten.
    refresh.autoRefresh();
    runUntil(() -> list.getAdapter().getItemCount() == 20);
    list.scrollToPosition(10);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("App权限怎么管？三步守住隐私", title(list, 10));

    // Clears the click filter's last tap so this tap is not dropped.
    forgetTheLastTap();
    list.findViewHolderForAdapterPosition(10).itemView.performClick();
    Intent open = shadowOf(app).getNextStartedActivity();
    assertEquals(NewsWebActivity.class.getName(), open.getComponent().getClassName());
    // Row 10 is the eleventh story, the first of the second page, and its URL is passed under
    // EXTRA_URL.
    assertEquals("https://news.example/article/11.html", open.getStringExtra(NewsWebActivity.EXTRA_URL));
  }

  @Test
  public void expansionShowsTheEmptyStateWhenTheServerHasNoNews() throws InterruptedException {
    // news_empty.json answers the same path with no stories.
    ReplacementServer.register(NEWS_PATH, new NewsEndpoint("news_empty.json"));
    try {
      FloatingNewsExpansionView view = new FloatingNewsExpansionView(host, null);
      host.setContentView(view);
      View empty = view.findViewById(R.id.empty_layout);
      runUntil(() -> empty.getVisibility() == View.VISIBLE);
      assertEquals(View.GONE, view.findViewById(R.id.smart_refresh).getVisibility());
      assertEquals(View.GONE, view.findViewById(R.id.loading_layout).getVisibility());
    } finally {
      // Unregistered in finally so later tests get the default news list even when this test
      // fails.
      ReplacementServer.unregister(NEWS_PATH);
    }
  }
}
