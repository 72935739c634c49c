package app.finish.card

import com.talvitor.server.ctsquick.function.common.RecommendType

/**
 * One recommendation card of the finish page: icon, title, description, button text and the feature it opens.
 */
class FinishCardInfo(
    private val iconRes: Int,
    private val title: String,
    private val content: String,
    private val actionText: String,
    private val type: RecommendType
) {
    fun iconRes(): Int = iconRes

    fun title(): String = title

    fun content(): String = content

    fun actionText(): String = actionText

    fun type(): RecommendType = type
}
