/*
 * Zero-argument initializer that AntiVirusViewModel passes to lazy for its cleaned-item-name
 * LiveData. INSTANCE is shared, but each call returns a fresh MutableLiveData.
 */
package com.torsavio.library.function.antivirus;

import kotlin.jvm.internal.Lambda;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;

public final class CleanRiskItemFactory extends Lambda<MutableLiveData<String>> implements Function0<MutableLiveData<String>> {
   public static final CleanRiskItemFactory INSTANCE = new CleanRiskItemFactory();

   public CleanRiskItemFactory() {
      super(0);
   }

   @Override
   public final MutableLiveData<String> invoke() {
      // Holds no value until the first post, so observers get nothing before a clean reports an
      // item.
      return new MutableLiveData();
   }
}
