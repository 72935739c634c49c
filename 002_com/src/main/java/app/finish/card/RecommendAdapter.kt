package app.finish.card

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talvitor.server.ctsquick.databinding.LbesecItemCompleteLayoutBinding
import com.talvitor.server.ctsquick.function.common.RecommendType

/**
 * The finish page's recommendation cards. recommendType is the type of the page that shows them; each card is bound
 * with its own type, so its button look and its tap open the same feature.
 */
class RecommendAdapter(private val activity: Activity, private val recommendType: RecommendType) :
    RecyclerView.Adapter<FinishCardHolder>() {

    private var dataList: List<FinishCardInfo> = emptyList()

    fun setDataList(list: List<FinishCardInfo>) {
        dataList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FinishCardHolder {
        return FinishCardHolder(LbesecItemCompleteLayoutBinding.inflate(LayoutInflater.from(activity), parent, false))
    }

    override fun onBindViewHolder(holder: FinishCardHolder, position: Int) {
        val info = dataList[position]
        holder.bind(info, info.type())
    }

    override fun getItemCount(): Int = dataList.size
}
