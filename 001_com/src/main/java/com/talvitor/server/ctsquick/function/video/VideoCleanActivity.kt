/*
 * Opens a video-clean screen for a type read from the launching Intent. launch puts "type" and
 * "source" into that Intent, and initView reads them back with defaults of 17 and "feature". If
 * the view model reports videos of that type, the screen hosts a VideoCleanFragment. Otherwise it
 * opens the recommendation page with a "no videos found" text and closes itself. Back presses go
 * to the fragment first.
 */
package com.talvitor.server.ctsquick.function.video

import android.content.Context
import android.content.Intent
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.common.CompleteOutRecommendType
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.torsavio.library.function.video.VideoCleanViewModel
import base.BaseActivity
import fragment.VideoCleanFragment
import databinding.VideoCleanBinding

open class VideoCleanActivity : BaseActivity<VideoCleanViewModel, VideoCleanBinding>() {

    /**
     * Null until initView adds the fragment, and it stays null on the no-video path.
     */
    private var fragment: VideoCleanFragment? = null
    lateinit var source: String

    override fun initView() {
        // 17 is both the default and the value that selects the Douyin texts and events below; any
        // other value selects the Kuaishou ones.
        val type = intent.getIntExtra("type", 17)
        source = intent.getStringExtra("source")?:"feature"
        val hasVideo = viewModel.hasVideo(type)
        if (hasVideo) {
            fragment = VideoCleanFragment.create(type, source)
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_video_clean_container, fragment!!)
                .commitAllowingStateLoss()
        } else {
            val isDouyin = type == 17
            NewRecommandActivity.start(
                this,
                getString(if (isDouyin) R.string.recommend_douyin else R.string.recommend_kuaishou),
                getString(R.string.found_no_videos),
                " ",
                "",
                if (isDouyin) CompleteOutRecommendType.DOU_YIN else CompleteOutRecommendType.KUAI_SHOU,
                if (isDouyin) "event_douyin_clean_finish_page_show" else "event_kuaishou_clean_finish_page_show",
                source,
                if (isDouyin) "event_douyin_clean_finish_page_close" else "event_kuaishou_clean_finish_page_close"
            )
            // Closes this empty screen so that backing out of the recommendation page does not
            // return to it.
            finish()
        }
    }

    companion object Launcher {
        fun launch(context: Context, type: Int, source: String) {
            val intent = Intent(context, VideoCleanActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("source", source)
            context.startActivity(intent)
        }
    }

    override fun onBackPressed() {
        // super runs only when the fragment returns true. With no fragment, or when it returns
        // false, the back press is consumed and the activity stays open.
        if (fragment?.onBackPressed() == true) {
            super.onBackPressed()
        }
    }

    override fun getLayoutId() = R.layout.layout_video_clean

    override fun getViewModelClass(): Class<VideoCleanViewModel> {
        return VideoCleanViewModel::class.java
    }
}
