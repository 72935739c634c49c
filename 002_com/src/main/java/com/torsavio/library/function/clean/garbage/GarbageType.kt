/*
 * Integer codes that tell cache garbage entries apart from memory garbage entries.
 */
package com.torsavio.library.function.clean.garbage

object GarbageType {
    const val TYPE_CACHE = 0
    const val TYPE_MEMORY = 1
}
