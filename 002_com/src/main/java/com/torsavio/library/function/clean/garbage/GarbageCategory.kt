package com.torsavio.library.function.clean.garbage

/**
 * The five groups of the garbage result list, in the order CleanViewModel builds them.
 */
enum class GarbageCategory {
    CACHE_GARBAGE,
    AD_GARBAGE,
    UNLOAD_RESIDUE,
    INSTALL_PACKAGE,
    OTHER_GARBAGE
}
