package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvitor.server.ctsquick.R;

/**
 * Base of the app's dialogs. A frame ({@link #getBaseBinding()}: the root and the white rounded {@code container})
 * holds the content view from {@link #createContentView(ViewGroup)}; the default content is a plain confirm prompt
 * (title, message, 取消 and 确定). The constructor builds the content and the dialog at once, so a subclass's views
 * exist as soon as it is constructed.
 */
public class ConfirmDialog implements DialogInterface.OnShowListener {

    /** The frame views. */
    public static final class BaseBinding {
        public final View root;
        public final FrameLayout container;

        BaseBinding(View root) {
            this.root = root;
            this.container = root.findViewById(R.id.core_dialog_container);
        }
    }

    private final Context mContext;
    private final BaseBinding baseBinding;
    private Dialog dialog;
    private DialogInterface.OnDismissListener onDismissListener;
    private View.OnClickListener onConfirmListener;
    private View.OnClickListener onCancelListener;
    private TextView titleView;
    private TextView messageView;

    public ConfirmDialog(Context context) {
        this.mContext = context;
        this.baseBinding = new BaseBinding(LayoutInflater.from(context).inflate(R.layout.core_dialog_confirm, null, false));
        View content = createContentView(baseBinding.container);
        if (content != null) {
            baseBinding.container.addView(content);
        }
        initDialog();
    }

    public Context getMContext() {
        return mContext;
    }

    public BaseBinding getBaseBinding() {
        return baseBinding;
    }

    /**
     * The dialog; null only inside createContentView before initDialog has run.
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Creates the dialog around the frame once; later calls do nothing.
     */
    public void initDialog() {
        if (dialog != null) {
            return;
        }
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(baseBinding.root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        dialog.setOnShowListener(this);
        dialog.setOnDismissListener(d -> {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(d);
            }
        });
    }

    /**
     * The content shown in the frame. The default is the confirm prompt; its 确定 calls the confirm listener (and
     * does not dismiss by itself), its 取消 dismisses and then calls the cancel listener.
     */
    public View createContentView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.core_dialog_confirm_content, parent, false);
        titleView = view.findViewById(R.id.core_dialog_title);
        messageView = view.findViewById(R.id.core_dialog_message);
        view.findViewById(R.id.core_dialog_confirm).setOnClickListener(v -> {
            if (onConfirmListener != null) {
                onConfirmListener.onClick(v);
            }
        });
        view.findViewById(R.id.core_dialog_cancel).setOnClickListener(v -> {
            dismiss();
            if (onCancelListener != null) {
                onCancelListener.onClick(v);
            }
        });
        return view;
    }

    /**
     * Whether a touch outside the dialog closes it; read once, when the dialog is created.
     */
    public boolean isCanceledOnTouchOutside() {
        return true;
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setMessage(CharSequence message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        this.onConfirmListener = listener;
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        this.onCancelListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
