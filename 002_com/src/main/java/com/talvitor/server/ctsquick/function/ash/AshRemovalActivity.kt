/*
 * Plays a looping sine tone while a 0-to-100 animator drives the progress bar and the percent
 * text. When the animator ends, it stops the tone, launches the finish page and closes. The
 * animator, the AudioTrack and the stop dialog are fields shared by initView, onBackPressed and
 * onDestroy, and each of these tears down what it needs. Confirming the back dialog pauses the
 * progress, silences the tone and shows the page's ad before closing.
 */
package com.talvitor.server.ctsquick.function.ash

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import ads.AdManager
import analytics.EventParams
import analytics.EventTracker
import app.permission.DeterrentDialog
import com.lbe.matrix.ActivityUtils
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecActivityAshRemovalBinding
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.talvitor.server.ctsquick.function.common.RecommendType
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.common.base.BaseViewModel
import kotlin.math.PI
import kotlin.math.sin

/**
 * Speaker dust removal: plays a low tone through the speaker for [DURATION] ms while the progress runs, then opens
 * the dust-removal finish page and closes itself. Back asks the stop dialog first.
 */
class AshRemovalActivity : BaseActivity<BaseViewModel, LbesecActivityAshRemovalBinding>() {

    /**
     * Built once with the activity; its listeners are attached in initView and removed both in the
     * end handler and in onDestroy.
     */
    private val progressAnimator: ValueAnimator = ValueAnimator.ofInt(0, 100)
    /**
     * Null until startTone gets an initialized track, and again after stopTone, so a second
     * stopTone does nothing.
     */
    private var tone: AudioTrack? = null
    private var deterrentDialog: DeterrentDialog? = null

    override fun getBindLayout(): Int = R.layout.lbesec_activity_ash_removal

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initView() {
        val source = intent.getStringExtra(EXTRA_SOURCE)
        // A missing extra counts as ENTRY_APP, so only an explicit ENTRY_LOCK_SCREEN opens the
        // main page after the finish page.
        val fromLockScreen = intent.getIntExtra(EXTRA_ENTRY, ENTRY_APP) == ENTRY_LOCK_SCREEN
        // Loads the page's ad ahead of the back-confirm path that shows it.
        AdManager.preloadAd(this, AD_PAGE)
        EventTracker.track("event_clear_dust_page_show", EventParams().put("source", source).build())
        binding.ivBack.setOnClickListener { onBackPressed() }

        progressAnimator.duration = DURATION
        progressAnimator.addUpdateListener {
            val value = it.animatedValue as Int
            binding.pbProgress.progress = value
            binding.tvPercent.text = "$value%"
        }
        progressAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Listeners go first, so the cancel in onDestroy after this finish cannot run this
                // end handler a second time.
                progressAnimator.removeAllListeners()
                stopTone()
                binding.tvContent.text = getString(R.string.ash_removal_done)
                NewRecommandActivity.launchPage(
                    this@AshRemovalActivity,
                    getString(R.string.lbesec_func_ash_removal),
                    getString(R.string.ash_removal_done),
                    recommendType = RecommendType.ASH_REMOVE,
                    logEvent = "event_clear_dust_finish_page_show",
                    source = source,
                    closeLogEvent = "event_clear_dust_finish_page_close",
                    // From the lock screen no page of the app lies below, so the main page follows the finish page.
                    launchSplash = fromLockScreen
                )
                finish()
            }
        })
        startTone()
        progressAnimator.start()
    }

    /** Loops one second of a [TONE_HZ] sine wave (a whole number of periods, so the loop has no seam). */
    private fun startTone() {
        // 44100 samples is one second, and 165 Hz fits exactly 165 periods into it, so the loop
        // restarts in phase; 0.9 × 32767 gives a peak of about 29490.
        val samples = ShortArray(SAMPLE_RATE) {
            (sin(2 * PI * TONE_HZ * it / SAMPLE_RATE) * Short.MAX_VALUE * 0.9).toInt().toShort()
        }
        // The buffer size is in bytes: 44100 16-bit samples need 88200 bytes, so the whole clip
        // fits in one static buffer.
        val track = AudioTrack(
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build(),
            AudioFormat.Builder().setSampleRate(SAMPLE_RATE).setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build(),
            samples.size * 2, AudioTrack.MODE_STATIC, AudioManager.AUDIO_SESSION_ID_GENERATE
        )
        // A static track stays in STATE_NO_STATIC_DATA until its data is written; a loop count of
        // -1 repeats until stop.
        if (track.state == AudioTrack.STATE_NO_STATIC_DATA) {
            track.write(samples, 0, samples.size)
            track.setLoopPoints(0, samples.size, -1)
        }
        // If building or writing the track failed, it is released and tone stays null, so the
        // progress still runs, in silence.
        if (track.state == AudioTrack.STATE_INITIALIZED) {
            track.play()
            tone = track
        } else {
            track.release()
        }
    }

    private fun stopTone() {
        tone?.run {
            stop()
            release()
        }
        tone = null
    }

    override fun onBackPressed() {
        // Each back press builds a new dialog and replaces the field, so onDestroy dismisses only
        // the latest one.
        deterrentDialog = DeterrentDialog(this).apply {
            setSource("ash_removal")
            setOnConfirmListener {
                // Paused, not cancelled: cancel() would end the animator and open the finish page.
                progressAnimator.pause()
                stopTone()
                // When the ad is over the screen finishes; onDestroy then cancels the paused
                // animator with no listeners left, so no finish page opens.
                AdManager.showAd(this@AshRemovalActivity, AD_PAGE) { finish() }
            }
            if (ActivityUtils.isAlive(this@AshRemovalActivity)) show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        deterrentDialog?.dismiss()
        // Must come before cancel, because cancel fires onAnimationEnd, which would launch the
        // finish page from a screen being destroyed.
        progressAnimator.removeAllListeners()
        progressAnimator.cancel()
        stopTone()
    }

    companion object {
        private const val EXTRA_SOURCE = "source"
        private const val EXTRA_ENTRY = "entry"
        private const val AD_PAGE = "clean_dust_finish_standalone"
        /** How long the tone plays. */
        private const val DURATION = 30_000L
        /** A low tone that shakes the speaker membrane. */
        private const val TONE_HZ = 165
        private const val SAMPLE_RATE = 44_100

        /** Opened from the app's own pages. */
        const val ENTRY_APP = 0
        /** Opened from the lock screen. */
        const val ENTRY_LOCK_SCREEN = 1

        fun start(context: Context, source: String?, entry: Int = ENTRY_APP) {
            val intent = Intent(context, AshRemovalActivity::class.java)
            intent.putExtra(EXTRA_SOURCE, source)
            intent.putExtra(EXTRA_ENTRY, entry)
            // A non-activity context, such as the lock screen's, can start an activity only in a
            // new task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
