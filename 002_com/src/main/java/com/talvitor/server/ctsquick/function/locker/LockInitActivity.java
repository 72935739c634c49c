/*
 * Fills the activity's container with a new FirstFragment each time initView runs. It uses
 * LockInitViewModel as its view model and takes a fixed layout id from getBindLayout.
 */
package com.talvitor.server.ctsquick.function.locker;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import androidx.fragment.app.FragmentTransaction;

import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.databinding.LbesecActivityLockInitBinding;
import com.torsavio.library.common.base.BaseActivity;
import com.torsavio.library.function.locker.LockInitViewModel;

import kotlin.Metadata;

@Metadata
public final class LockInitActivity extends BaseActivity<LockInitViewModel, LbesecActivityLockInitBinding> {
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
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        Intrinsics.checkNotNullExpressionValue(beginTransaction, "supportFragmentManager.beginTransaction()");
        // replace removes any fragment already in the container, including one a recreated
        // activity restored, before it adds the new FirstFragment. commitAllowingStateLoss lets
        // the commit go through even after state was saved, but the change is then not kept if the
        // activity is later restored.
        beginTransaction.replace(R.id.lock_init_fl_fragment, new FirstFragment()).commitAllowingStateLoss();
    }

    @Override
    public int getBindLayout() {
        return 2131493006;
    }

    @Override
    public Class<LockInitViewModel> getViewModelClass() {
        return LockInitViewModel.class;
    }
}
