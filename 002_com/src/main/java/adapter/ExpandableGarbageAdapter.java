/*
 * Supplies rows to an expandable list from two lists set from outside. groupData holds the
 * category rows, and childData, indexed by group position, holds the entries under each category.
 * A group row shows its size and tick only when the group's state is 1; other states show a
 * scanning or none text instead. Tapping a group's tick or a child row only passes positions to
 * the listener. The adapter changes no selection itself, so the caller must update the items and
 * call a setter or notifyDataSetChanged to redraw.
 */
package adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import app.obvalio.GarbageFileItem;
import app.obvalio.GarbageGroupItem;
import app.toast.SizeFormatter;

import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.databinding.LbesecCleanExpandItemLayoutBinding;
import com.talvitor.server.ctsquick.databinding.LbesecCleanItemLayoutBinding;
import com.torsavio.library.function.clean.garbage.AppGarbageName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The garbage result list: a row per category with its size and tick, and under it a row per
 * garbage entry. Ticks are reported to the listener, which changes the selection.
 */
public final class ExpandableGarbageAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final GarbageSelectionListener listener;
    /**
     * Both lists are held by reference, so changes the caller makes to them appear after the next
     * notify.
     */
    private List<GarbageGroupItem> groupData = new ArrayList<>();
    private List<List<GarbageFileItem>> childData = new ArrayList<>();

    public ExpandableGarbageAdapter(Context context, GarbageSelectionListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Group and child lists are set separately. Until both are set, getChildrenCount guards
     * against a shorter childData.
     */
    public void setGroupData(List<GarbageGroupItem> groupData) {
        this.groupData = groupData;
        notifyDataSetChanged();
    }

    public void setChildData(List<List<GarbageFileItem>> childData) {
        this.childData = childData;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no child list reports 0 children instead of throwing. For example, with 4
        // groups and a childData of size 2, groups 2 and 3 report 0.
        return groupPosition < childData.size() ? childData.get(groupPosition).size() : 0;
    }

    @Override
    public GarbageGroupItem getGroup(int groupPosition) {
        return groupData.get(groupPosition);
    }

    @Override
    public GarbageFileItem getChild(int groupPosition, int childPosition) {
        return childData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so an id names a position, not an
        // item, across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is bound again instead of being inflated anew.
        LbesecCleanItemLayoutBinding binding = convertView == null
                ? LbesecCleanItemLayoutBinding.inflate(inflater, parent, false)
                : LbesecCleanItemLayoutBinding.bind(convertView);
        GarbageGroupItem group = getGroup(groupPosition);
        binding.tvTitle.setText(categoryTitle(group));
        // State 1 shows the size and the tick. State 0 shows the scanning text, and any other
        // value shows the none text, both without a tick.
        if (group.getState() == 1) {
            binding.tvSize.setText(SizeFormatter.INSTANCE.formatSize(group.getSize(), false));
            binding.ivCheck.setVisibility(View.VISIBLE);
        } else {
            binding.tvSize.setText(group.getState() == 0 ? R.string.lbesec_garbage_scanning : R.string.lbesec_garbage_none);
            binding.ivCheck.setVisibility(View.GONE);
        }
        // The tick image is set even when the tick is hidden, so a recycled row that is shown
        // later has the right image.
        binding.ivCheck.setImageResource(group.isSelected() ? R.drawable.ic_checked : R.drawable.lbesec_ic_unchecked);
        // The listener is set again on each bind because a recycled row may now stand at another
        // position. It captures the position just bound.
        binding.ivCheck.setOnClickListener(v -> listener.onGroupSelectionChanged(groupPosition));
        return binding.getRoot();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LbesecCleanExpandItemLayoutBinding binding = convertView == null
                ? LbesecCleanExpandItemLayoutBinding.inflate(inflater, parent, false)
                : LbesecCleanExpandItemLayoutBinding.bind(convertView);
        GarbageFileItem item = getChild(groupPosition, childPosition);
        // A drawable icon is used when present; otherwise the resource id is used.
        if (item.getIcon() != null) {
            binding.ivIcon.setImageDrawable(item.getIcon());
        } else {
            binding.ivIcon.setImageResource(item.getIconRes());
        }
        binding.tvName.setText(itemName(item));
        binding.tvSize.setText(SizeFormatter.INSTANCE.formatSize(item.getSize(), false));
        binding.ivCheck.setImageResource(item.isChecked() ? R.drawable.ic_checked : R.drawable.lbesec_ic_unchecked);
        // The whole child row reports the tap, not only its tick.
        binding.getRoot().setOnClickListener(v -> listener.onItemSelectionChanged(groupPosition, childPosition));
        return binding.getRoot();
    }

    private int categoryTitle(GarbageGroupItem group) {
        // A null category is handled before the switch, because switching on a null enum throws.
        if (group.getCategory() == null) {
            return R.string.lbesec_garbage_other;
        }
        switch (group.getCategory()) {
            case CACHE_GARBAGE:
                return R.string.lbesec_garbage_cache;
            case AD_GARBAGE:
                return R.string.lbesec_garbage_ad;
            case UNLOAD_RESIDUE:
                return R.string.lbesec_garbage_residue;
            case INSTALL_PACKAGE:
                return R.string.lbesec_garbage_apk;
            default:
                return R.string.lbesec_garbage_other;
        }
    }

    /** The app's label where the entry belongs to an installed app, else the file's own name. */
    private String itemName(GarbageFileItem item) {
        String name = item.getName();
        // Two special names map to fixed strings before any app lookup.
        if (AppGarbageName.SYSTEM_CACHE.equals(name)) {
            return context.getString(R.string.lbesec_garbage_app_cache);
        }
        if (AppGarbageName.MEMORY_CACHE.equals(name)) {
            return context.getString(R.string.lbesec_garbage_memory);
        }
        // The entry is looked up by its package name. A missing info or an empty package name goes
        // straight to the file name.
        String packageName = item.getInfo() == null ? null : item.getInfo().getAppPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                return pm.getApplicationLabel(info).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // not installed: named by its file below
            }
        }
        // File.getName keeps the part after the last separator, so /sdcard/a/b.apk gives b.apk. A
        // null name gives an empty string.
        return name == null ? "" : new File(name).getName();
    }
}
