package com.torsavio.library.function.main

import androidx.lifecycle.ViewModel

/**
 * View model of the home page card (HomePageFragment); the card keeps no state of its own in it.
 */
class HomeViewModel : ViewModel()
