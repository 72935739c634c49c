package app.obvalio

/**
 * One registered app: its package name and its folders under the shared storage, by kind.
 */
class ScanTarget(
    val packageName: String,
    val adPaths: List<String>,
    val cachePaths: List<String>,
    val residuePaths: List<String>
)
