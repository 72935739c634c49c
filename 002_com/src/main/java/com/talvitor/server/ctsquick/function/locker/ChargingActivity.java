/*
 * Hosts a single ChargingFragment inside its bound layout, using a plain BaseViewModel. The base
 * class is expected to inflate the layout from getBindLayout and then call initView, which adds
 * the fragment only when the container is still empty.
 */
package com.talvitor.server.ctsquick.function.locker;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.talvitor.server.ctsquick.databinding.LbesecActivityChargingBinding;
import com.torsavio.library.common.base.BaseActivity;
import com.torsavio.library.common.base.BaseViewModel;

import kotlin.Metadata;

@Metadata
public final class ChargingActivity extends BaseActivity<BaseViewModel, LbesecActivityChargingBinding> {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    public void initView() {
        // Checking the container first stops a restored activity from stacking a second
        // ChargingFragment, because its fragment manager has already recreated the first one.
        if (getSupportFragmentManager().findFragmentById(2131296537) == null) {
            getSupportFragmentManager().beginTransaction().add(2131296537, new ChargingFragment()).commitAllowingStateLoss();
        }
    }

    @Override
    public int getBindLayout() {
        return 2131492994;
    }

    @Override
    public Class<BaseViewModel> getViewModelClass() {
        return BaseViewModel.class;
    }
}
