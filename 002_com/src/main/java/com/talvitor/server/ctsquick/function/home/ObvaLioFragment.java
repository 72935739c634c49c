/*
 * Drives the trash-cleaning card on the home screen. initView wires the clean button and three
 * LiveData observers from HomeGarbageViewModel: two percentages with their progress bars, and a
 * total size label. It then asks the view model to load data. A click runs cleanInner, which needs
 * storage permission; without it, a PermissionDialog either opens the app's settings page or
 * requests the permission. onRequestPermissionsResult then shows a toast or reloads file data and
 * runs cleanInner again, which logs a click event and opens ObvaLioActivity once permission is
 * held.
 */
package com.talvitor.server.ctsquick.function.home;

import analytics.EventParams;
import analytics.EventTracker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.talvitor.server.ctsquick.databinding.LbesecFragmentGcLayoutBinding;
import com.talvitor.server.ctsquick.function.clean.garbage.ObvaLioActivity;
import com.lbe.matrix.ActivityUtils;
import com.torsavio.library.common.base.BaseFragment;
import com.torsavio.library.function.main.HomeGarbageViewModel;

import dialog.PermissionDialog;

import app.filemanager.FileDataProvider;

import app.toast.NotificationAccessChecker;
import app.toast.SizeFormatter;
import app.toast.Toaster;

public final class ObvaLioFragment extends BaseFragment<HomeGarbageViewModel, LbesecFragmentGcLayoutBinding> {
    @Override
    public int getBindLayout() {
        return 2131493057;
    }

    @Override
    public Class<HomeGarbageViewModel> getViewModelClass() {
        return HomeGarbageViewModel.class;
    }

    private static final void initView$lambda$0(ObvaLioFragment obvaLioFragment, View view) {
        obvaLioFragment.cleanInner();
    }

    /**
     * A null value leaves the bar and label as they were; a value of 42 sets the progress to 42
     * and the label to "42%".
     */
    private static final void initView$lambda$1(ObvaLioFragment obvaLioFragment, Integer num) {
        if (num != null) {
            int intValue = num.intValue();
            ((LbesecFragmentGcLayoutBinding) obvaLioFragment.getBinding()).prAppCache.setProgress(intValue);
            ((LbesecFragmentGcLayoutBinding) obvaLioFragment.getBinding()).tvProNumber.setText(intValue + "%");
        }
    }

    /**
     * Same handling as the app percentage, applied to the system bar and its label.
     */
    private static final void initView$lambda$2(ObvaLioFragment obvaLioFragment, Integer num) {
        if (num != null) {
            int intValue = num.intValue();
            ((LbesecFragmentGcLayoutBinding) obvaLioFragment.getBinding()).prSysGa.setProgress(intValue);
            ((LbesecFragmentGcLayoutBinding) obvaLioFragment.getBinding()).tvSysNum.setText(intValue + "%");
        }
    }

    /**
     * The size goes to SizeFormatter as a long with false as its second argument; a null value is
     * ignored.
     */
    private static final void initView$lambda$3(ObvaLioFragment obvaLioFragment, Long l) {
        if (l != null) {
            ((LbesecFragmentGcLayoutBinding) obvaLioFragment.getBinding()).tvSize.setText(SizeFormatter.INSTANCE.formatSize(l.longValue(), false));
        }
    }

    @Override
    public void initView() {
        getBinding().cvClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ObvaLioFragment.initView$lambda$0(ObvaLioFragment.this, view);
            }
        });
        // Each observer is tied to this fragment's lifecycle, so it receives values only while the
        // fragment is active.
        getViewModel().getAppsPercent().observe(this, new Observer() {
            @Override
            public final void onChanged(Object obj) {
                ObvaLioFragment.initView$lambda$1(ObvaLioFragment.this, (Integer) obj);
            }
        });
        getViewModel().getMemoryPercent().observe(this, new Observer() {
            @Override
            public final void onChanged(Object obj) {
                ObvaLioFragment.initView$lambda$2(ObvaLioFragment.this, (Integer) obj);
            }
        });
        getViewModel().getTotalGarbageSize().observe(this, new Observer() {
            @Override
            public final void onChanged(Object obj) {
                ObvaLioFragment.initView$lambda$3(ObvaLioFragment.this, (Long) obj);
            }
        });
        // Loading starts only after all three observers are attached.
        getViewModel().loadData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 10 is the storage permission request sent from cleanInner()
        if (requestCode == 10) {
            // The decision comes from checking the permission again, not from grantResults.
            if (!NotificationAccessChecker.INSTANCE.hasStoragePermission()) {
                Context context = getContext();
                if (context != null) {
                    // Without a context the toast is skipped, and the method returns either way.
                    Toaster.INSTANCE.showToast(context, 2131821213);
                    return;
                }
                return;
            }
            // File data is reloaded before this retry of cleanInner, which is the call that
            // launches ObvaLioActivity.
            FileDataProvider.Companion.getInstance().reloadAllData();
            cleanInner();
        }
    }

    private final void cleanInner() {
        // Nothing runs unless ActivityUtils.isAlive accepts the current activity; the
        // requireActivity calls below need the fragment to still be attached.
        if (ActivityUtils.isAlive(getActivity())) {
            if (!NotificationAccessChecker.INSTANCE.hasStoragePermission()) {
                FragmentActivity activity = requireActivity();
                final PermissionDialog permissionDialog = new PermissionDialog(activity);
                // Only the confirm button text changes here; the same check runs again at click
                // time to pick the action.
                if (NotificationAccessChecker.needsStorageSettings(requireActivity())) {
                    permissionDialog.setConfirmText("跳转设置");
                }
                permissionDialog.setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Checked again because the click comes later; when the check fails
                        // nothing happens and the dialog stays open.
                        if (ActivityUtils.isAlive(ObvaLioFragment.this.getActivity())) {
                            // Once the permission can no longer be requested, send the user to the app's settings page
                            if (NotificationAccessChecker.needsStorageSettings(ObvaLioFragment.this.requireActivity())) {
                                Intent data = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.fromParts("package", ObvaLioFragment.this.requireActivity().getPackageName(), null));
                                data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ObvaLioFragment.this.startActivityForResult(data, 0);
                            } else {
                                NotificationAccessChecker.recordStorageRequest();
                                // The answer comes back to onRequestPermissionsResult under
                                // request code 10.
                                ObvaLioFragment.this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 10);
                            }
                            permissionDialog.dismiss();
                        }
                    }
                });
                permissionDialog.show();
                return;
            }
            // Reached only with storage permission held; the event is tagged with location "home"
            // before ObvaLioActivity is launched.
            EventTracker.track("event_trash_clean_click", new EventParams().put("location", "home").build());
            FragmentActivity activity = requireActivity();
            ObvaLioActivity.launch(activity);
        }
    }
}
