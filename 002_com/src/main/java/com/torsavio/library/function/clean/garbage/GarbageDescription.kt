/*
 * Holds the label text for garbage entries that are recommended for cleaning.
 */
package com.torsavio.library.function.clean.garbage

object GarbageDescription {
    const val RECOMMENDED_CLEAN_UP = "建议清理"
}
