package dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.talvitor.server.ctsquick.databinding.LbesecDialogStoragePermissionBinding;

/**
 * Asks for the storage permission before the garbage clean: a title, a reason and one confirm
 * button whose click the caller handles.
 */
public final class PermissionDialog extends ConfirmDialog {
    private LbesecDialogStoragePermissionBinding mBinding;

    public PermissionDialog(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public View createContentView(ViewGroup parent) {
        mBinding = LbesecDialogStoragePermissionBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        initDialog();
        return mBinding.getRoot();
    }

    public void setConfirmText(String text) {
        mBinding.tvConfirm.setText(text);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        mBinding.tvConfirm.setOnClickListener(listener);
    }
}
