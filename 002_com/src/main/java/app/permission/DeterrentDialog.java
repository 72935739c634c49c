package app.permission;

import android.content.DialogInterface;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import analytics.EventTracker;

import dialog.ConfirmDialog;

import com.talvitor.server.ctsquick.databinding.LbesecDialogConfirmStopBinding;

/**
 * The stop confirmation a feature page shows on back while its work runs (001's StopConfirmDialog too): 停止 calls
 * the confirm listener (the page then leaves, usually through its finish ad; the dialog stays until the page is
 * destroyed), 继续 dismisses the dialog and calls the cancel listener (the page carries on). Back and touches
 * outside do not close it, so a paused page is never left without an answer. With a source set, its show and
 * clicks are reported with that source.
 */
public final class DeterrentDialog extends ConfirmDialog {
    private LbesecDialogConfirmStopBinding mBinding;
    private View.OnClickListener onStopListener;
    private View.OnClickListener onContinueListener;
    private String source;

    public DeterrentDialog(Context context) {
        super(context);
        getDialog().setCancelable(false);
    }

    @Override
    public View createContentView(ViewGroup parent) {
        mBinding = LbesecDialogConfirmStopBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        mBinding.tvStop.setOnClickListener(v -> {
            track("event_clean_cancel_dialog_confirm_click");
            if (onStopListener != null) {
                onStopListener.onClick(v);
            }
        });
        mBinding.tvContinue.setOnClickListener(v -> {
            track("event_clean_cancel_dialog_cancel_click");
            dismiss();
            if (onContinueListener != null) {
                onContinueListener.onClick(v);
            }
        });
        return mBinding.getRoot();
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        track("event_clean_cancel_dialog_show");
    }

    /** The feature the dialog stops, reported with its events ("accelerate", "phone_manager", ...). */
    public void setSource(String source) {
        this.source = source;
    }

    /** 停止: the user leaves the feature. */
    @Override
    public void setOnConfirmListener(View.OnClickListener listener) {
        this.onStopListener = listener;
    }

    /** 继续: the dialog is dismissed, then the listener runs. */
    @Override
    public void setOnCancelListener(View.OnClickListener listener) {
        this.onContinueListener = listener;
    }

    private void track(String event) {
        if (source != null) {
            EventTracker.track(event, "source", source);
        }
    }
}
