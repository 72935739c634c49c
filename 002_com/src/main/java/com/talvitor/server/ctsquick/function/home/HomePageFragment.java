/*
 * Home page fragment that tells BaseFragment which layout to bind and that HomeViewModel backs it;
 * initView adds no setup of its own.
 */
package com.talvitor.server.ctsquick.function.home;

import com.talvitor.server.ctsquick.databinding.LbesecFragmentHomeBinding;
import com.torsavio.library.common.base.BaseFragment;
import com.torsavio.library.function.main.HomeViewModel;

public final class HomePageFragment extends BaseFragment<HomeViewModel, LbesecFragmentHomeBinding> {
    @Override
    public int getBindLayout() {
        return 2131493058;
    }

    @Override
    public Class<HomeViewModel> getViewModelClass() {
        return HomeViewModel.class;
    }

    @Override
    public void initView() {
    }
}
