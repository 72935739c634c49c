package com.torsavio.library.function.clean.garbage

/**
 * Names of the garbage entries that are not a path on the storage. Every other entry is named by
 * the absolute path of its file or folder, or by the package name of a running app.
 */
object AppGarbageName {
    const val SYSTEM_CACHE = "system_cache"
    const val MEMORY_CACHE = "memory_cache"
}
