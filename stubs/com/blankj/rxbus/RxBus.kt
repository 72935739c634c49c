// Stand-in for com.blankj:rxbus (an event bus that no registry serves): events posted under a tag reach, on the main
// looper, the callbacks subscribed to that tag whose event type accepts them.
package com.blankj.rxbus

import android.os.Handler
import android.os.Looper
import java.lang.reflect.ParameterizedType
import java.util.concurrent.CopyOnWriteArrayList

class RxBus private constructor() {

    abstract class Callback<T> {
        abstract fun onEvent(t: T)
    }

    private class Subscription(val subscriber: Any, val tag: String, val callback: Callback<Any?>, val type: Class<*>?)

    private val subscriptions = CopyOnWriteArrayList<Subscription>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun post(event: Any, tag: String) {
        for (s in subscriptions) {
            if (s.tag != tag || (s.type != null && !s.type.isInstance(event))) continue
            mainHandler.post {
                // Unregistered meanwhile: not delivered.
                if (subscriptions.contains(s)) s.callback.onEvent(event)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> subscribe(subscriber: Any, tag: String, callback: Callback<T>) {
        subscriptions.add(Subscription(subscriber, tag, callback as Callback<Any?>, eventType(callback)))
    }

    fun unregister(subscriber: Any) {
        subscriptions.removeAll { it.subscriber === subscriber }
    }

    /** The T of the callback's class, when it is written down (boxed classes for Kotlin's Int etc.). */
    private fun eventType(callback: Callback<*>): Class<*>? {
        var cls: Class<*>? = callback.javaClass
        while (cls != null && cls.superclass != Callback::class.java) cls = cls.superclass
        val type = (cls?.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.firstOrNull()
        return when (type) {
            is Class<*> -> type
            is ParameterizedType -> type.rawType as? Class<*>
            else -> null
        }
    }

    companion object {
        private val bus by lazy { RxBus() }

        @JvmStatic
        fun getDefault(): RxBus = bus
    }
}
