/*
 * Builds a dialog that explains why a location or storage permission is needed, coloring the
 * permission name and, when not everything is granted, a phone-related phrase.
 * updatePermissionText first computes allGranted from the permission helper and notification
 * access, then fills the text fields, then calls buildContentText. buildContentText formats a
 * resource string with those fields and adds color spans. The binding is created in
 * createContentView, so every setter here only works after that. buildContentText reads the public
 * fields, so it relies on updatePermissionText having set them first.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import analytics.EventTracker;

import app.util.PermissionHelpers;

import dialog.ConfirmDialog;

import com.talvitor.server.ctsquick.databinding.LbesecDialogUsePermissionBinding;
import com.qq.e.R;

import app.toast.NotificationAccessChecker;

/**
 * 提示用户授权权限的弹窗
 */

public final class UsePermissionDialog extends ConfirmDialog {
    public LbesecDialogUsePermissionBinding mDialogBinding; // 弹窗view
    /**
     * True when the permission helper or notification access reports granted. Only
     * updatePermissionText sets it, and buildContentText reads it to decide whether to color the
     * phone phrase.
     */
    public boolean allGranted;
    /**
     * These are format arguments for the content text and stay empty until updatePermissionText
     * fills them; andText and phonePermText go back to empty whenever allGranted is true.
     */
    public String permissionName = "";
    public String andText = "";
    public String phonePermText = "";

    public UsePermissionDialog(Context context) {
        super(context);
        getBaseBinding().container.setBackground(null);
    }

    @Override public boolean isCanceledOnTouchOutside() {
        return false;
    }

    /**
     * 设置点击监听
     *
     * @param listener 点击事件
     */
    public void setUpClickListener(View.OnClickListener listener) {
        // 监听按钮点击事件
        mDialogBinding.upAction.setOnClickListener(listener);
    }


    /**
     * Chooses between two button label resources: the first when isRealUse is true, the other
     * otherwise.
     */
    public void setUpActionText(boolean isRealUse) {
        if (isRealUse) {
            mDialogBinding.upAction.setText(getMContext().getResources().getString(2131821621));
        } else {
            mDialogBinding.upAction.setText(getMContext().getResources().getString(2131821620));
        }
    }


    /**
     * 设置关闭的点击监听
     *
     * @param l 点击事件
     */
    public void setCloseClickListener(View.OnClickListener l) {
        // 监听关闭事件
        mDialogBinding.icClose.setOnClickListener(l);
    }

    @Override
    public View createContentView(ViewGroup parent) {
        // 1.解析视图并获得布局实例
        mDialogBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), 2131493046, parent, false);
        initDialog();
        // If getDialog returns null at this point, no show listener is attached and no show event
        // is tracked.
        if (null != getDialog()) {
            getDialog().setOnShowListener(di -> EventTracker.track("authority_dialog_show"));
        }
        // 5.获得根视图
        return mDialogBinding.getRoot();
    }

    /**
     * 根据不同权限去构建不同的文本内容，未拥有的权限名称全局变量
     *
     * @param permission 权限类型
     * @return 返回内容文本
     */
    public SpannableStringBuilder buildContentText(int permission) {
        String content;
        String appName = getMContext().getResources()
                .getString(R.string.app_name);
        // Only permission types 1 and 2 have a template. Any other value yields an empty string,
        // so no spans are added and an empty builder is returned.
        switch (permission) {
            case 1:
                // 更新定位权限
                content = getMContext().getResources()
                        .getString(2131821083, appName, permissionName, andText, phonePermText);
                break;
            case 2:
                // 更新存储权限
                content = getMContext().getResources()
                        .getString(2131821464, appName, permissionName, andText, phonePermText);
                break;
            default:
                content = "";
                break;
        }
        // 2、构建文本对象
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        if (content.length() > 0){
            try{
                // 3、创建文本高亮对象并赋予高亮
                ForegroundColorSpan redSpan = new ForegroundColorSpan(getMContext().getResources().getColor(2131099731));
                // If permissionName is not in the text, indexOf returns -1 and setSpan throws. The
                // catch then returns the text without spans. When only the phone phrase fails, the
                // name span already set is kept. An empty permissionName matches at 0 and gives a
                // zero-length span.
                int loc = content.indexOf(permissionName);
                builder.setSpan(redSpan,loc,loc + permissionName.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                // 3、电话
                if(!allGranted){
                    ForegroundColorSpan redSpanPhone = new ForegroundColorSpan(getMContext().getResources().getColor(2131099731));
                    int phoneLoc = content.indexOf(phonePermText);
                    builder.setSpan(redSpanPhone,phoneLoc,phoneLoc + phonePermText.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }catch (Exception e){}
        }

        return builder;
    }

    /**
     * 更新权限对应的文本内容
     *
     * @param permission 权限类型
     */
    public void updatePermissionText(int permission) {
        // With an Activity context, notification access counts if either the activity-based check
        // or the plain check passes. Any other context uses only the plain check. Example: helper
        // false, activity check false, plain check true gives allGranted true, so both phrases are
        // cleared.
        allGranted = PermissionHelpers.PermissionHelper.isGranted() || (!(getMContext() instanceof Activity) ? NotificationAccessChecker.INSTANCE.isEnabled() : (NotificationAccessChecker.INSTANCE.isEnabled((Activity) getMContext()) || NotificationAccessChecker.INSTANCE.isEnabled()));
        // When everything is granted, andText and phonePermText are cleared.
        if(!allGranted){
            andText = getMContext().getResources()
                    .getString(2131820611);
            phonePermText = getMContext().getResources()
                    .getString(2131821327);
        } else {
            andText = "";
            phonePermText = "";
        }
        // Any type other than 1 or 2 leaves permissionName at its previous value. buildContentText
        // still returns an empty text for such a type.
        switch (permission) {
            case 1:
                // 更新定位权限
                permissionName = getMContext().getResources()
                        .getString(2131821081);

                break;
            case 2:
                // 更新存储权限
                permissionName = getMContext().getResources()
                        .getString(2131821462);
                break;
        }
        // 更新权限文本
        mDialogBinding.upContent.setText(buildContentText(permission));
    }
}
