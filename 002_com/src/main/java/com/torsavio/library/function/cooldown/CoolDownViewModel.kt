package com.torsavio.library.function.cooldown

import androidx.lifecycle.ViewModel

/**
 * The cool-down page keeps no state of its own; the class serves as its ViewModel type.
 */
class CoolDownViewModel : ViewModel()
