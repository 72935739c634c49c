/*
 * Scan screen: sets the Abel typeface on the size and unit labels and shows NumberUtils' initial
 * value. It then subscribes to the CleanViewModel's scan LiveData and starts the scan. While the
 * scan runs, the scanned size and the current path update the labels, and a garbage-list emission
 * moves to the list fragment. Every observer uses the fragment as its lifecycle owner, so updates
 * arrive only while the fragment is active.
 */
package app.clean.ui

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import androidx.lifecycle.Observer
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.clean.garbage.ObvaLioActivity
import com.torsavio.library.common.utils.NumberUtils
import com.torsavio.library.function.clean.CleanViewModel
import base.BaseViewModelFragment
import databinding.GarbageScanBinding
import analytics.EventTracker

class GarbageScanFragment : BaseViewModelFragment<CleanViewModel, GarbageScanBinding>() {

    companion object {
        fun newInstance(bundle: Bundle? = null): GarbageScanFragment {
            val fragment = GarbageScanFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    @SuppressLint("ResourceType")
    override fun setupViews() {
        // This throws if the fragment is not attached, because activity is forced to be non-null.
        val activity = this.activity!!

        val typeface = Typeface.createFromAsset(activity.assets, "Abel-Regular.ttf")

        binding.tvSize.typeface = typeface
        binding.tvUnit.typeface = typeface

        binding.tvSize.text = NumberUtils.format(NumberUtils.getInitialValue())

        // Any garbage-list emission, whatever its content, swaps in the list fragment. This
        // happens only when the host is ObvaLioActivity; any other host stays on this screen.
        viewModel.getGarbageList().observe(this, Observer {
            val activity = this.activity
            if (activity is ObvaLioActivity) {
                activity.showFragment(
                    GarbageListFragment.newInstance()
                )
            }
        })

        viewModel.getScannedSize().observe(this, Observer {
            it?.let { size ->
                val sizeBpArray = com.torsavio.library.common.utils.FileSizeUtils.formatSizeParts(size, true)
                binding.tvSize.text = sizeBpArray[0]
                binding.tvUnit.text = sizeBpArray[1]
            }
        })

        viewModel.getScanningPath().observe(this, Observer {
            it?.let {
                binding.tvScanText.text = it
            }
        })


        viewModel.getTotalGarbageSize().observe(this, object : Observer<Long> {
            override fun onChanged(str: Long?) {

            }
        })

        // All observers are attached before startScan. The scan event is tracked once per
        // setupViews call, before the scan begins.
        reportScanEvent()
        viewModel.startScan()
    }

    override fun getLayoutId() = R.layout.fragment_garbage_scan

    override fun getViewModelClass() = CleanViewModel::class.java

    fun reportScanEvent() {
        EventTracker.track("event_trash_clean_scan")
    }

}
