/*
 * Zero-argument initializer for AntiVirusViewModel's LiveData of selected risk app names, used
 * through lazy. The stateless INSTANCE creates a new holder on each invoke.
 */
package com.torsavio.library.function.antivirus;

import kotlin.jvm.internal.Lambda;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class SelectVirusListFactory extends Lambda<MutableLiveData<List<? extends String>>> implements Function0<MutableLiveData<List<? extends String>>> {
   public static final SelectVirusListFactory INSTANCE = new SelectVirusListFactory();

   public SelectVirusListFactory() {
      super(0);
   }

   @Override
   public final MutableLiveData<List<? extends String>> invoke() {
      // Empty until onVirusChecked or onPercentUpdate supplies a list.
      return new MutableLiveData();
   }
}
