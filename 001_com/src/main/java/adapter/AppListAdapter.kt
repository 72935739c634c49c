/*
 * Keeps its own list of running apps and binds each entry's icon into an inflated cell, with the
 * package name as the icon's content description. setData replaces the whole list and redraws
 * every cell. A null list leaves the grid empty.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talvitor.server.ctsquick.databinding.LbesecItemMemoryAccelerateBinding
import runningapp.RunningAppInfo

/**
 * The grid of running apps on the powerful-acceleration page: one icon a cell.
 */
class AppListAdapter(private val context: Context) : RecyclerView.Adapter<AppListAdapter.AppHolder>() {

    /**
     * Entries are copied in by setData, so later changes to the caller's list reach the grid only
     * through another setData call.
     */
    private val apps = ArrayList<RunningAppInfo>()

    fun setData(list: List<RunningAppInfo>?) {
        apps.clear()
        list?.let { apps.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppHolder =
        AppHolder(LbesecItemMemoryAccelerateBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: AppHolder, position: Int) {
        val app = apps[position]
        holder.binding.ivIcon.setImageDrawable(app.icon)
        holder.binding.ivIcon.contentDescription = app.packageName
    }

    override fun getItemCount(): Int = apps.size

    class AppHolder(val binding: LbesecItemMemoryAccelerateBinding) : RecyclerView.ViewHolder(binding.root)
}
