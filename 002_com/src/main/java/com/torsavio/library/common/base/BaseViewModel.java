/*
 * Empty ViewModel with no state or behaviour of its own.
 */
package com.torsavio.library.common.base;

import androidx.lifecycle.ViewModel;

import kotlin.Metadata;

@Metadata
public final class BaseViewModel extends ViewModel {
}
