package dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvitor.server.ctsquick.databinding.LbesecDialogImproveSpeedBinding;

/**
 * The powerful acceleration's usage-access prompt: why the access is needed and one 去开启 button whose click the
 * caller handles (it opens the usage-access settings). Back or a touch outside closes it.
 */
public final class AccelerateDialog extends ConfirmDialog {
    private LbesecDialogImproveSpeedBinding mBinding;
    private View.OnClickListener onConfirmListener;

    public AccelerateDialog(Context context) {
        super(context);
    }

    @Override
    public View createContentView(ViewGroup parent) {
        mBinding = LbesecDialogImproveSpeedBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        mBinding.tvConfirm.setOnClickListener(v -> {
            if (onConfirmListener != null) {
                onConfirmListener.onClick(v);
            }
        });
        return mBinding.getRoot();
    }

    @Override
    public void setOnConfirmListener(View.OnClickListener listener) {
        this.onConfirmListener = listener;
    }
}
