/*
 * Zero-argument initializer for AntiVirusViewModel's scanned risk-item list LiveData, run once
 * through lazy on first access. The shared INSTANCE keeps no state of its own.
 */
package com.torsavio.library.function.antivirus;

import kotlin.jvm.internal.Lambda;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import y6.RiskItem;

import kotlin.jvm.functions.Function0;

public final class ScanItemListFactory extends Lambda<MutableLiveData<List<RiskItem>>> implements Function0<MutableLiveData<List<RiskItem>>> {
   public static final ScanItemListFactory INSTANCE = new ScanItemListFactory();

   public ScanItemListFactory() {
      super(0);
   }

   @Override
   public final MutableLiveData<List<RiskItem>> invoke() {
      // Holds no list until onScanCallback posts one.
      return new MutableLiveData();
   }
}
