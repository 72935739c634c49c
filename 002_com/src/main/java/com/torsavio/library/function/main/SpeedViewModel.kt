package com.torsavio.library.function.main

import androidx.lifecycle.ViewModel

/**
 * View model of the speed card (SpeedFragment); the card keeps no state of its own in it.
 */
class SpeedViewModel : ViewModel()
