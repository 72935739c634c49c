package app.finish.card

import android.app.Activity
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity

/**
 * Names the activity that shows the finish page; NewRecommandActivity's launchers start it.
 */
class RecommendRouter private constructor() {
    val targetActivity: Class<out Activity> = NewRecommandActivity::class.java

    companion object {
        val instance = RecommendRouter()
    }
}
