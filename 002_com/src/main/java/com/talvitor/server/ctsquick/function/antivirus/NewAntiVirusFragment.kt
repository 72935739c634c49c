/*
 * Runs an antivirus scan screen: it starts a background virus check, spins a radar sweep image,
 * and flies installed app icons into the radar's centre until the check finishes or ten seconds
 * pass. It then stores the result in the shared view model and swaps in the result fragment. The
 * flags hasVirusResult and isDestoryed and the start time are shared between IO coroutines and
 * main-thread animation code. initView must start the sweep before any result can show, because
 * showScanResult and onDestroy both cancel swepAnimatar.
 */
package com.talvitor.server.ctsquick.function.antivirus

import analytics.EventParams
import analytics.EventTracker
import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.PointF
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.talvitor.server.ctsquick.App
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecFragmentNewantiVirusLayoutBinding
import com.talvitor.server.ctsquick.function.widget.CirCleIMageView
import com.lbe.matrix.ActivityUtils
import com.torsavio.library.common.base.BaseFragment
import com.torsavio.library.function.antivirus.AntiVirusViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import nano.CheckVirus.CheckVirusResponse
import scan.VirusScanRepository
import kotlin.random.Random

class NewAntiVirusFragment : BaseFragment<AntiVirusViewModel, LbesecFragmentNewantiVirusLayoutBinding>() {
    /**
     * Cycles 1, 2, 3, 4, 0 on successive getStartPoint calls; nothing random picks it.
     */
    private var appIconRandomIndex = 0
    /**
     * Timeout in milliseconds, measured from startTimeMills, so 10000 gives up waiting after ten
     * seconds.
     */
    private val TIME_OUT_MILLIONS = 10000
    private var startTimeMills  = 0L
    /**
     * Set to true in getVirus's finally block, so it becomes true whether the check succeeds or
     * throws.
     */
    private var hasVirusResult = false
    /**
     * Stays null when the check throws, and is passed on as null.
     */
    private var virusData : CheckVirusResponse?= null
    val TAG = "NewAntiVirusFragment"
    /**
     * Set in onDestroy; the polling loop, coroutines and animation callbacks check it before
     * touching views.
     */
    private var isDestoryed = false
    /**
     * Assigned by startSwepAnim from initView; reading it before then throws.
     */
    lateinit var  swepAnimatar : ValueAnimator
    override fun getBindLayout(): Int {
        return R.layout.lbesec_fragment_newanti_virus_layout
    }

    override fun getViewModelClass(): Class<AntiVirusViewModel> {
        return AntiVirusViewModel::class.java
    }

    companion object {
        fun newInstance(bundle: Bundle? = null) = NewAntiVirusFragment().apply {
            arguments = bundle
        }
    }

    override fun initView() {
        logShowPage()
        getVirus()
        // Recorded before the icon animation starts, because that code compares against it to
        // enforce the timeout.
        startTimeMills = System.currentTimeMillis()
        startSwepAnim()
        startAppIconAnim()
    }
    /**
     * Returns a start point off or at the edge of the screen, rotating through five positions; the
     * first call moves the index from 0 to 1 and starts at the right edge at the radar's top, and
     * the fifth call wraps to 0 and uses the else branch, 30 dp below the radar's bottom.
     */
    fun getStartPoint() : PointF {
        appIconRandomIndex = (++appIconRandomIndex) % 5
        when(appIconRandomIndex) {
            1 -> {
                return PointF(binding.root.width.toFloat(),binding.imgLeidaBg.top.toFloat())
            }
            2 -> {
                return PointF(-ActivityUtils.dpToPx(context, 30).toFloat(),binding.imgLeidaBg.bottom.toFloat())
            }
            3 -> {
                return PointF(binding.root.width.toFloat(),ActivityUtils.dpToPx(context, -30).toFloat())
            }
            4 -> {
                return PointF(-ActivityUtils.dpToPx(context, 54).toFloat(),ActivityUtils.dpToPx(context, 80).toFloat())
            }
            else -> {
                return PointF(binding.root.width.toFloat(),binding.imgLeidaBg.bottom.toFloat()+ActivityUtils.dpToPx(context, 30).toFloat())
            }
        }
    }
    /**
     * A thrown exception is only printed, leaving virusData null, while finally still marks the
     * result ready so the waiting code stops waiting.
     */
    private fun getVirus() {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                virusData = VirusScanRepository.checkVirus()
            } catch (e : Exception) {
                e.printStackTrace()
            } finally {
                hasVirusResult = true
            }
        }
    }
    private fun logShowPage() {
        // Tracks nothing when the fragment has no arguments; the source value itself may be null.
        arguments?.let {
            EventTracker.track(
                "event_antivirus_scan_page_show",
                EventParams().put("source", it.getString("source")).build())
        }

    }
    fun getAppIconWidth() : Int {
        // Picks 1 or 2 with equal odds, giving a 48 dp or 34 dp icon.
        if(IntRange(1,2).random(Random.Default) == 1) {
            return ActivityUtils.dpToPx(context, 48)
        } else {
            return ActivityUtils.dpToPx(context, 34)
        }
    }

    /**
     * Fetches installed apps on the calling thread, then filters out ignored apps on an IO
     * coroutine. With no apps left, it polls until a result, timeout or destroy and then shows the
     * result. Otherwise it builds one icon per app and posts its flight to the main thread.
     */
    fun startAppIconAnim() {
        var pagList = VirusScanRepository.getInstalledApps()
        GlobalScope.launch(Dispatchers.IO) {
            var userApp = pagList?.filter {
                !VirusScanRepository.isIgnoredApp(it)
            }
            if(userApp.isNullOrEmpty()) {
                // Checks every 300 ms, so the result shows at most about 300 ms after the check
                // finishes or the timeout passes.
                while(!isDestoryed && !hasVirusResult && (System.currentTimeMillis() - startTimeMills < TIME_OUT_MILLIONS)) {
                    Thread.sleep(300)
                }
                GlobalScope.launch(Dispatchers.Main) {
                    if(!isDestoryed && context != null) {
                        showScanResult()
                    }
                }
            }
            userApp?.forEachIndexed { index, item ->
                if(!isDestoryed) {
                    // The view is built on the IO thread but only added to the layout inside the
                    // main-thread coroutine below.
                    val pagView = CirCleIMageView(requireContext())
                    var appSize = getAppIconWidth()
                    val params = ViewGroup.LayoutParams(appSize, appSize)
                    pagView.layoutParams = params
                    pagView.scaleType = ImageView.ScaleType.FIT_XY
                    pagView.setImageDrawable(item?.applicationInfo?.loadIcon(App.getApp().packageManager))
                    val startPoint = getStartPoint()
                    // Centres the icon on the radar; with left 100, width 200 and a 48 px icon,
                    // toX is 100 + 100 - 24 = 176.
                    val toX =
                        binding.imgLeidaBg.left + binding.imgLeidaBg.width / 2 - params.width / 2
                    val toY =
                        binding.imgLeidaBg.top + binding.imgLeidaBg.height / 2 - params.height / 2
                    // Spaces the icons 300 ms apart, so ten apps take about three seconds per
                    // pass.
                    Thread.sleep(300)
                    GlobalScope.launch(Dispatchers.Main) {
                        if(!isDestoryed && context != null) {
                            (binding.root as ViewGroup).addView(pagView)
                            //x移动
                            with(ValueAnimator.ofFloat(startPoint.x, toX.toFloat())) {
                                interpolator = AccelerateInterpolator()
                                addUpdateListener {
                                    updateFly(pagView, it)
                                }
                                addListener(object : Animator.AnimatorListener {
                                    override fun onAnimationStart(animator: Animator) {
                                    }

                                    override fun onAnimationEnd(animator: Animator) {
                                        if(!isDestoryed) {
                                            pagView.visibility = View.GONE
                                            // Both the X and Y animators run this removal when
                                            // they end, and the parent check makes the second
                                            // removal do nothing.
                                            if(pagView.parent != null) {
                                                (pagView.parent as ViewGroup).removeView(pagView)
                                            }
                                        }
                                    }

                                    override fun onAnimationCancel(animator: Animator) {
                                    }

                                    override fun onAnimationRepeat(animator: Animator) {
                                    }
                                })
                                // Matches the Y animator's duration so both axes arrive at the
                                // centre together.
                                duration = 1000L
                                start()
                            }
                            //y移动
                            with(ValueAnimator.ofFloat(startPoint.y, toY.toFloat())) {
                                interpolator = AccelerateInterpolator()
                                addUpdateListener {
                                    updateFlyY(pagView, it)
                                }
                                addListener(object : Animator.AnimatorListener {
                                    override fun onAnimationStart(animator: Animator) {
                                    }

                                    override fun onAnimationEnd(animator: Animator) {
                                        if(!isDestoryed) {
                                            pagView.visibility = View.GONE
                                            if(pagView.parent != null) {
                                                (pagView.parent as ViewGroup).removeView(pagView)
                                            }
                                        }
                                    }

                                    override fun onAnimationCancel(animator: Animator) {
                                    }

                                    override fun onAnimationRepeat(animator: Animator) {
                                    }
                                })
                                duration = 1000L
                                start()
                            }
                            // After the last icon of a pass, a new pass starts if the result is
                            // still pending and the timeout has not passed; the new pass re-reads
                            // the app list. Otherwise the result shows after 1000 ms, which lets
                            // the last 1000 ms flight finish.
                            if(index == userApp!!.size -1) {
                                if(!hasVirusResult && (System.currentTimeMillis() - startTimeMills <TIME_OUT_MILLIONS)) {
                                    startAppIconAnim()
                                } else {
                                    binding.imgLeidaSwep.postDelayed(Runnable {
                                        showScanResult()
                                    }, 1000L)
                                }
                            }
                        }
                    }
                }
            }

        }
    }
    private fun startSwepAnim() {
        // Rotates the sweep image up to 360 degrees every 1300 ms, restarting forever at a linear
        // rate.
        var tempAnim = ValueAnimator.ofFloat(360f)
        with(tempAnim) {
            duration = 1300
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            addUpdateListener {
                binding.imgLeidaSwep.rotation = it.animatedValue as Float
            }
            interpolator = LinearInterpolator()
            start()

        }
        swepAnimatar = tempAnim
    }
    private fun updateFly(view: CirCleIMageView, anim : ValueAnimator) {
        if(isDestoryed) {
            return
        }
        view.translationX = anim.animatedValue as Float
        // Fades and turns the icon as it flies; at an animated fraction of 0.5, alpha is 0.5 and
        // rotation is 45 degrees.
        view.alpha = 1 - anim.animatedFraction
        view.rotation = anim.animatedFraction * 90
    }
    private fun updateFlyY(view: CirCleIMageView, anim : ValueAnimator) {
        if(isDestoryed) {
            return
        }
        view.translationY = anim.animatedValue as Float
    }
    /**
     * Stops the sweep first, then only while the activity is alive hands virusData, possibly null,
     * to the view model and asks AntiVirusActivity to show the result fragment.
     */
    private fun showScanResult() {
        swepAnimatar.cancel()
        if(activity != null && activity?.isDestroyed != true) {
            // The result page reads the check's risks from the shared view model.
            viewModel.onVirusChecked(virusData)
            (activity as AntiVirusActivity).showCurrentFragment(
                AntiVirusScanResultFragment.Companion.newInstance(null)
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Setting the flag before cancelling lets the background coroutines and any still-running
        // icon animators stop changing views.
        isDestoryed = true
        swepAnimatar.cancel()
    }
}
