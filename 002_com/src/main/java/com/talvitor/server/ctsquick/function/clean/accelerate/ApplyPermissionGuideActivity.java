/*
 * An activity that exists only to host a floating guide window whose layout comes from an intent
 * extra, and that ends when the window closes. Companion.createGuideIntent puts the layout id into
 * EXTRA_GUIDE_LAYOUT and sets FLAG_ACTIVITY_NEW_TASK, so the activity can be started from a
 * context that is not an activity. onCreate reads the id back. A missing or non-positive id
 * finishes the activity at once. Otherwise FloatGuideWindow inflates that layout, wires one view
 * to close it, and on close dismisses itself and finishes this activity.
 */
package com.talvitor.server.ctsquick.function.clean.accelerate;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lbe.matrix.ActivityUtils;

import floatwindow.BaseFloatWindow;

import utils.AppInfoHelper;

public final class ApplyPermissionGuideActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Set only when onCreate finds a usable layout id; it stays null when the activity finishes
     * straight away.
     */
    private com.talvitor.server.ctsquick.function.clean.accelerate.ApplyPermissionGuideActivity.FloatGuideWindow mFloatWindow;
    @org.jetbrains.annotations.NotNull()
    public static final java.lang.String EXTRA_GUIDE_LAYOUT = "EXTRA_GUIDE_LAYOUT";
    @org.jetbrains.annotations.NotNull()
    public static final com.talvitor.server.ctsquick.function.clean.accelerate.ApplyPermissionGuideActivity.Companion Companion = new Companion();
    
    @java.lang.Override()
    public void onCreate(@org.jetbrains.annotations.Nullable()
    android.os.Bundle savedInstanceState) {
        // Passing 0 for both animations suppresses the transition animation when this activity
        // opens.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        int layoutId = getIntent().getIntExtra(EXTRA_GUIDE_LAYOUT, 0);
        // Only positive ids are used as layouts. For example, an intent built without the extra
        // yields 0 and the activity finishes.
        if (layoutId > 0) {
            // The window gets this activity as its context; closeWindow later casts that context
            // back to AppCompatActivity to finish it.
            FloatGuideWindow floatWindow = new FloatGuideWindow(this, layoutId);
            mFloatWindow = floatWindow;
            floatWindow.show();
        } else {
            finish();
        }
    }
    
    public ApplyPermissionGuideActivity() {
        super();
    }
    
    public static final class FloatGuideWindow extends BaseFloatWindow implements android.view.View.OnClickListener {
        /**
         * Layout resource id that onCreateView inflates and bindLayoutText switches on.
         */
        public int layoutId;
        
        @org.jetbrains.annotations.NotNull()
        @java.lang.Override()
        public android.view.WindowManager.LayoutParams onCreateWindowParams() {
            // Starts from a default LayoutParams and sets only gravity, width, height and pixel
            // format; every other field keeps its constructor default.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.gravity = 80;
            params.width = -1;
            params.height = -1;
            params.format = -2;
            return params;
        }
        
        @java.lang.Override()
        public void onClick(@org.jetbrains.annotations.NotNull()
        android.view.View v) {
            // Any click on the view registered in onCreateView closes both the window and the
            // hosting activity.
            closeWindow();
        }
        
        /**
         * Closes the guide window and finishes the hosting activity if it is still alive.
         */
        public final void closeWindow() {
            dismiss();
            // The cast requires the window's context to be an AppCompatActivity, which holds when
            // the window is built by ApplyPermissionGuideActivity.onCreate.
            Activity context = (AppCompatActivity) getContext();
            // Finish is called only when ActivityUtils.isAlive accepts the activity.
            if (ActivityUtils.isAlive(context)) {
                context.finish();
            }
        }
        
        /**
         * Only the two layout ids listed below have a text view filled with the app name; every
         * other layout is left as inflated.
         */
        public final void bindLayoutText(View view, int layout) {
            switch (layout) {
                case 2131493026:
                case 2131493027:
                    ((TextView) view.findViewById(2131297451)).setText(AppInfoHelper.INSTANCE.getAppName());
                    break;
                default:
                    break;
            }
        }
        
        @java.lang.Override()
        public void onBackPressed() {
            // Dismisses the window and finishes the activity before the base back handling runs.
            closeWindow();
            super.onBackPressed();
        }
        
        @java.lang.Override()
        @org.jetbrains.annotations.NotNull()
        public android.view.View onCreateView(@org.jetbrains.annotations.NotNull()
        android.view.LayoutInflater inflater) {
            // Inflated with a null parent, so the root's XML layout params are not applied against
            // any parent.
            View view = inflater.inflate(layoutId, null);
            // Every guide layout must contain a view with this id; otherwise findViewById returns
            // null and setOnClickListener throws.
            view.findViewById(2131296794).setOnClickListener(this);
            // Text binding runs after the click wiring and uses the same layoutId that was
            // inflated.
            bindLayoutText(view, layoutId);
            return view;
        }
        
        @java.lang.Override()
        public void show() {
            super.show();
            setFocusable(false);
        }
        
        public FloatGuideWindow(@org.jetbrains.annotations.NotNull()
        android.content.Context context, int layoutId) {
            super(context);
            this.layoutId = layoutId;
        }
    }
    
    public static final class Companion {
        
        @org.jetbrains.annotations.NotNull()
        public static android.content.Intent createGuideIntent(@org.jetbrains.annotations.NotNull()
        android.content.Context ctx, int layoutId) {
            // Explicit intent for this activity carrying the layout id that onCreate validates.
            Intent intent = new Intent(ctx, ApplyPermissionGuideActivity.class);
            intent.putExtra(EXTRA_GUIDE_LAYOUT, layoutId);
            // setFlags replaces any earlier flags with NEW_TASK alone, which is needed when ctx is
            // not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
        
        public Companion() {
            super();
        }
    }
}
