/*
 * Builds the styled consent texts for the privacy screen: a full notice and a short summary. Each
 * text holds two bold, tappable links, one to the service agreement and one to the privacy policy.
 * A link is appended text carrying a bold span plus a URLSpan subclass, which recolors it, removes
 * the underline and opens the URL in NewsWebActivity instead of the default handler. Taps only
 * work if the hosting TextView has a link movement method, which PrivacyPolicyActivity sets.
 */
package com.talvitor.server.ctsquick.function.extActivity

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.view.View
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.outside.NewsWebActivity

object AgreementHelper {

    fun buildAgreementText(context: Context): CharSequence {
        val appName = context.getString(R.string.app_name)
        // ARGB link color that UrlSpanInner applies when drawing.
        val type = Color.parseColor("#FF237EFB")
        // The resource app name is woven into the greeting and into several later sentences.
        return SpannableStringBuilder("亲爱的用户，欢迎您使用" + appName + "!").apply {
            append("\n")
            appendBoldText("我们根据相关法律法规制定了")
            appendLink("《用户服务协议》", context.getString(R.string.service_policy_server_url), type)
            appendBoldText("和")
            appendLink("《隐私政策》", context.getString(R.string.privacy_policy_url), type)
            appendBoldText("，这能帮助您了解我们使用、储存和共享个人信息的情况，请您在点击之前仔细阅读并充分理解相关条款，方便您了解自己的相关权利。")
            append("\n")
            append("【特别注意】我们将通过《隐私政策》向您说明：")
            append("\n")
            append("您在使用我们产品或服务时，在征得您的同意后，需要提供与具体功能相关的个人信息(可能涉及地理位置等），如您不希望开启相关功能，可在手机系统-设置-权限管理中手动关闭对我们的授权。")
            append("\n")
            append("${appName}将不会开启与用户使用的服务无关的功能。")
            append("\n")
            append("当我们要将信息用于本策略未载明的其它用途时，会事先征求您的同意。")
            append("\n")
            append("当我们要将基于特定目的收集而来的信息用手其他目的时，会事先征求您的同意。")
            append("\n")
            append("您在注册${appName}软件账号中或使用${appName}服务的过程中，向${appName}提供的相关个人信息，例如真实姓名、手机号码、电子邮件、IP地址(下称“个人信息”)等，我们将采取匿名化处理保护您的个人信息的安全。")
        }
    }

    fun buildShortAgreementText(context: Context): CharSequence {
        val type = Color.parseColor("#FF237EFB")
        return SpannableStringBuilder().apply {
            appendBoldText("您可以通过阅读完整版")
            appendLink("《用户服务协议》", context.getString(R.string.service_policy_server_url), type)
            appendBoldText("和")
            appendLink("《隐私政策》", context.getString(R.string.privacy_policy_url), type)
            appendBoldText("了解详细信息。如您同意，请点击“同意”开始接受我们的服务。")
        }
    }

    private fun SpannableStringBuilder.appendBoldText(text: String) {
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the bold from extending over text appended right after
        // it.
        append(text, StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun SpannableStringBuilder.appendLink(text: String, url: String, color: Int) {
        // start and end bracket only the newly appended label, so both spans cover exactly the
        // link text.
        val start = length
        append(text)
        val end = length
        setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Drops the first and last characters, the book-title brackets, so 《隐私政策》 becomes the page
        // title 隐私政策; the label must have at least two characters.
        val title = text.substring(1, text.length - 1)
        setSpan(UrlSpanInner(url, color, title), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private class UrlSpanInner(
        url: String,
        private val type: Int,
        private val title: String
    ) : URLSpan(url) {
        override fun updateDrawState(ds: TextPaint) {
            // super runs first to apply the base link styling, which the next two lines then
            // override.
            super.updateDrawState(ds)
            ds.color = type
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            // Without a super call, the default URL handling is replaced by opening the in-app
            // page with the stripped title.
            NewsWebActivity.launch(widget.context, title, url, true)
        }
    }
}
