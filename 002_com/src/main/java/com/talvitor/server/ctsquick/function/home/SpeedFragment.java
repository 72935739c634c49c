/*
 * Speed page fragment that gives BaseFragment its layout id and SpeedViewModel as the view-model
 * class; initView wires no views here.
 */
package com.talvitor.server.ctsquick.function.home;

import com.talvitor.server.ctsquick.databinding.LbesecFragmentSpeedLayoutBinding;
import com.torsavio.library.common.base.BaseFragment;
import com.torsavio.library.function.main.SpeedViewModel;

public final class SpeedFragment extends BaseFragment<SpeedViewModel, LbesecFragmentSpeedLayoutBinding> {
    @Override
    public int getBindLayout() {
        return 2131493067;
    }

    @Override
    public Class<SpeedViewModel> getViewModelClass() {
        return SpeedViewModel.class;
    }

    @Override
    public void initView() {
    }
}
