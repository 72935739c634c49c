package app.obvalio

import com.talvitor.server.ctsquick.App

/**
 * The apps whose folders the garbage scan looks at, read once from the data file shipped in the
 * assets. A line there is "package kind path": kind is ad, cache or residue, and path is relative to
 * the shared storage.
 */
class ScanRegistryHolder private constructor() {
    companion object {
        private const val FILE = "garbage_scan_targets.txt"

        private val holder: ScanRegistryHolder by lazy { ScanRegistryHolder() }

        @JvmStatic
        fun getInstance(): ScanRegistryHolder = holder
    }

    val targets: List<ScanTarget> by lazy { load() }

    private fun load(): List<ScanTarget> {
        val paths = LinkedHashMap<String, Triple<MutableList<String>, MutableList<String>, MutableList<String>>>()
        val context = App.getContext()
        context.assets.open(FILE).bufferedReader().useLines { lines ->
            for (line in lines) {
                val text = line.trim()
                if (text.isEmpty() || text.startsWith("#")) continue
                val parts = text.split(Regex("\\s+"), 3)
                if (parts.size < 3) continue
                val entry = paths.getOrPut(parts[0]) { Triple(mutableListOf(), mutableListOf(), mutableListOf()) }
                when (parts[1]) {
                    "ad" -> entry.first.add(parts[2])
                    "cache" -> entry.second.add(parts[2])
                    "residue" -> entry.third.add(parts[2])
                }
            }
        }
        return paths.map { (pkg, p) -> ScanTarget(pkg, p.first, p.second, p.third) }
    }
}
