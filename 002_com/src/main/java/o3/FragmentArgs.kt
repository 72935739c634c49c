package o3

/**
 * The extras that name the fragment a host shows inside its page: [KEY_CLASS] its class name (a Fragment with a
 * public no-argument constructor), [KEY_ARGS] the Bundle of arguments to give it.
 */
object FragmentArgs {
    const val KEY_CLASS = "fragment_class"
    const val KEY_ARGS = "fragment_args"
}
