package com.torsavio.library.function.main

import androidx.lifecycle.ViewModel

/**
 * View model of the splash screen; the screen keeps no state of its own in it.
 */
class SplashViewModel : ViewModel()
