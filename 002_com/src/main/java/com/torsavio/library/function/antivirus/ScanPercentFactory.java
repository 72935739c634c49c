/*
 * Initializer that AntiVirusViewModel's lazy runs to create its scan-progress LiveData. It returns
 * a new instance on every call.
 */
package com.torsavio.library.function.antivirus;

import kotlin.jvm.internal.Lambda;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;

public final class ScanPercentFactory extends Lambda<MutableLiveData<Integer>> implements Function0<MutableLiveData<Integer>> {
   public static final ScanPercentFactory INSTANCE = new ScanPercentFactory();

   public ScanPercentFactory() {
      super(0);
   }

   @Override
   public final MutableLiveData<Integer> invoke() {
      // Holds no value until onPercentUpdate first posts.
      return new MutableLiveData();
   }
}
