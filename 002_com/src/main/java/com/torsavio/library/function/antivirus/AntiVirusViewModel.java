/*
 * Connects the antivirus scan and clean work to the UI through LiveData. startScan and cleanRisk
 * register this object as the callback on the shared AppData instance and then start the work. The
 * callbacks push progress, risk lists and cleaned item names into lazily created MutableLiveData
 * fields that views observe. The callbacks use postValue, so they may arrive off the main thread,
 * while onVirusChecked uses setValue. release tears down the shared AppData through its companion.
 */
package com.torsavio.library.function.antivirus;

import kotlin.jvm.internal.Intrinsics;

import androidx.annotation.ArrayRes;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import kotlin.Metadata;

import kotlin.Lazy;
import kotlin.LazyKt;

import com.talvitor.server.ctsquick.App;

import nano.CheckVirus.CheckVirusResponse;

import y6.AppData;
import y6.CleanCallback;
import y6.RiskItem;
import y6.ScanCallback;

@Metadata
public final class AntiVirusViewModel extends ViewModel implements ScanCallback, CleanCallback {
   /**
    * Each field is created on first access by its factory singleton. Kotlin's lazy synchronizes
    * that first access by default, so concurrent callbacks share one LiveData.
    */
   private final Lazy mScanPercent$delegate = LazyKt.lazy(ScanPercentFactory.INSTANCE);
   private final Lazy mCleanRiskPercent$delegate = LazyKt.lazy(CleanRiskPercentFactory.INSTANCE);
   private final Lazy mVirusApp$delegate = LazyKt.lazy(VirusAppFactory.INSTANCE);
   private final Lazy mCleanRiskItem$delegate = LazyKt.lazy(CleanRiskItemFactory.INSTANCE);
   private final Lazy mScanItemList$delegate = LazyKt.lazy(ScanItemListFactory.INSTANCE);
   private final Lazy mSelectVirusList$delegate = LazyKt.lazy(SelectVirusListFactory.INSTANCE);

   private final MutableLiveData<Integer> getMScanPercent() {
      return (MutableLiveData)this.mScanPercent$delegate.getValue();
   }

   private final MutableLiveData<Integer> getMCleanRiskPercent() {
      return (MutableLiveData)this.mCleanRiskPercent$delegate.getValue();
   }

   private final MutableLiveData<Integer> getMVirusApp() {
      return (MutableLiveData)this.mVirusApp$delegate.getValue();
   }

   private final MutableLiveData<String> getMCleanRiskItem() {
      return (MutableLiveData)this.mCleanRiskItem$delegate.getValue();
   }

   private final MutableLiveData<List<RiskItem>> getMScanItemList() {
      return (MutableLiveData)this.mScanItemList$delegate.getValue();
   }

   private final MutableLiveData<List<String>> getMSelectVirusList() {
      return (MutableLiveData)this.mSelectVirusList$delegate.getValue();
   }

   /**
    * The callback is registered before the scan starts, so progress the scan reports reaches this
    * view model. configRes is passed on unchanged, with the application context from App.
    */
   public final void startScan(@ArrayRes int configRes) {
      AppData appData = AppData.Companion.getInstance();
      appData.setScanCallback(this);
      appData.startScan(App.getContext(), configRes);
   }

   /**
    * As with startScan, the clean callback is set before clean() is called.
    */
   public final void cleanRisk() {
      AppData appData = AppData.Companion.getInstance();
      appData.setCleanCallback(this);
      appData.clean();
   }

   /**
    * Acts on the AppData companion, not on this view model's LiveData, which keeps its last
    * values.
    */
   public final void release() {
      AppData.Companion.release();
   }

   /**
    * Exposed as read-only LiveData. cleanRiskItem and selectVirusList below are exposed as
    * MutableLiveData, so observers can also write to them.
    */
   public final LiveData<Integer> getScanPercent() {
      return this.getMScanPercent();
   }

   public final LiveData<Integer> getCleanRiskPercent() {
      return this.getMCleanRiskPercent();
   }

   public final LiveData<Integer> getVirusApp() {
      return this.getMVirusApp();
   }

   public final MutableLiveData<String> getCleanRiskItem() {
      return this.getMCleanRiskItem();
   }

   public final LiveData<List<RiskItem>> getScanItemList() {
      return this.getMScanItemList();
   }

   public final MutableLiveData<List<String>> getSelectVirusList() {
      return this.getMSelectVirusList();
   }

   /**
    * The scan page's virus check: the risk apps it reported (none when the check failed) and their count.
    * Called on the main thread, so the result page reads them at once.
    */
   public final void onVirusChecked(CheckVirusResponse response) {
      // The response is stored before getRiskItems is read, so the list and its count come from
      // AppData after the update.
      AppData appData = AppData.Companion.getInstance();
      appData.setCheckResult(response);
      List<String> risks = appData.getRiskItems();
      this.getMSelectVirusList().setValue(risks);
      this.getMVirusApp().setValue(risks.size());
   }

   @Override
   public void onPercentUpdate(int percent) {
      AppData appData = AppData.Companion.getInstance();
      // postValue keeps only the latest pending value. If 10 and then 20 are posted before the
      // main thread runs, observers receive only 20.
      this.getMScanPercent().postValue(percent);
      this.getMSelectVirusList().postValue(appData.getRiskItems());
      // The count matches the risk list posted on the line above.
      this.getMVirusApp().postValue(appData.getRiskItems().size());
   }

   @Override
   public void onCleaning(int percent) {
      // Coalesced like the scan percent, so intermediate clean percents may be skipped.
      this.getMCleanRiskPercent().postValue(percent);
   }

   @Override
   public void onCleanItem(String itemRisk) {
      Intrinsics.checkNotNullParameter(itemRisk, "itemRisk");
      this.getMCleanRiskItem().postValue(itemRisk);
   }

   @Override
   public void onScanCallback(List<RiskItem> privacyItems) {
      Intrinsics.checkNotNullParameter(privacyItems, "privacyItems");
      // Delivers the scan's risk items on the main thread to observers of getScanItemList.
      this.getMScanItemList().postValue(privacyItems);
   }
}
