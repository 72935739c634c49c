/*
 * Mirrors NotificationCollectService.notifications into a list that keeps its own tick state,
 * keyed by StatusBarNotification key. Each LiveData update replaces items, ticks keys never seen
 * before and drops ticks whose notifications are gone. Row taps and the select-all label toggle
 * keys in selectedKeys, and each change redraws through showList. The clean button hands the
 * ticked keys to NotificationCollectService.clean, starts NotificationCleaningActivity with the
 * returned count, and then finishes the host activity.
 */
package com.talvitor.server.ctsquick.function.clean.notification

import analytics.EventTracker
import android.annotation.SuppressLint
import android.app.Notification
import android.content.pm.PackageManager
import android.service.notification.StatusBarNotification
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.toast.Toaster
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecFragmentNotificationCollectBinding
import com.torsavio.library.common.base.BaseFragment
import com.torsavio.library.common.base.BaseViewModel

/**
 * The notifications NotificationCollectService collected from the bar, all ticked at first; the user unticks some or
 * all, and "clean" cancels the ticked ones and moves on to the cleaning screen with their number.
 */
class NotificationCollectFragment(private var source: String? = null) :
    BaseFragment<BaseViewModel, LbesecFragmentNotificationCollectBinding>() {

    /**
     * The last list the service delivered, in its order; the adapter indexes this list directly.
     */
    private val items = ArrayList<StatusBarNotification>()
    /**
     * Ticked keys; after each update this is cut down to keys present in items, so its size can be
     * compared with items.size.
     */
    private val selectedKeys = HashSet<String>()
    /**
     * Every key shown since the fragment was created, never pruned: a notification that is removed
     * and later posted again with the same key counts as known and comes back unticked.
     */
    private val knownKeys = HashSet<String>()
    private val adapter = NotificationAdapter()

    override fun getBindLayout(): Int = R.layout.lbesec_fragment_notification_collect

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initView() {
        EventTracker.track("event_notificationbar_clean_page_show", "source", source)
        binding.recycler.layoutManager = LinearLayoutManager(context)
        binding.recycler.adapter = adapter
        NotificationCollectService.notifications.observe(viewLifecycleOwner) { list ->
            items.clear()
            items.addAll(list)
            // New notifications come ticked; the user's choice stays for the ones already shown.
            list.filter { knownKeys.add(it.key) }.forEach { selectedKeys.add(it.key) }
            // Without this, ticks of notifications that left the bar would stay counted, and the
            // all-ticked test would never match once the list shrank.
            selectedKeys.retainAll(list.map { it.key }.toSet())
            showList()
        }
        binding.tvAllSelected.setOnClickListener {
            // Equal sizes means every listed key is ticked, since selectedKeys holds only listed
            // keys; then all are cleared, else all are ticked. With an empty list 0 == 0, so it
            // only clears an already empty set.
            if (selectedKeys.size == items.size) {
                selectedKeys.clear()
            } else {
                items.forEach { selectedKeys.add(it.key) }
            }
            showList()
        }
        binding.tvClean.setOnClickListener {
            EventTracker.track("event_notificationbar_clean_click", "source", source)
            // The toast stops only the case where rows exist and none is ticked; with an empty
            // list the page still moves on, and clean returns 0.
            if (items.isNotEmpty() && selectedKeys.isEmpty()) {
                Toaster.showToastAsync(context, "没有选中通知")
                return@setOnClickListener
            }
            // clean returns 0 and cancels nothing when the listener is not connected, yet the
            // cleaning screen still opens with that count.
            val count = NotificationCollectService.clean(selectedKeys.toList())
            NotificationCleaningActivity.start(requireActivity(), source, count)
            requireActivity().finish()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showList() {
        // A full refresh, because a select-all tap can change the check icon of every row.
        adapter.notifyDataSetChanged()
        binding.tvNum.text = items.size.toString()
        binding.tvEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        // Matches the toggle above: the label offers unselecting only when the list is non-empty
        // and every row is ticked.
        binding.tvAllSelected.text = if (items.isNotEmpty() && selectedKeys.size == items.size) "全不选" else "全选"
    }

    /**
     * Looks each row view up once per inflated item; the !! throws at creation if the item layout
     * lacks one of these ids.
     */
    private class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById<ImageView>(R.id.iv_notification_icon)!!
        val title: TextView = view.findViewById<TextView>(R.id.tv_notification_title)!!
        val text: TextView = view.findViewById<TextView>(R.id.tv_notification_text)!!
        val check: ImageView = view.findViewById<ImageView>(R.id.iv_notification_check)!!
    }

    private inner class NotificationAdapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.lbesec_notification_collect_item, parent, false))

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val sbn = items[position]
            val pm = holder.itemView.context.packageManager
            // Falls back to the raw package name when the package manager cannot resolve the
            // notifying package.
            val appName = try {
                pm.getApplicationLabel(pm.getApplicationInfo(sbn.packageName, 0)).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                sbn.packageName
            }
            val extras = sbn.notification.extras
            // The title and the text each fall back to the app name when the notification extras
            // lack them.
            holder.title.text = extras.getCharSequence(Notification.EXTRA_TITLE) ?: appName
            holder.text.text = extras.getCharSequence(Notification.EXTRA_TEXT) ?: appName
            try {
                holder.icon.setImageDrawable(pm.getApplicationIcon(sbn.packageName))
            } catch (e: PackageManager.NameNotFoundException) {
                // Uses the system default activity icon when the package cannot be resolved.
                holder.icon.setImageDrawable(pm.defaultActivityIcon)
            }
            holder.check.setImageResource(
                if (sbn.key in selectedKeys) R.drawable.lbesec_checkbox_on else R.drawable.lbesec_checkbox_off
            )
            holder.itemView.setOnClickListener {
                // remove returns false when the key was not ticked, so this single branch toggles
                // the key either way.
                if (!selectedKeys.remove(sbn.key)) {
                    selectedKeys.add(sbn.key)
                }
                showList()
            }
        }
    }
}
