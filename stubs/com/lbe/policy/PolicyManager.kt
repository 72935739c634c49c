// Stand-in for the maker's remote policy SDK (com.lbe.policy, not served by any registry). No remote policy is ever
// fetched, so it answers its defaults.
package com.lbe.policy

class PolicyManager private constructor() {

    /** The version of the policy in force: 0, the built-in defaults. */
    fun getVersion(): Int = 0

    companion object {
        private val instance = PolicyManager()

        @JvmStatic
        fun get(): PolicyManager = instance
    }
}
