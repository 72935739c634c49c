package com.talvitor.server.ctsquick.function.home.thor

/**
 * Holds the one view model of the Me page that the feature pages report their results to.
 */
class ThorViewModelManager private constructor() {

    companion object {
        private val holder: ThorViewModelManager by lazy { ThorViewModelManager() }

        @JvmStatic
        fun getInstance(): ThorViewModelManager = holder
    }

    private val viewModel = ThorMeViewModel()

    fun getViewModel(): ThorMeViewModel = viewModel
}
