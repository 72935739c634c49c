/*
 * Looks up Android system properties by reflection on the hidden SystemProperties class, and keeps
 * a number formatter for each thread.
 */
package app.system

import java.text.DecimalFormat
import java.text.NumberFormat

object SystemProps {

    // Reads a hidden system property via reflection, falling back to str2 on any failure
    fun getSystemProperty(str: String, str2: String): String {
        return try {
            val systemPropertiesClz = Class.forName("android.os.SystemProperties")
            val getMethodParams: Array<Class<*>> = arrayOf(
                String::class.java,
                String::class.java
            )
            val getMethodObjs: Array<Any> = arrayOf(
                str,
                str2
            )
            // The two-String get overload lets the platform return str2 when the property is
            // unset. The Class object is passed as the receiver, which works because get is
            // static.
            val getMethod = systemPropertiesClz.getMethod("get", *getMethodParams)
            getMethod.invoke(systemPropertiesClz, *getMethodObjs) as String
        } catch (e: Exception) {
            str2
        }
    }

    /**
     * DecimalFormat is not synchronized, so ThreadLocal gives each thread its own instance.
     */
    private val sTwoDigits = object : ThreadLocal<DecimalFormat>() {
        override fun initialValue(): DecimalFormat {
            return NumberFormat.getInstance() as DecimalFormat
        }
    }

}
