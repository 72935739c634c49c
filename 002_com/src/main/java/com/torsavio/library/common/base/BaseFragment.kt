package com.torsavio.library.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Base of the app's fragments: inflates [getBindLayout] through data binding and calls [initView] once the view
 * exists. The view model of [getViewModelClass] belongs to the host activity, so the fragments of one screen share
 * it (a scan fragment and its result fragment see the same state).
 */
abstract class BaseFragment<VM : ViewModel, B : ViewDataBinding> : Fragment() {

    lateinit var binding: B
        private set

    lateinit var viewModel: VM
        private set

    abstract fun getBindLayout(): Int

    abstract fun getViewModelClass(): Class<VM>

    abstract fun initView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, getBindLayout(), container, false)
        viewModel = ViewModelProvider(requireActivity()).get(getViewModelClass())
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.lifecycleOwner = viewLifecycleOwner
        initView()
    }
}
