/*
 * Builds ColorStateLists for selectable, pressable views from a source list. It samples the source
 * at fixed state combinations and maps the results onto selected and unselected states. On API 21
 * and up it makes only two entries and doubles each sampled alpha, capped at 255. Below 21 it
 * makes ten entries covering selected and unselected pressed, hovered and focused combinations,
 * with plain selected and the fallback set to color 0.
 */
package app.ui.color;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.StateSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;
import androidx.core.graphics.ColorUtils;

@RestrictTo({androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP})
public class ColorStateUtils {
    // Read once when the class loads. It decides both which layout createColorStateList builds and
    // whether getColorForState doubles the alpha.
    public static final boolean sdkAtLeast21 = Build.VERSION.SDK_INT >= 21;
    public static final int[] stateFocusedPressed = {android.R.attr.state_pressed};
    public static final int[] stateHoveredFocused = {android.R.attr.state_hovered, android.R.attr.state_focused};
    public static final int[] stateFocused = {android.R.attr.state_focused};
    public static final int[] stateHovered = {android.R.attr.state_hovered};
    public static final int[] selectedPressed = {android.R.attr.state_selected, android.R.attr.state_pressed};
    public static final int[] selectedHoveredFocused = {android.R.attr.state_selected, android.R.attr.state_hovered, android.R.attr.state_focused};
    public static final int[] selectedFocused = {android.R.attr.state_selected, android.R.attr.state_focused};
    public static final int[] selectedHovered = {android.R.attr.state_selected, android.R.attr.state_hovered};
    public static final int[] selected = {android.R.attr.state_selected};
    public static final int[] enabledPressed = {android.R.attr.state_enabled, android.R.attr.state_pressed};

    @VisibleForTesting
    public static final String TAG = ColorStateUtils.class.getSimpleName();

    @NonNull
    public static ColorStateList ensureColorStateList(@Nullable ColorStateList stateList) {
        // A null list becomes a single-color list of 0. A non-null list is returned as is on every
        // path.
        if (stateList != null) {
            if (Build.VERSION.SDK_INT < 22 || Build.VERSION.SDK_INT > 27 || Color.alpha(stateList.getDefaultColor()) != 0 || Color.alpha(stateList.getColorForState(enabledPressed, 0)) != 0) {
                return stateList;
            }
            return stateList;
        }
        return ColorStateList.valueOf(0);
    }

    // Returns true only if the set holds the first constant and at least one of the other three;
    // order and duplicates don't matter. Example: a set holding only one of the three interactive
    // values gives false.
    public static boolean isEnabledInteractive(@NonNull int[] stateSet) {
        boolean isEnabled = false;
        boolean isInteractiveState = false;
        for (int state : stateSet) {
            if (state == 16842910) {
                isEnabled = true;
            } else if (state == 16842908 || state == 16842919 || state == 16843623) {
                isInteractiveState = true;
            }
        }
        if (!isEnabled || !isInteractiveState) {
            return false;
        }
        return true;
    }

    @NonNull
    public static ColorStateList createColorStateList(@Nullable ColorStateList colorStates) {
        if (sdkAtLeast21) {
            // Two entries: selected takes the source color at selectedPressed, and every other
            // state takes the color at stateFocusedPressed, each with its alpha doubled.
            return new ColorStateList(new int[][]{selected, StateSet.NOTHING}, new int[]{getColorForState(colorStates, selectedPressed), getColorForState(colorStates, stateFocusedPressed)});
        }
        // ColorStateList picks the first state set that matches, so the specific combinations come
        // before plain selected. StateSet.NOTHING matches any state, so it must stay last as the
        // fallback. Plain selected and the fallback both get color 0.
        return new ColorStateList(new int[][]{selectedPressed, selectedHoveredFocused, selectedFocused, selectedHovered, selected, stateFocusedPressed, stateHoveredFocused, stateFocused, stateHovered, StateSet.NOTHING}, new int[]{getColorForState(colorStates, selectedPressed), getColorForState(colorStates, selectedHoveredFocused), getColorForState(colorStates, selectedFocused), getColorForState(colorStates, selectedHovered), 0, getColorForState(colorStates, stateFocusedPressed), getColorForState(colorStates, stateHoveredFocused), getColorForState(colorStates, stateFocused), getColorForState(colorStates, stateHovered), 0});
    }

    @ColorInt
    public static int getColorForState(@Nullable ColorStateList colorStateList, int[] state) {
        // A null list yields 0, which doubleAlpha leaves at 0. Otherwise the list's default color
        // is used when no entry matches the given state.
        int color = 0;
        if (colorStateList != null) {
            color = colorStateList.getColorForState(state, colorStateList.getDefaultColor());
        }
        if (!sdkAtLeast21) {
            return color;
        }
        return doubleAlpha(color);
    }

    @TargetApi(21)
    @ColorInt
    public static int doubleAlpha(@ColorInt int color) {
        // Example: alpha 64 becomes 128, while alpha 200 would become 400 and is capped at 255.
        // The RGB channels are kept.
        return ColorUtils.setAlphaComponent(color, Math.min(Color.alpha(color) * 2, 255));
    }
}
