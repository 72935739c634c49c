/*
 * Shows a confirm dialog that asks the user to grant permissions, with its content inflated from a
 * data-binding layout and the base container's background removed. createContentView fills the
 * binding, sets the app-name line and hides two rows when permissions are already granted. onShow
 * records a show event and marks the notification-access prompt as shown. The binding field is
 * assigned only in createContentView, so setConfirmClickListener must not be called before the
 * content view exists.
 */
package app.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import analytics.EventTracker;

import app.util.PermissionHelpers;

import dialog.ConfirmDialog;

import com.talvitor.server.ctsquick.databinding.LbesecYkDialogPermissionsBinding;
import com.qq.e.R;

import app.toast.NotificationAccessChecker;

/**
 * 提示用户授权权限的弹窗
 */

public final class PermissionsDialog extends ConfirmDialog {
    public LbesecYkDialogPermissionsBinding binding;

    public PermissionsDialog(Context mContext) {
        super(mContext);
        getBaseBinding().container.setBackground(null);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);

        EventTracker.track("authority_dialog_show");

        NotificationAccessChecker.INSTANCE.markShown();
    }

    @Override
    public View createContentView(ViewGroup parent) {
        binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
            2131493123, parent, false);

        initDialog();

        // The app name is passed as the single format argument of the title string resource.
        binding.tvAppName.setText(getMContext()
            .getResources()
            .getString(2131821683,
                getMContext().getResources().getString(R.string.app_name)));

        hideUnneededRows();

        return binding.getRoot();
    }

    public void hideUnneededRows() {
        // The rows bound as llLocal and llPhone are hidden only when the helper reports
        // permissions granted; otherwise they keep the visibility set in the layout.
        if (PermissionHelpers.PermissionHelper.isGranted()) {
            binding.llLocal.setVisibility(View.GONE);
            binding.llPhone.setVisibility(View.GONE);
        }
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        binding.btnConfirm.setOnClickListener(listener);
    }
}
