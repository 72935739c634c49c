/*
 * Empty view model that adds nothing to the base ViewModel class.
 */
package com.torsavio.library.function.locker;

import androidx.lifecycle.ViewModel;

import kotlin.Metadata;

@Metadata
public final class LockInitViewModel extends ViewModel {

}
