/*
 * Persists antivirus scan state in the private "anti_virus" SharedPreferences file: the last check
 * time as a long and the last risk list as JSON text. INSTANCE holds no state of its own, and each
 * call opens the preferences from the Context it is given. saveResult builds its JSON through
 * toJson, and getSavedResult hands back the stored text without parsing it.
 */
package com.torsavio.library.function.antivirus;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import y6.RiskItem;

public final class AntiVirusStorage {
   private static final String keyAntiVirusResult = "key_anti_virus_result";
   private static final String keyLastCheckTime = "last_check_time";
   private static final String name = "anti_virus";
   public static final AntiVirusStorage INSTANCE = new AntiVirusStorage();

   public final long getLastCheckTime(Context cxt) {
      Intrinsics.checkNotNullParameter(cxt, "cxt");
      // Returns 0 until saveLastCheckTime has written a value.
      return this.getPreferences(cxt).getLong(keyLastCheckTime, 0L);
   }

   public final void saveLastCheckTime(Context cxt, long lastCheckTime) {
      Intrinsics.checkNotNullParameter(cxt, "cxt");
      // apply() writes to disk in the background, but later reads through the same preferences see
      // the new value at once.
      this.getPreferences(cxt).edit().putLong(keyLastCheckTime, lastCheckTime).apply();
   }

   public final String getSavedResult(Context cxt) {
      Intrinsics.checkNotNullParameter(cxt, "cxt");
      // Returns the raw JSON text, or the empty default when nothing has been saved; callers parse
      // it themselves.
      return this.getPreferences(cxt).getString(keyAntiVirusResult, "");
   }

   // Stores the risk list as {"risk": "<json array>"}; failures are ignored.
   public final void saveResult(Context cxt, List<RiskItem> riskList) {
      Intrinsics.checkNotNullParameter(cxt, "cxt");
      Intrinsics.checkNotNullParameter(riskList, "riskList");

      try {
         JSONObject response = new JSONObject();
         // The array is stored as a string rather than a JSONArray, so a reader must parse the
         // "risk" value a second time.
         response.put("risk", this.toJson(riskList));
         this.getPreferences(cxt).edit().putString(keyAntiVirusResult, response.toString()).apply();
      } catch (Exception ignored) {
      }

   }

   public final SharedPreferences getPreferences(Context context) {
      // Mode 0 is Context.MODE_PRIVATE.
      SharedPreferences preferences = context.getSharedPreferences(name, 0);
      Intrinsics.checkNotNullExpressionValue(preferences, "cxt.getSharedPreferences\u2026ME, Context.MODE_PRIVATE)");
      return preferences;
   }

   // Serializes the risk items into a JSON array string.
   public final String toJson(List<RiskItem> riskList) throws JSONException {
      JSONArray jsonArray = new JSONArray();
      int index = 0;
      Iterator<RiskItem> iterator = riskList.iterator();

      while(iterator.hasNext()) {
         RiskItem item = iterator.next();
         // Explicit indices keep iteration order: two items land at 0 and 1. An exception thrown
         // here reaches saveResult, which swallows it and leaves the earlier saved result in
         // place.
         jsonArray.put(index++, item.toJson());
      }

      String result = jsonArray.toString();
      Intrinsics.checkNotNullExpressionValue(result, "jsonArray.toString()");
      return result;
   }
}
