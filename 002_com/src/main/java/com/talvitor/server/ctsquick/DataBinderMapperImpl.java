/*
 * Maps this module's layout resources to their Android data-binding classes. Each R.layout id is
 * first turned into an internal number from 1 to 122. The root view's tag is then checked against
 * the expected "layout/<name>_0" string, and the matching *BindingImpl is built. getDataBinder
 * splits the 122 numbers into groups of 50, 50 and 22, and sends each group to its own private
 * switch method. getLayoutId goes the other way, from tag string to resource id, through
 * LayoutIdLookup, and convertBrIdToString reads BrIdLookup. All three tables are filled once in
 * static initializers and are only read by the code shown; collectDependencies hands back five
 * further mappers.
 */
package com.talvitor.server.ctsquick;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talvitor.server.ctsquick.databinding.DialogAccountLogoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.DialogUnauthBindingImpl;
import com.talvitor.server.ctsquick.databinding.ExpandCardviewBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityAccelerateLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityAdSetupBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityAntiVirusBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityAppExitAdBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityAshRemovalBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityAwardLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityBatteryCheckBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityChargingBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityCleanFinishAdBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityCompleteBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityCoolDownBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityDuplicateFileBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityDuplicatePreviewFileBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityFeedbackBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityFmImageVideoBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityFmPreviewBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityFragmentContainerBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityObvaLioBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityLockInitBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityMainBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityMemoryAccelerateBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityNewsLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityNotificationCleanBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityNotificationCleaningBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityPermissionsSettingBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityPhoneLightenLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityPhoneManagerBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityPrivacyPolicyBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityScreenLockerBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityScreenLockerNewBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivitySettingsBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivitySplashBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityUniAdsTestBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityVideoBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityWifiAccelerateBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecActivityWifiChannelOptimizateBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecAdContainerBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecBannerAdItemBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecCleanExpandItemLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecCleanItemLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecCompleteImgLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecDialogChargingLockCloseBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecDialogConfirmStopBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecDialogDeleteConfirmLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecDialogExitCleanBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecDialogExitVirusBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecDialogImproveSafeBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecDialogImproveSpeedBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecDialogOpenPermBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecDialogOutsidePowerBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecDialogOutsideWeatherBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecDialogPermRepairBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecDialogPolicyGuideAgreeBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecDialogProgressBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecDialogStoragePermissionBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecDialogUsePermissionBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecDialogWifiStateBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFileVideoItemBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFmNewsBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentAntiVirusLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentChargingBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentCleanDisplayBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentCompleteLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentDiscoverBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentFileManagerBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentGcLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentHomeBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentLockerFirstBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentNewCleanBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentNewCleanUpBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentNewantiVirusLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentNotificationCollectBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentNotificationGuideBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentOptimizeBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentScreenLockerSecondBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentSpeedLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentThorLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentThorMeLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentVideoCleanLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentVirusCleanLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentVirusResultLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentWxCleanLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecFuncItemLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecItemAntiVirusResultBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecItemCleanExpandItemViewBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecItemCompleteLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecItemDeepCleanBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecItemDupliateFileLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecItemDuplicateContentBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecItemDuplicateTopLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecItemFirstAppBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecItemFloatingNewsExpansionMultiPicLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecItemFloatingNewsExpansionNormalLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecItemFmCleanLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecItemFmFilePreviewBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecItemFmImageVideoBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecItemFmOtherFileBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecItemMeThorBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecItemMemoryAccelerateBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecLayoutPowerOptingBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecLayoutPowerShowBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecLayoutTotastBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecMainActivityFragmentContainerBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecNewUserGuideLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecOptimzeItemLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecOutsideDialogLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecOutsideInstallAppLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecPhoneManagerItemBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecPhoneManagerItemLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecThorFileItemLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecTitleWhiteLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecUnlockRedPackeyLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecVideoCleanItemLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecViewFloatingNewsCollapseLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecViewFloatingNewsExpansionLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecViewFloatingWeatherExpansionLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecViewFloatingWeatherPackUpLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecWxCleanItemLayoutBindingImpl;
import com.talvitor.server.ctsquick.databinding.LbesecYkDialogPermissionsBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends DataBinderMapper, so the data-binding runtime can ask it for a binding by layout id, or
 * for a layout id by tag. Every layout it knows appears in four places that must agree: a LAYOUT_
 * constant, an INTERNAL_LAYOUT_ID_LOOKUP entry, a case in one of the three
 * internalGetViewDataBinding methods, and a LayoutIdLookup key equal to the tag string tested in
 * that case. Leaving one out makes getDataBinder return null for that layout, or getLayoutId
 * return 0. Letting the two strings differ makes getDataBinder throw for every view of that
 * layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal ids start at 1, not 0, because getDataBinder reads a 0 from SparseIntArray.get as
   * "layout not listed". For this id, (1 - 1) / 50 = 0, so internalGetViewDataBinding0 serves it.
   */
  private static final int LAYOUT_DIALOGACCOUNTLOGOUT = 1;

  /**
   * Id 2; (2 - 1) / 50 = 0 by integer division, so this id also belongs to group 0.
   */
  private static final int LAYOUT_DIALOGUNAUTH = 2;

  private static final int LAYOUT_EXPANDCARDVIEW = 3;

  /**
   * Id 4 is the first lbesec_ name. The prefix plays no part in dispatch; only the number and the
   * exact tag string matter.
   */
  private static final int LAYOUT_LBESECACTIVITYACCELERATELAYOUT = 4;

  private static final int LAYOUT_LBESECACTIVITYADSETUP = 5;

  private static final int LAYOUT_LBESECACTIVITYANTIVIRUS = 6;

  private static final int LAYOUT_LBESECACTIVITYAPPEXITAD = 7;

  private static final int LAYOUT_LBESECACTIVITYASHREMOVAL = 8;

  private static final int LAYOUT_LBESECACTIVITYAWARDLAYOUT = 9;

  private static final int LAYOUT_LBESECACTIVITYBATTERYCHECK = 10;

  /**
   * Id 11; (11 - 1) / 50 = 0. Its layout, lbesec_activity_charging, is separate from
   * lbesec_fragment_charging, which has id 64 and sits in group 1.
   */
  private static final int LAYOUT_LBESECACTIVITYCHARGING = 11;

  private static final int LAYOUT_LBESECACTIVITYCLEANFINISHAD = 12;

  private static final int LAYOUT_LBESECACTIVITYCOMPLETE = 13;

  private static final int LAYOUT_LBESECACTIVITYCOOLDOWN = 14;

  private static final int LAYOUT_LBESECACTIVITYDUPLICATEFILE = 15;

  private static final int LAYOUT_LBESECACTIVITYDUPLICATEPREVIEWFILE = 16;

  private static final int LAYOUT_LBESECACTIVITYFEEDBACK = 17;

  private static final int LAYOUT_LBESECACTIVITYFMIMAGEVIDEO = 18;

  private static final int LAYOUT_LBESECACTIVITYFMPREVIEW = 19;

  private static final int LAYOUT_LBESECACTIVITYFRAGMENTCONTAINER = 20;

  /**
   * Id 21, still group 0 since (21 - 1) / 50 = 0. Its case builds
   * LbesecActivityObvaLioBindingImpl, whose class name does not follow the layout name. Searching
   * for the binding class by the layout name alone will not find it.
   */
  private static final int LAYOUT_LBESECACTIVITYGARBAGECLEAN = 21;

  private static final int LAYOUT_LBESECACTIVITYLOCKINIT = 22;

  private static final int LAYOUT_LBESECACTIVITYMAIN = 23;

  private static final int LAYOUT_LBESECACTIVITYMEMORYACCELERATE = 24;

  private static final int LAYOUT_LBESECACTIVITYNEWSLAYOUT = 25;

  private static final int LAYOUT_LBESECACTIVITYNOTIFICATIONCLEAN = 26;

  private static final int LAYOUT_LBESECACTIVITYNOTIFICATIONCLEANING = 27;

  private static final int LAYOUT_LBESECACTIVITYPERMISSIONSSETTING = 28;

  private static final int LAYOUT_LBESECACTIVITYPHONELIGHTENLAYOUT = 29;

  private static final int LAYOUT_LBESECACTIVITYPHONEMANAGER = 30;

  private static final int LAYOUT_LBESECACTIVITYPRIVACYPOLICY = 31;

  private static final int LAYOUT_LBESECACTIVITYSCREENLOCKER = 32;

  private static final int LAYOUT_LBESECACTIVITYSCREENLOCKERNEW = 33;

  private static final int LAYOUT_LBESECACTIVITYSETTINGS = 34;

  private static final int LAYOUT_LBESECACTIVITYSPLASH = 35;

  private static final int LAYOUT_LBESECACTIVITYUNIADSTEST = 36;

  /**
   * Id 37; (37 - 1) / 50 = 0, so its case also sits in the first switch method.
   */
  private static final int LAYOUT_LBESECACTIVITYVIDEO = 37;

  private static final int LAYOUT_LBESECACTIVITYWIFIACCELERATE = 38;

  private static final int LAYOUT_LBESECACTIVITYWIFICHANNELOPTIMIZATE = 39;

  private static final int LAYOUT_LBESECADCONTAINER = 40;

  private static final int LAYOUT_LBESECBANNERADITEM = 41;

  private static final int LAYOUT_LBESECCLEANEXPANDITEMLAYOUT = 42;

  private static final int LAYOUT_LBESECCLEANITEMLAYOUT = 43;

  private static final int LAYOUT_LBESECCOMPLETEIMGLAYOUT = 44;

  private static final int LAYOUT_LBESECDIALOGCHARGINGLOCKCLOSE = 45;

  private static final int LAYOUT_LBESECDIALOGCONFIRMSTOP = 46;

  private static final int LAYOUT_LBESECDIALOGDELETECONFIRMLAYOUT = 47;

  private static final int LAYOUT_LBESECDIALOGEXITCLEAN = 48;

  private static final int LAYOUT_LBESECDIALOGEXITVIRUS = 49;

  /**
   * Id 50 is the last one in group 0: (50 - 1) / 50 = 49 / 50 = 0. Its case must stay in
   * internalGetViewDataBinding0, even though the next constant moves to another method.
   */
  private static final int LAYOUT_LBESECDIALOGIMPROVESAFE = 50;

  /**
   * Id 51 starts group 1, since (51 - 1) / 50 = 1. Its case therefore lives in
   * internalGetViewDataBinding1; if it sat only in the first method, getDataBinder would return
   * null for this layout.
   */
  private static final int LAYOUT_LBESECDIALOGIMPROVESPEED = 51;

  private static final int LAYOUT_LBESECDIALOGOPENPERM = 52;

  private static final int LAYOUT_LBESECDIALOGOUTSIDEPOWER = 53;

  private static final int LAYOUT_LBESECDIALOGOUTSIDEWEATHER = 54;

  private static final int LAYOUT_LBESECDIALOGPERMREPAIR = 55;

  private static final int LAYOUT_LBESECDIALOGPOLICYGUIDEAGREE = 56;

  private static final int LAYOUT_LBESECDIALOGPROGRESS = 57;

  private static final int LAYOUT_LBESECDIALOGSTORAGEPERMISSION = 58;

  private static final int LAYOUT_LBESECDIALOGUSEPERMISSION = 59;

  private static final int LAYOUT_LBESECDIALOGWIFISTATE = 60;

  private static final int LAYOUT_LBESECFILEVIDEOITEM = 61;

  /**
   * Id 62; (62 - 1) / 50 = 1, so group 1. Its layout lbesec_fm_news is a different resource from
   * lbesec_activity_news_layout (id 25).
   */
  private static final int LAYOUT_LBESECFMNEWS = 62;

  private static final int LAYOUT_LBESECFRAGMENTANTIVIRUSLAYOUT = 63;

  private static final int LAYOUT_LBESECFRAGMENTCHARGING = 64;

  private static final int LAYOUT_LBESECFRAGMENTCLEANDISPLAY = 65;

  private static final int LAYOUT_LBESECFRAGMENTCOMPLETELAYOUT = 66;

  private static final int LAYOUT_LBESECFRAGMENTDISCOVER = 67;

  private static final int LAYOUT_LBESECFRAGMENTFILEMANAGER = 68;

  private static final int LAYOUT_LBESECFRAGMENTGCLAYOUT = 69;

  private static final int LAYOUT_LBESECFRAGMENTHOME = 70;

  private static final int LAYOUT_LBESECFRAGMENTLOCKERFIRST = 71;

  private static final int LAYOUT_LBESECFRAGMENTNEWCLEAN = 72;

  private static final int LAYOUT_LBESECFRAGMENTNEWCLEANUP = 73;

  /**
   * Id 74; (74 - 1) / 50 = 1. Its layout name newanti_virus differs from anti_virus (id 63) only
   * by the joined prefix, and the tags are compared exactly.
   */
  private static final int LAYOUT_LBESECFRAGMENTNEWANTIVIRUSLAYOUT = 74;

  private static final int LAYOUT_LBESECFRAGMENTNOTIFICATIONCOLLECT = 75;

  private static final int LAYOUT_LBESECFRAGMENTNOTIFICATIONGUIDE = 76;

  private static final int LAYOUT_LBESECFRAGMENTOPTIMIZE = 77;

  private static final int LAYOUT_LBESECFRAGMENTSCREENLOCKERSECOND = 78;

  private static final int LAYOUT_LBESECFRAGMENTSPEEDLAYOUT = 79;

  private static final int LAYOUT_LBESECFRAGMENTTHORLAYOUT = 80;

  /**
   * Id 81; (81 - 1) / 50 = 1. It differs from id 80 only by the extra _me_ in its layout name.
   */
  private static final int LAYOUT_LBESECFRAGMENTTHORMELAYOUT = 81;

  private static final int LAYOUT_LBESECFRAGMENTVIDEOCLEANLAYOUT = 82;

  private static final int LAYOUT_LBESECFRAGMENTVIRUSCLEANLAYOUT = 83;

  private static final int LAYOUT_LBESECFRAGMENTVIRUSRESULTLAYOUT = 84;

  private static final int LAYOUT_LBESECFRAGMENTWXCLEANLAYOUT = 85;

  private static final int LAYOUT_LBESECFUNCITEMLAYOUT = 86;

  private static final int LAYOUT_LBESECITEMANTIVIRUSRESULT = 87;

  private static final int LAYOUT_LBESECITEMCLEANEXPANDITEMVIEW = 88;

  private static final int LAYOUT_LBESECITEMCOMPLETELAYOUT = 89;

  private static final int LAYOUT_LBESECITEMDEEPCLEAN = 90;

  private static final int LAYOUT_LBESECITEMDUPLIATEFILELAYOUT = 91;

  private static final int LAYOUT_LBESECITEMDUPLICATECONTENT = 92;

  private static final int LAYOUT_LBESECITEMDUPLICATETOPLAYOUT = 93;

  private static final int LAYOUT_LBESECITEMFIRSTAPP = 94;

  private static final int LAYOUT_LBESECITEMFLOATINGNEWSEXPANSIONMULTIPICLAYOUT = 95;

  private static final int LAYOUT_LBESECITEMFLOATINGNEWSEXPANSIONNORMALLAYOUT = 96;

  private static final int LAYOUT_LBESECITEMFMCLEANLAYOUT = 97;

  private static final int LAYOUT_LBESECITEMFMFILEPREVIEW = 98;

  private static final int LAYOUT_LBESECITEMFMIMAGEVIDEO = 99;

  /**
   * Id 100 is the last of group 1: (100 - 1) / 50 = 99 / 50 = 1.
   */
  private static final int LAYOUT_LBESECITEMFMOTHERFILE = 100;

  /**
   * Id 101 starts group 2, because (101 - 1) / 50 = 2 selects internalGetViewDataBinding2.
   */
  private static final int LAYOUT_LBESECITEMMETHOR = 101;

  private static final int LAYOUT_LBESECITEMMEMORYACCELERATE = 102;

  private static final int LAYOUT_LBESECLAYOUTPOWEROPTING = 103;

  private static final int LAYOUT_LBESECLAYOUTPOWERSHOW = 104;

  private static final int LAYOUT_LBESECLAYOUTTOTAST = 105;

  private static final int LAYOUT_LBESECMAINACTIVITYFRAGMENTCONTAINER = 106;

  private static final int LAYOUT_LBESECNEWUSERGUIDELAYOUT = 107;

  private static final int LAYOUT_LBESECOPTIMZEITEMLAYOUT = 108;

  private static final int LAYOUT_LBESECOUTSIDEDIALOGLAYOUT = 109;

  private static final int LAYOUT_LBESECOUTSIDEINSTALLAPPLAYOUT = 110;

  /**
   * Id 111; (111 - 1) / 50 = 2. It is not the same layout as id 112, whose name adds _layout.
   */
  private static final int LAYOUT_LBESECPHONEMANAGERITEM = 111;

  private static final int LAYOUT_LBESECPHONEMANAGERITEMLAYOUT = 112;

  private static final int LAYOUT_LBESECTHORFILEITEMLAYOUT = 113;

  private static final int LAYOUT_LBESECTITLEWHITELAYOUT = 114;

  private static final int LAYOUT_LBESECUNLOCKREDPACKEYLAYOUT = 115;

  private static final int LAYOUT_LBESECVIDEOCLEANITEMLAYOUT = 116;

  private static final int LAYOUT_LBESECVIEWFLOATINGNEWSCOLLAPSELAYOUT = 117;

  private static final int LAYOUT_LBESECVIEWFLOATINGNEWSEXPANSIONLAYOUT = 118;

  private static final int LAYOUT_LBESECVIEWFLOATINGWEATHEREXPANSIONLAYOUT = 119;

  private static final int LAYOUT_LBESECVIEWFLOATINGWEATHERPACKUPLAYOUT = 120;

  private static final int LAYOUT_LBESECWXCLEANITEMLAYOUT = 121;

  /**
   * The highest id, 122; (122 - 1) / 50 = 2, so group 2 holds ids 101 to 122, which is 22 layouts.
   * New ids up to 150 would still fall in group 2. From 151, (151 - 1) / 50 = 3, and
   * getDataBinder's switch has no case 3, so it would return null for such a layout.
   */
  private static final int LAYOUT_LBESECYKDIALOGPERMISSIONS = 122;

  /**
   * Maps each R.layout resource id to the internal number 1..122 that the switch methods use.
   * SparseIntArray.get returns 0 for an absent key, which is why no internal id is 0. The initial
   * capacity 122 equals the number of puts below, so the static block fills the table without it
   * having to grow.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(122);

  static {
    // The static block runs once, when the class is initialized, so the table is full before any
    // getDataBinder call can read it. Each put pairs an R.layout id with its constant; if the same
    // resource id were put twice, only the later value would stay.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.dialog_account_logout, LAYOUT_DIALOGACCOUNTLOGOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.dialog_unauth, LAYOUT_DIALOGUNAUTH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.expand_cardview, LAYOUT_EXPANDCARDVIEW);
    // From here on the lbesec_ layouts follow in the same ascending order as their constants,
    // which makes a gap or a duplicate easy to spot.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_accelerate_layout, LAYOUT_LBESECACTIVITYACCELERATELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_ad_setup, LAYOUT_LBESECACTIVITYADSETUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_anti_virus, LAYOUT_LBESECACTIVITYANTIVIRUS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_app_exit_ad, LAYOUT_LBESECACTIVITYAPPEXITAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_ash_removal, LAYOUT_LBESECACTIVITYASHREMOVAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_award_layout, LAYOUT_LBESECACTIVITYAWARDLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_battery_check, LAYOUT_LBESECACTIVITYBATTERYCHECK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_charging, LAYOUT_LBESECACTIVITYCHARGING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_clean_finish_ad, LAYOUT_LBESECACTIVITYCLEANFINISHAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_complete, LAYOUT_LBESECACTIVITYCOMPLETE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_cool_down, LAYOUT_LBESECACTIVITYCOOLDOWN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_duplicate_file, LAYOUT_LBESECACTIVITYDUPLICATEFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_duplicate_preview_file, LAYOUT_LBESECACTIVITYDUPLICATEPREVIEWFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_feedback, LAYOUT_LBESECACTIVITYFEEDBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_fm_image_video, LAYOUT_LBESECACTIVITYFMIMAGEVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_fm_preview, LAYOUT_LBESECACTIVITYFMPREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_fragment_container, LAYOUT_LBESECACTIVITYFRAGMENTCONTAINER);
    // Resource lbesec_activity_garbage_clean gets id 21. The binding built for that id in
    // internalGetViewDataBinding0 is LbesecActivityObvaLioBindingImpl, so this resource name and
    // that class name belong together.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_garbage_clean, LAYOUT_LBESECACTIVITYGARBAGECLEAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_lock_init, LAYOUT_LBESECACTIVITYLOCKINIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_main, LAYOUT_LBESECACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_memory_accelerate, LAYOUT_LBESECACTIVITYMEMORYACCELERATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_news_layout, LAYOUT_LBESECACTIVITYNEWSLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_notification_clean, LAYOUT_LBESECACTIVITYNOTIFICATIONCLEAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_notification_cleaning, LAYOUT_LBESECACTIVITYNOTIFICATIONCLEANING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_permissions_setting, LAYOUT_LBESECACTIVITYPERMISSIONSSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_phone_lighten_layout, LAYOUT_LBESECACTIVITYPHONELIGHTENLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_phone_manager, LAYOUT_LBESECACTIVITYPHONEMANAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_privacy_policy, LAYOUT_LBESECACTIVITYPRIVACYPOLICY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_screen_locker, LAYOUT_LBESECACTIVITYSCREENLOCKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_screen_locker_new, LAYOUT_LBESECACTIVITYSCREENLOCKERNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_settings, LAYOUT_LBESECACTIVITYSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_splash, LAYOUT_LBESECACTIVITYSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_uni_ads_test, LAYOUT_LBESECACTIVITYUNIADSTEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_video, LAYOUT_LBESECACTIVITYVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_wifi_accelerate, LAYOUT_LBESECACTIVITYWIFIACCELERATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_activity_wifi_channel_optimizate, LAYOUT_LBESECACTIVITYWIFICHANNELOPTIMIZATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_ad_container, LAYOUT_LBESECADCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_banner_ad_item, LAYOUT_LBESECBANNERADITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_clean_expand_item_layout, LAYOUT_LBESECCLEANEXPANDITEMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_clean_item_layout, LAYOUT_LBESECCLEANITEMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_complete_img_layout, LAYOUT_LBESECCOMPLETEIMGLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_dialog_charging_lock_close, LAYOUT_LBESECDIALOGCHARGINGLOCKCLOSE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_dialog_confirm_stop, LAYOUT_LBESECDIALOGCONFIRMSTOP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_dialog_delete_confirm_layout, LAYOUT_LBESECDIALOGDELETECONFIRMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_dialog_exit_clean, LAYOUT_LBESECDIALOGEXITCLEAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_dialog_exit_virus, LAYOUT_LBESECDIALOGEXITVIRUS);
    // Id 50, the last entry handled by internalGetViewDataBinding0.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_dialog_improve_safe, LAYOUT_LBESECDIALOGIMPROVESAFE);
    // Entries from this one up to id 100 are handled by internalGetViewDataBinding1.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_dialog_improve_speed, LAYOUT_LBESECDIALOGIMPROVESPEED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_dialog_open_perm, LAYOUT_LBESECDIALOGOPENPERM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_dialog_outside_power, LAYOUT_LBESECDIALOGOUTSIDEPOWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_dialog_outside_weather, LAYOUT_LBESECDIALOGOUTSIDEWEATHER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_dialog_perm_repair, LAYOUT_LBESECDIALOGPERMREPAIR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_dialog_policy_guide_agree, LAYOUT_LBESECDIALOGPOLICYGUIDEAGREE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_dialog_progress, LAYOUT_LBESECDIALOGPROGRESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_dialog_storage_permission, LAYOUT_LBESECDIALOGSTORAGEPERMISSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_dialog_use_permission, LAYOUT_LBESECDIALOGUSEPERMISSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_dialog_wifi_state, LAYOUT_LBESECDIALOGWIFISTATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_file_video_item, LAYOUT_LBESECFILEVIDEOITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fm_news, LAYOUT_LBESECFMNEWS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_anti_virus_layout, LAYOUT_LBESECFRAGMENTANTIVIRUSLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_charging, LAYOUT_LBESECFRAGMENTCHARGING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_clean_display, LAYOUT_LBESECFRAGMENTCLEANDISPLAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_complete_layout, LAYOUT_LBESECFRAGMENTCOMPLETELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_discover, LAYOUT_LBESECFRAGMENTDISCOVER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_file_manager, LAYOUT_LBESECFRAGMENTFILEMANAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_gc_layout, LAYOUT_LBESECFRAGMENTGCLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_home, LAYOUT_LBESECFRAGMENTHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_locker_first, LAYOUT_LBESECFRAGMENTLOCKERFIRST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_new_clean, LAYOUT_LBESECFRAGMENTNEWCLEAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_new_clean_up, LAYOUT_LBESECFRAGMENTNEWCLEANUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_newanti_virus_layout, LAYOUT_LBESECFRAGMENTNEWANTIVIRUSLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_notification_collect, LAYOUT_LBESECFRAGMENTNOTIFICATIONCOLLECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_notification_guide, LAYOUT_LBESECFRAGMENTNOTIFICATIONGUIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_optimize, LAYOUT_LBESECFRAGMENTOPTIMIZE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_screen_locker_second, LAYOUT_LBESECFRAGMENTSCREENLOCKERSECOND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_speed_layout, LAYOUT_LBESECFRAGMENTSPEEDLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_thor_layout, LAYOUT_LBESECFRAGMENTTHORLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_thor_me_layout, LAYOUT_LBESECFRAGMENTTHORMELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_video_clean_layout, LAYOUT_LBESECFRAGMENTVIDEOCLEANLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_virus_clean_layout, LAYOUT_LBESECFRAGMENTVIRUSCLEANLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_virus_result_layout, LAYOUT_LBESECFRAGMENTVIRUSRESULTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_fragment_wx_clean_layout, LAYOUT_LBESECFRAGMENTWXCLEANLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_func_item_layout, LAYOUT_LBESECFUNCITEMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_item_anti_virus_result, LAYOUT_LBESECITEMANTIVIRUSRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_item_clean_expand_item_view, LAYOUT_LBESECITEMCLEANEXPANDITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_item_complete_layout, LAYOUT_LBESECITEMCOMPLETELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_item_deep_clean, LAYOUT_LBESECITEMDEEPCLEAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_item_dupliate_file_layout, LAYOUT_LBESECITEMDUPLIATEFILELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_item_duplicate_content, LAYOUT_LBESECITEMDUPLICATECONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_item_duplicate_top_layout, LAYOUT_LBESECITEMDUPLICATETOPLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_item_first_app, LAYOUT_LBESECITEMFIRSTAPP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_item_floating_news_expansion_multi_pic_layout, LAYOUT_LBESECITEMFLOATINGNEWSEXPANSIONMULTIPICLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_item_floating_news_expansion_normal_layout, LAYOUT_LBESECITEMFLOATINGNEWSEXPANSIONNORMALLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_item_fm_clean_layout, LAYOUT_LBESECITEMFMCLEANLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_item_fm_file_preview, LAYOUT_LBESECITEMFMFILEPREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_item_fm_image_video, LAYOUT_LBESECITEMFMIMAGEVIDEO);
    // Id 100, the last entry handled by internalGetViewDataBinding1.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_item_fm_other_file, LAYOUT_LBESECITEMFMOTHERFILE);
    // From here to the end, ids 101 to 122 are handled by internalGetViewDataBinding2.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_item_me_thor, LAYOUT_LBESECITEMMETHOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_item_memory_accelerate, LAYOUT_LBESECITEMMEMORYACCELERATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_layout_power_opting, LAYOUT_LBESECLAYOUTPOWEROPTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_layout_power_show, LAYOUT_LBESECLAYOUTPOWERSHOW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_layout_totast, LAYOUT_LBESECLAYOUTTOTAST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_main_activity_fragment_container, LAYOUT_LBESECMAINACTIVITYFRAGMENTCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_new_user_guide_layout, LAYOUT_LBESECNEWUSERGUIDELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_optimze_item_layout, LAYOUT_LBESECOPTIMZEITEMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_outside_dialog_layout, LAYOUT_LBESECOUTSIDEDIALOGLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_outside_install_app_layout, LAYOUT_LBESECOUTSIDEINSTALLAPPLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_phone_manager_item, LAYOUT_LBESECPHONEMANAGERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_phone_manager_item_layout, LAYOUT_LBESECPHONEMANAGERITEMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_thor_file_item_layout, LAYOUT_LBESECTHORFILEITEMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_title_white_layout, LAYOUT_LBESECTITLEWHITELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_unlock_red_packey_layout, LAYOUT_LBESECUNLOCKREDPACKEYLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_video_clean_item_layout, LAYOUT_LBESECVIDEOCLEANITEMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_view_floating_news_collapse_layout, LAYOUT_LBESECVIEWFLOATINGNEWSCOLLAPSELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_view_floating_news_expansion_layout, LAYOUT_LBESECVIEWFLOATINGNEWSEXPANSIONLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_view_floating_weather_expansion_layout, LAYOUT_LBESECVIEWFLOATINGWEATHEREXPANSIONLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_view_floating_weather_pack_up_layout, LAYOUT_LBESECVIEWFLOATINGWEATHERPACKUPLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_wx_clean_item_layout, LAYOUT_LBESECWXCLEANITEMLAYOUT);
    // Last put: the table now holds 122 entries. That matches its initial capacity and the number
    // of keys in LayoutIdLookup.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvitor.server.ctsquick.R.layout.lbesec_yk_dialog_permissions, LAYOUT_LBESECYKDIALOGPERMISSIONS);
  }

  /**
   * Builds the binding for internal ids 1 to 50. Each case accepts the view only when its tag
   * equals that layout's "layout/<name>_0" string. Any other tag, including a non-String object,
   * makes equals false, and the case throws IllegalArgumentException naming the layout and the
   * received tag. So a view inflated from another layout is rejected, not bound with the wrong
   * class. Null comes back only for an id outside 1 to 50, which getDataBinder never passes.
   */
  private ViewDataBinding internalGetViewDataBinding0(DataBindingComponent component, View view,
      int internalId, Object tag) {
    // internalId is the value read from INTERNAL_LAYOUT_ID_LOOKUP, not an R.layout id, so the case
    // labels are the LAYOUT_ constants and not resource ids.
    switch(internalId) {
      // Id 1. The string literal is the receiver of equals, so a null tag would just fail the
      // comparison rather than throw NullPointerException; getDataBinder has already rejected null
      // tags anyway.
      case  LAYOUT_DIALOGACCOUNTLOGOUT: {
        if ("layout/dialog_account_logout_0".equals(tag)) {
          // Both arguments go straight to the binding's constructor; this method does not check
          // component at all.
          return new DialogAccountLogoutBindingImpl(component, view);
        }
        // Reached only when the tag is non-null and not equal to the expected string. String
        // concatenation turns any tag object into text through String.valueOf, so the message
        // shows whatever the tag's toString returns.
        throw new IllegalArgumentException("The tag for dialog_account_logout is invalid. Received: " + tag);
      }
      // Id 2. A tag such as "layout/dialog_unauth_1" differs only in its suffix but still throws,
      // because the comparison is exact and case-sensitive.
      case  LAYOUT_DIALOGUNAUTH: {
        if ("layout/dialog_unauth_0".equals(tag)) {
          return new DialogUnauthBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_unauth is invalid. Received: " + tag);
      }
      // Id 3. This layout and the two before it have no lbesec_ prefix, but they are checked and
      // built in exactly the same way.
      case  LAYOUT_EXPANDCARDVIEW: {
        if ("layout/expand_cardview_0".equals(tag)) {
          return new ExpandCardviewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for expand_cardview is invalid. Received: " + tag);
      }
      // Id 4. The cases follow the ascending constants, and Java rejects duplicate case labels at
      // compile time, so each id from 1 to 50 can have at most one case here.
      case  LAYOUT_LBESECACTIVITYACCELERATELAYOUT: {
        if ("layout/lbesec_activity_accelerate_layout_0".equals(tag)) {
          return new LbesecActivityAccelerateLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_accelerate_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECACTIVITYADSETUP: {
        if ("layout/lbesec_activity_ad_setup_0".equals(tag)) {
          return new LbesecActivityAdSetupBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_ad_setup is invalid. Received: " + tag);
      }
      // Id 6. Every case ends in either return or throw, so no case can fall through to the next
      // one, even though there are no break statements.
      case  LAYOUT_LBESECACTIVITYANTIVIRUS: {
        if ("layout/lbesec_activity_anti_virus_0".equals(tag)) {
          return new LbesecActivityAntiVirusBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_anti_virus is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECACTIVITYAPPEXITAD: {
        if ("layout/lbesec_activity_app_exit_ad_0".equals(tag)) {
          return new LbesecActivityAppExitAdBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_app_exit_ad is invalid. Received: " + tag);
      }
      // Id 8. The constructor runs only after the tag matches, so no binding object is created for
      // a view that is then rejected.
      case  LAYOUT_LBESECACTIVITYASHREMOVAL: {
        if ("layout/lbesec_activity_ash_removal_0".equals(tag)) {
          return new LbesecActivityAshRemovalBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_ash_removal is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECACTIVITYAWARDLAYOUT: {
        if ("layout/lbesec_activity_award_layout_0".equals(tag)) {
          return new LbesecActivityAwardLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_award_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECACTIVITYBATTERYCHECK: {
        if ("layout/lbesec_activity_battery_check_0".equals(tag)) {
          return new LbesecActivityBatteryCheckBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_battery_check is invalid. Received: " + tag);
      }
      // Id 11. lbesec_activity_charging and lbesec_fragment_charging are different layouts with
      // different tags and constants, and they are served by different methods.
      case  LAYOUT_LBESECACTIVITYCHARGING: {
        if ("layout/lbesec_activity_charging_0".equals(tag)) {
          return new LbesecActivityChargingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_charging is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECACTIVITYCLEANFINISHAD: {
        if ("layout/lbesec_activity_clean_finish_ad_0".equals(tag)) {
          return new LbesecActivityCleanFinishAdBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_clean_finish_ad is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECACTIVITYCOMPLETE: {
        if ("layout/lbesec_activity_complete_0".equals(tag)) {
          return new LbesecActivityCompleteBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_complete is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECACTIVITYCOOLDOWN: {
        if ("layout/lbesec_activity_cool_down_0".equals(tag)) {
          return new LbesecActivityCoolDownBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_cool_down is invalid. Received: " + tag);
      }
      // Id 15. Its tag is a prefix-sharing neighbour of id 16's; equals compares the whole string,
      // so neither tag can be taken for the other.
      case  LAYOUT_LBESECACTIVITYDUPLICATEFILE: {
        if ("layout/lbesec_activity_duplicate_file_0".equals(tag)) {
          return new LbesecActivityDuplicateFileBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_duplicate_file is invalid. Received: " + tag);
      }
      // Id 16. The longer name has its own exact tag; a view tagged with id 15's string would fail
      // here and throw.
      case  LAYOUT_LBESECACTIVITYDUPLICATEPREVIEWFILE: {
        if ("layout/lbesec_activity_duplicate_preview_file_0".equals(tag)) {
          return new LbesecActivityDuplicatePreviewFileBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_duplicate_preview_file is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECACTIVITYFEEDBACK: {
        if ("layout/lbesec_activity_feedback_0".equals(tag)) {
          return new LbesecActivityFeedbackBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_feedback is invalid. Received: " + tag);
      }
      // Id 18. Compare id 99 in internalGetViewDataBinding1, whose name has _item_ where this one
      // has _activity_; each case accepts only its own tag.
      case  LAYOUT_LBESECACTIVITYFMIMAGEVIDEO: {
        if ("layout/lbesec_activity_fm_image_video_0".equals(tag)) {
          return new LbesecActivityFmImageVideoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_fm_image_video is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECACTIVITYFMPREVIEW: {
        if ("layout/lbesec_activity_fm_preview_0".equals(tag)) {
          return new LbesecActivityFmPreviewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_fm_preview is invalid. Received: " + tag);
      }
      // Id 20. lbesec_activity_fragment_container is a different layout from
      // lbesec_main_activity_fragment_container (id 106), which group 2 handles.
      case  LAYOUT_LBESECACTIVITYFRAGMENTCONTAINER: {
        if ("layout/lbesec_activity_fragment_container_0".equals(tag)) {
          return new LbesecActivityFragmentContainerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_fragment_container is invalid. Received: " + tag);
      }
      // Id 21. The tag still carries the garbage_clean layout name, while the class built is
      // LbesecActivityObvaLioBindingImpl. Renaming either the layout or the class must keep this
      // pairing, and the matching LayoutIdLookup key, in step.
      case  LAYOUT_LBESECACTIVITYGARBAGECLEAN: {
        if ("layout/lbesec_activity_garbage_clean_0".equals(tag)) {
          return new LbesecActivityObvaLioBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_garbage_clean is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECACTIVITYLOCKINIT: {
        if ("layout/lbesec_activity_lock_init_0".equals(tag)) {
          return new LbesecActivityLockInitBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_lock_init is invalid. Received: " + tag);
      }
      // Id 23. Like every case, it needs the "layout/" prefix and the "_0" suffix around the
      // layout name; a bare layout name as the tag throws.
      case  LAYOUT_LBESECACTIVITYMAIN: {
        if ("layout/lbesec_activity_main_0".equals(tag)) {
          return new LbesecActivityMainBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_main is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECACTIVITYMEMORYACCELERATE: {
        if ("layout/lbesec_activity_memory_accelerate_0".equals(tag)) {
          return new LbesecActivityMemoryAccelerateBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_memory_accelerate is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECACTIVITYNEWSLAYOUT: {
        if ("layout/lbesec_activity_news_layout_0".equals(tag)) {
          return new LbesecActivityNewsLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_news_layout is invalid. Received: " + tag);
      }
      // Id 26. The next case's tag only adds "ing"; exact matching keeps the two layouts apart.
      case  LAYOUT_LBESECACTIVITYNOTIFICATIONCLEAN: {
        if ("layout/lbesec_activity_notification_clean_0".equals(tag)) {
          return new LbesecActivityNotificationCleanBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_notification_clean is invalid. Received: " + tag);
      }
      // Id 27. Its tag includes "cleaning", so a view tagged for id 26 does not satisfy it.
      case  LAYOUT_LBESECACTIVITYNOTIFICATIONCLEANING: {
        if ("layout/lbesec_activity_notification_cleaning_0".equals(tag)) {
          return new LbesecActivityNotificationCleaningBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_notification_cleaning is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECACTIVITYPERMISSIONSSETTING: {
        if ("layout/lbesec_activity_permissions_setting_0".equals(tag)) {
          return new LbesecActivityPermissionsSettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_permissions_setting is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECACTIVITYPHONELIGHTENLAYOUT: {
        if ("layout/lbesec_activity_phone_lighten_layout_0".equals(tag)) {
          return new LbesecActivityPhoneLightenLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_phone_lighten_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECACTIVITYPHONEMANAGER: {
        if ("layout/lbesec_activity_phone_manager_0".equals(tag)) {
          return new LbesecActivityPhoneManagerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_phone_manager is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECACTIVITYPRIVACYPOLICY: {
        if ("layout/lbesec_activity_privacy_policy_0".equals(tag)) {
          return new LbesecActivityPrivacyPolicyBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_privacy_policy is invalid. Received: " + tag);
      }
      // Id 32. The tag for id 33 extends this one with _new; only a full-string match selects this
      // case.
      case  LAYOUT_LBESECACTIVITYSCREENLOCKER: {
        if ("layout/lbesec_activity_screen_locker_0".equals(tag)) {
          return new LbesecActivityScreenLockerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_screen_locker is invalid. Received: " + tag);
      }
      // Id 33. It is a separate layout from id 32, with its own binding class and tag string.
      case  LAYOUT_LBESECACTIVITYSCREENLOCKERNEW: {
        if ("layout/lbesec_activity_screen_locker_new_0".equals(tag)) {
          return new LbesecActivityScreenLockerNewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_screen_locker_new is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECACTIVITYSETTINGS: {
        if ("layout/lbesec_activity_settings_0".equals(tag)) {
          return new LbesecActivitySettingsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_settings is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECACTIVITYSPLASH: {
        if ("layout/lbesec_activity_splash_0".equals(tag)) {
          return new LbesecActivitySplashBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_splash is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECACTIVITYUNIADSTEST: {
        if ("layout/lbesec_activity_uni_ads_test_0".equals(tag)) {
          return new LbesecActivityUniAdsTestBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_uni_ads_test is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECACTIVITYVIDEO: {
        if ("layout/lbesec_activity_video_0".equals(tag)) {
          return new LbesecActivityVideoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_video is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECACTIVITYWIFIACCELERATE: {
        if ("layout/lbesec_activity_wifi_accelerate_0".equals(tag)) {
          return new LbesecActivityWifiAccelerateBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_wifi_accelerate is invalid. Received: " + tag);
      }
      // Id 39. The layout name is spelled optimizate in the tag, in the LayoutIdLookup key and in
      // the R.layout field alike; all three must keep the same spelling for the lookups to agree.
      case  LAYOUT_LBESECACTIVITYWIFICHANNELOPTIMIZATE: {
        if ("layout/lbesec_activity_wifi_channel_optimizate_0".equals(tag)) {
          return new LbesecActivityWifiChannelOptimizateBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_activity_wifi_channel_optimizate is invalid. Received: " + tag);
      }
      // Id 40. From here the cases switch from activity-level names to containers, items and
      // dialogs, but the dispatch rule stays the same.
      case  LAYOUT_LBESECADCONTAINER: {
        if ("layout/lbesec_ad_container_0".equals(tag)) {
          return new LbesecAdContainerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_ad_container is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECBANNERADITEM: {
        if ("layout/lbesec_banner_ad_item_0".equals(tag)) {
          return new LbesecBannerAdItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_banner_ad_item is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECCLEANEXPANDITEMLAYOUT: {
        if ("layout/lbesec_clean_expand_item_layout_0".equals(tag)) {
          return new LbesecCleanExpandItemLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_clean_expand_item_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECCLEANITEMLAYOUT: {
        if ("layout/lbesec_clean_item_layout_0".equals(tag)) {
          return new LbesecCleanItemLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_clean_item_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECCOMPLETEIMGLAYOUT: {
        if ("layout/lbesec_complete_img_layout_0".equals(tag)) {
          return new LbesecCompleteImgLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_complete_img_layout is invalid. Received: " + tag);
      }
      // Id 45 is the first of the lbesec_dialog_ layouts; those with ids above 50 continue in
      // internalGetViewDataBinding1.
      case  LAYOUT_LBESECDIALOGCHARGINGLOCKCLOSE: {
        if ("layout/lbesec_dialog_charging_lock_close_0".equals(tag)) {
          return new LbesecDialogChargingLockCloseBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_dialog_charging_lock_close is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECDIALOGCONFIRMSTOP: {
        if ("layout/lbesec_dialog_confirm_stop_0".equals(tag)) {
          return new LbesecDialogConfirmStopBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_dialog_confirm_stop is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECDIALOGDELETECONFIRMLAYOUT: {
        if ("layout/lbesec_dialog_delete_confirm_layout_0".equals(tag)) {
          return new LbesecDialogDeleteConfirmLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_dialog_delete_confirm_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECDIALOGEXITCLEAN: {
        if ("layout/lbesec_dialog_exit_clean_0".equals(tag)) {
          return new LbesecDialogExitCleanBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_dialog_exit_clean is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECDIALOGEXITVIRUS: {
        if ("layout/lbesec_dialog_exit_virus_0".equals(tag)) {
          return new LbesecDialogExitVirusBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_dialog_exit_virus is invalid. Received: " + tag);
      }
      // Id 50, the last case in this method. The next id, 51, is handled in
      // internalGetViewDataBinding1 because (51 - 1) / 50 = 1.
      case  LAYOUT_LBESECDIALOGIMPROVESAFE: {
        if ("layout/lbesec_dialog_improve_safe_0".equals(tag)) {
          return new LbesecDialogImproveSafeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_dialog_improve_safe is invalid. Received: " + tag);
      }
    }
    // Reached only when internalId is outside 1 to 50. getDataBinder picks this method only when
    // (id - 1) / 50 is 0, so from that caller this line is never reached.
    return null;
  }

  /**
   * Performs the same tag check as internalGetViewDataBinding0, for ids 51 to 100. A new layout
   * must go into the method that matches (id - 1) / 50, not simply into whichever method was
   * edited last.
   */
  private ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component, View view,
      int internalId, Object tag) {
    // The case labels here run from 51 to 100. A label outside that range would still compile but
    // never be reached, since getDataBinder only sends ids with (id - 1) / 50 == 1.
    switch(internalId) {
      // Id 51, the first case of this method: (51 - 1) / 50 = 1. It continues the dialog layouts
      // begun at id 45 in the first method.
      case  LAYOUT_LBESECDIALOGIMPROVESPEED: {
        if ("layout/lbesec_dialog_improve_speed_0".equals(tag)) {
          return new LbesecDialogImproveSpeedBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_dialog_improve_speed is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECDIALOGOPENPERM: {
        if ("layout/lbesec_dialog_open_perm_0".equals(tag)) {
          return new LbesecDialogOpenPermBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_dialog_open_perm is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECDIALOGOUTSIDEPOWER: {
        if ("layout/lbesec_dialog_outside_power_0".equals(tag)) {
          return new LbesecDialogOutsidePowerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_dialog_outside_power is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECDIALOGOUTSIDEWEATHER: {
        if ("layout/lbesec_dialog_outside_weather_0".equals(tag)) {
          return new LbesecDialogOutsideWeatherBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_dialog_outside_weather is invalid. Received: " + tag);
      }
      // Id 55. As in every case, the thrown exception leaves the method at once; no other group is
      // tried as a fallback.
      case  LAYOUT_LBESECDIALOGPERMREPAIR: {
        if ("layout/lbesec_dialog_perm_repair_0".equals(tag)) {
          return new LbesecDialogPermRepairBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_dialog_perm_repair is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECDIALOGPOLICYGUIDEAGREE: {
        if ("layout/lbesec_dialog_policy_guide_agree_0".equals(tag)) {
          return new LbesecDialogPolicyGuideAgreeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_dialog_policy_guide_agree is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECDIALOGPROGRESS: {
        if ("layout/lbesec_dialog_progress_0".equals(tag)) {
          return new LbesecDialogProgressBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_dialog_progress is invalid. Received: " + tag);
      }
      // Id 58. Its tag differs from id 59's in the word after lbesec_dialog_, and each is matched
      // only in full.
      case  LAYOUT_LBESECDIALOGSTORAGEPERMISSION: {
        if ("layout/lbesec_dialog_storage_permission_0".equals(tag)) {
          return new LbesecDialogStoragePermissionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_dialog_storage_permission is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECDIALOGUSEPERMISSION: {
        if ("layout/lbesec_dialog_use_permission_0".equals(tag)) {
          return new LbesecDialogUsePermissionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_dialog_use_permission is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECDIALOGWIFISTATE: {
        if ("layout/lbesec_dialog_wifi_state_0".equals(tag)) {
          return new LbesecDialogWifiStateBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_dialog_wifi_state is invalid. Received: " + tag);
      }
      // Id 61. The binding class name is built from the layout name in CamelCase, but only the tag
      // string, not the class name, is checked at run time.
      case  LAYOUT_LBESECFILEVIDEOITEM: {
        if ("layout/lbesec_file_video_item_0".equals(tag)) {
          return new LbesecFileVideoItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_file_video_item is invalid. Received: " + tag);
      }
      // Id 62. Its tag is lbesec_fm_news, which must not be confused with
      // lbesec_activity_news_layout (id 25) in the first method.
      case  LAYOUT_LBESECFMNEWS: {
        if ("layout/lbesec_fm_news_0".equals(tag)) {
          return new LbesecFmNewsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fm_news is invalid. Received: " + tag);
      }
      // Id 63. It is distinct from lbesec_fragment_newanti_virus_layout (id 74) further down; the
      // two tags share most of their characters but never match each other.
      case  LAYOUT_LBESECFRAGMENTANTIVIRUSLAYOUT: {
        if ("layout/lbesec_fragment_anti_virus_layout_0".equals(tag)) {
          return new LbesecFragmentAntiVirusLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_anti_virus_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECFRAGMENTCHARGING: {
        if ("layout/lbesec_fragment_charging_0".equals(tag)) {
          return new LbesecFragmentChargingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_charging is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECFRAGMENTCLEANDISPLAY: {
        if ("layout/lbesec_fragment_clean_display_0".equals(tag)) {
          return new LbesecFragmentCleanDisplayBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_clean_display is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECFRAGMENTCOMPLETELAYOUT: {
        if ("layout/lbesec_fragment_complete_layout_0".equals(tag)) {
          return new LbesecFragmentCompleteLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_complete_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECFRAGMENTDISCOVER: {
        if ("layout/lbesec_fragment_discover_0".equals(tag)) {
          return new LbesecFragmentDiscoverBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_discover is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECFRAGMENTFILEMANAGER: {
        if ("layout/lbesec_fragment_file_manager_0".equals(tag)) {
          return new LbesecFragmentFileManagerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_file_manager is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECFRAGMENTGCLAYOUT: {
        if ("layout/lbesec_fragment_gc_layout_0".equals(tag)) {
          return new LbesecFragmentGcLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_gc_layout is invalid. Received: " + tag);
      }
      // Id 70. A view whose tag belongs to another id in this same method still throws here,
      // because each case checks only its own string.
      case  LAYOUT_LBESECFRAGMENTHOME: {
        if ("layout/lbesec_fragment_home_0".equals(tag)) {
          return new LbesecFragmentHomeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_home is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECFRAGMENTLOCKERFIRST: {
        if ("layout/lbesec_fragment_locker_first_0".equals(tag)) {
          return new LbesecFragmentLockerFirstBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_locker_first is invalid. Received: " + tag);
      }
      // Id 72. The tag for id 73 adds _up; this case accepts only the shorter, exact string.
      case  LAYOUT_LBESECFRAGMENTNEWCLEAN: {
        if ("layout/lbesec_fragment_new_clean_0".equals(tag)) {
          return new LbesecFragmentNewCleanBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_new_clean is invalid. Received: " + tag);
      }
      // Id 73. It is separate from id 72, with its own class LbesecFragmentNewCleanUpBindingImpl.
      case  LAYOUT_LBESECFRAGMENTNEWCLEANUP: {
        if ("layout/lbesec_fragment_new_clean_up_0".equals(tag)) {
          return new LbesecFragmentNewCleanUpBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_new_clean_up is invalid. Received: " + tag);
      }
      // Id 74. The name joins new and anti without an underscore, and the class name
      // LbesecFragmentNewantiVirusLayoutBindingImpl does the same; the tag must match that exact
      // spelling.
      case  LAYOUT_LBESECFRAGMENTNEWANTIVIRUSLAYOUT: {
        if ("layout/lbesec_fragment_newanti_virus_layout_0".equals(tag)) {
          return new LbesecFragmentNewantiVirusLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_newanti_virus_layout is invalid. Received: " + tag);
      }
      // Id 75, the worked example in getDataBinder: (75 - 1) / 50 = 1 lands here, and a matching
      // tag builds LbesecFragmentNotificationCollectBindingImpl.
      case  LAYOUT_LBESECFRAGMENTNOTIFICATIONCOLLECT: {
        if ("layout/lbesec_fragment_notification_collect_0".equals(tag)) {
          return new LbesecFragmentNotificationCollectBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_notification_collect is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECFRAGMENTNOTIFICATIONGUIDE: {
        if ("layout/lbesec_fragment_notification_guide_0".equals(tag)) {
          return new LbesecFragmentNotificationGuideBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_notification_guide is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECFRAGMENTOPTIMIZE: {
        if ("layout/lbesec_fragment_optimize_0".equals(tag)) {
          return new LbesecFragmentOptimizeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_optimize is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECFRAGMENTSCREENLOCKERSECOND: {
        if ("layout/lbesec_fragment_screen_locker_second_0".equals(tag)) {
          return new LbesecFragmentScreenLockerSecondBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_screen_locker_second is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECFRAGMENTSPEEDLAYOUT: {
        if ("layout/lbesec_fragment_speed_layout_0".equals(tag)) {
          return new LbesecFragmentSpeedLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_speed_layout is invalid. Received: " + tag);
      }
      // Id 80. Id 81 has the same name with _me_ added; exact matching keeps them apart.
      case  LAYOUT_LBESECFRAGMENTTHORLAYOUT: {
        if ("layout/lbesec_fragment_thor_layout_0".equals(tag)) {
          return new LbesecFragmentThorLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_thor_layout is invalid. Received: " + tag);
      }
      // Id 81. Its tag contains thor_me, so a view tagged for id 80 fails here.
      case  LAYOUT_LBESECFRAGMENTTHORMELAYOUT: {
        if ("layout/lbesec_fragment_thor_me_layout_0".equals(tag)) {
          return new LbesecFragmentThorMeLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_thor_me_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECFRAGMENTVIDEOCLEANLAYOUT: {
        if ("layout/lbesec_fragment_video_clean_layout_0".equals(tag)) {
          return new LbesecFragmentVideoCleanLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_video_clean_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECFRAGMENTVIRUSCLEANLAYOUT: {
        if ("layout/lbesec_fragment_virus_clean_layout_0".equals(tag)) {
          return new LbesecFragmentVirusCleanLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_virus_clean_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECFRAGMENTVIRUSRESULTLAYOUT: {
        if ("layout/lbesec_fragment_virus_result_layout_0".equals(tag)) {
          return new LbesecFragmentVirusResultLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_virus_result_layout is invalid. Received: " + tag);
      }
      // Id 85. Its name shares wx_clean with id 121 in group 2, but one is a fragment layout and
      // the other an item layout, with different tags.
      case  LAYOUT_LBESECFRAGMENTWXCLEANLAYOUT: {
        if ("layout/lbesec_fragment_wx_clean_layout_0".equals(tag)) {
          return new LbesecFragmentWxCleanLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_fragment_wx_clean_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECFUNCITEMLAYOUT: {
        if ("layout/lbesec_func_item_layout_0".equals(tag)) {
          return new LbesecFuncItemLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_func_item_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECITEMANTIVIRUSRESULT: {
        if ("layout/lbesec_item_anti_virus_result_0".equals(tag)) {
          return new LbesecItemAntiVirusResultBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_item_anti_virus_result is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECITEMCLEANEXPANDITEMVIEW: {
        if ("layout/lbesec_item_clean_expand_item_view_0".equals(tag)) {
          return new LbesecItemCleanExpandItemViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_item_clean_expand_item_view is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECITEMCOMPLETELAYOUT: {
        if ("layout/lbesec_item_complete_layout_0".equals(tag)) {
          return new LbesecItemCompleteLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_item_complete_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECITEMDEEPCLEAN: {
        if ("layout/lbesec_item_deep_clean_0".equals(tag)) {
          return new LbesecItemDeepCleanBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_item_deep_clean is invalid. Received: " + tag);
      }
      // Id 91. The tag and the layout resource are both spelled dupliate, and the comparison is
      // exact. Any change to that spelling must be made at the same time in the resource, in this
      // string and in the LayoutIdLookup key.
      case  LAYOUT_LBESECITEMDUPLIATEFILELAYOUT: {
        if ("layout/lbesec_item_dupliate_file_layout_0".equals(tag)) {
          return new LbesecItemDupliateFileLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_item_dupliate_file_layout is invalid. Received: " + tag);
      }
      // Id 92. Ids 92 and 93 both use the correctly spelled duplicate, unlike id 91; each tag
      // matches only its own layout.
      case  LAYOUT_LBESECITEMDUPLICATECONTENT: {
        if ("layout/lbesec_item_duplicate_content_0".equals(tag)) {
          return new LbesecItemDuplicateContentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_item_duplicate_content is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECITEMDUPLICATETOPLAYOUT: {
        if ("layout/lbesec_item_duplicate_top_layout_0".equals(tag)) {
          return new LbesecItemDuplicateTopLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_item_duplicate_top_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECITEMFIRSTAPP: {
        if ("layout/lbesec_item_first_app_0".equals(tag)) {
          return new LbesecItemFirstAppBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_item_first_app is invalid. Received: " + tag);
      }
      // Id 95. It and id 96 differ only in multi_pic versus normal inside the name; each needs its
      // own exact tag.
      case  LAYOUT_LBESECITEMFLOATINGNEWSEXPANSIONMULTIPICLAYOUT: {
        if ("layout/lbesec_item_floating_news_expansion_multi_pic_layout_0".equals(tag)) {
          return new LbesecItemFloatingNewsExpansionMultiPicLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_item_floating_news_expansion_multi_pic_layout is invalid. Received: " + tag);
      }
      // Id 96. It is a separate binding class from id 95, even though both come from the
      // floating_news_expansion family of names.
      case  LAYOUT_LBESECITEMFLOATINGNEWSEXPANSIONNORMALLAYOUT: {
        if ("layout/lbesec_item_floating_news_expansion_normal_layout_0".equals(tag)) {
          return new LbesecItemFloatingNewsExpansionNormalLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_item_floating_news_expansion_normal_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECITEMFMCLEANLAYOUT: {
        if ("layout/lbesec_item_fm_clean_layout_0".equals(tag)) {
          return new LbesecItemFmCleanLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_item_fm_clean_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECITEMFMFILEPREVIEW: {
        if ("layout/lbesec_item_fm_file_preview_0".equals(tag)) {
          return new LbesecItemFmFilePreviewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_item_fm_file_preview is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECITEMFMIMAGEVIDEO: {
        if ("layout/lbesec_item_fm_image_video_0".equals(tag)) {
          return new LbesecItemFmImageVideoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_item_fm_image_video is invalid. Received: " + tag);
      }
      // Id 100, the last case of this method. Id 101 moves to internalGetViewDataBinding2.
      case  LAYOUT_LBESECITEMFMOTHERFILE: {
        if ("layout/lbesec_item_fm_other_file_0".equals(tag)) {
          return new LbesecItemFmOtherFileBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_item_fm_other_file is invalid. Received: " + tag);
      }
    }
    // Reached only for an id outside 51 to 100, which getDataBinder never sends to this method.
    return null;
  }

  /**
   * Handles ids 101 to 122, the 22 layouts left after two full groups of 50, with the same tag
   * check as the other two methods. This method is not full: ids up to 150 would still be
   * dispatched here, so their cases would belong in this switch.
   */
  private ViewDataBinding internalGetViewDataBinding2(DataBindingComponent component, View view,
      int internalId, Object tag) {
    // The labels run from 101 to 122. Only these ids reach this method, because getDataBinder
    // picks it when (id - 1) / 50 == 2.
    switch(internalId) {
      // Id 101, the first case of this method: (101 - 1) / 50 = 2.
      case  LAYOUT_LBESECITEMMETHOR: {
        if ("layout/lbesec_item_me_thor_0".equals(tag)) {
          return new LbesecItemMeThorBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_item_me_thor is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECITEMMEMORYACCELERATE: {
        if ("layout/lbesec_item_memory_accelerate_0".equals(tag)) {
          return new LbesecItemMemoryAccelerateBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_item_memory_accelerate is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECLAYOUTPOWEROPTING: {
        if ("layout/lbesec_layout_power_opting_0".equals(tag)) {
          return new LbesecLayoutPowerOptingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_layout_power_opting is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECLAYOUTPOWERSHOW: {
        if ("layout/lbesec_layout_power_show_0".equals(tag)) {
          return new LbesecLayoutPowerShowBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_layout_power_show is invalid. Received: " + tag);
      }
      // Id 105. The layout resource and the tag are both spelled totast; the string here must
      // match the resource name exactly as written.
      case  LAYOUT_LBESECLAYOUTTOTAST: {
        if ("layout/lbesec_layout_totast_0".equals(tag)) {
          return new LbesecLayoutTotastBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_layout_totast is invalid. Received: " + tag);
      }
      // Id 106. It is not the same layout as lbesec_activity_fragment_container (id 20) in the
      // first method.
      case  LAYOUT_LBESECMAINACTIVITYFRAGMENTCONTAINER: {
        if ("layout/lbesec_main_activity_fragment_container_0".equals(tag)) {
          return new LbesecMainActivityFragmentContainerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_main_activity_fragment_container is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECNEWUSERGUIDELAYOUT: {
        if ("layout/lbesec_new_user_guide_layout_0".equals(tag)) {
          return new LbesecNewUserGuideLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_new_user_guide_layout is invalid. Received: " + tag);
      }
      // Id 108. The spelling optimze is shared by the resource, this tag and the class name
      // LbesecOptimzeItemLayoutBindingImpl, and all three have to agree.
      case  LAYOUT_LBESECOPTIMZEITEMLAYOUT: {
        if ("layout/lbesec_optimze_item_layout_0".equals(tag)) {
          return new LbesecOptimzeItemLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_optimze_item_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECOUTSIDEDIALOGLAYOUT: {
        if ("layout/lbesec_outside_dialog_layout_0".equals(tag)) {
          return new LbesecOutsideDialogLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_outside_dialog_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECOUTSIDEINSTALLAPPLAYOUT: {
        if ("layout/lbesec_outside_install_app_layout_0".equals(tag)) {
          return new LbesecOutsideInstallAppLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_outside_install_app_layout is invalid. Received: " + tag);
      }
      // Id 111. Id 112's tag adds _layout; this case matches only the shorter string.
      case  LAYOUT_LBESECPHONEMANAGERITEM: {
        if ("layout/lbesec_phone_manager_item_0".equals(tag)) {
          return new LbesecPhoneManagerItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_phone_manager_item is invalid. Received: " + tag);
      }
      // Id 112. It is separate from id 111 and has its own binding class.
      case  LAYOUT_LBESECPHONEMANAGERITEMLAYOUT: {
        if ("layout/lbesec_phone_manager_item_layout_0".equals(tag)) {
          return new LbesecPhoneManagerItemLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_phone_manager_item_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECTHORFILEITEMLAYOUT: {
        if ("layout/lbesec_thor_file_item_layout_0".equals(tag)) {
          return new LbesecThorFileItemLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_thor_file_item_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECTITLEWHITELAYOUT: {
        if ("layout/lbesec_title_white_layout_0".equals(tag)) {
          return new LbesecTitleWhiteLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_title_white_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECUNLOCKREDPACKEYLAYOUT: {
        if ("layout/lbesec_unlock_red_packey_layout_0".equals(tag)) {
          return new LbesecUnlockRedPackeyLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_unlock_red_packey_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECVIDEOCLEANITEMLAYOUT: {
        if ("layout/lbesec_video_clean_item_layout_0".equals(tag)) {
          return new LbesecVideoCleanItemLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_video_clean_item_layout is invalid. Received: " + tag);
      }
      // Id 117. Ids 117 to 120 are four separate floating layouts, each with its own tag and
      // binding class.
      case  LAYOUT_LBESECVIEWFLOATINGNEWSCOLLAPSELAYOUT: {
        if ("layout/lbesec_view_floating_news_collapse_layout_0".equals(tag)) {
          return new LbesecViewFloatingNewsCollapseLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_view_floating_news_collapse_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECVIEWFLOATINGNEWSEXPANSIONLAYOUT: {
        if ("layout/lbesec_view_floating_news_expansion_layout_0".equals(tag)) {
          return new LbesecViewFloatingNewsExpansionLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_view_floating_news_expansion_layout is invalid. Received: " + tag);
      }
      // Id 119. Its tag has weather_expansion, while id 120 has weather_pack_up; neither matches
      // the other.
      case  LAYOUT_LBESECVIEWFLOATINGWEATHEREXPANSIONLAYOUT: {
        if ("layout/lbesec_view_floating_weather_expansion_layout_0".equals(tag)) {
          return new LbesecViewFloatingWeatherExpansionLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_view_floating_weather_expansion_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECVIEWFLOATINGWEATHERPACKUPLAYOUT: {
        if ("layout/lbesec_view_floating_weather_pack_up_layout_0".equals(tag)) {
          return new LbesecViewFloatingWeatherPackUpLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_view_floating_weather_pack_up_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LBESECWXCLEANITEMLAYOUT: {
        if ("layout/lbesec_wx_clean_item_layout_0".equals(tag)) {
          return new LbesecWxCleanItemLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_wx_clean_item_layout is invalid. Received: " + tag);
      }
      // Id 122, the highest id. Its tag carries the yk_ part of the layout name as is.
      case  LAYOUT_LBESECYKDIALOGPERMISSIONS: {
        if ("layout/lbesec_yk_dialog_permissions_0".equals(tag)) {
          return new LbesecYkDialogPermissionsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for lbesec_yk_dialog_permissions is invalid. Received: " + tag);
      }
    }
    // Reached only for an id outside 101 to 122, which getDataBinder never sends here.
    return null;
  }

  /**
   * Turns an R.layout id into a binding in three steps. It maps the id to an internal id through
   * INTERNAL_LAYOUT_ID_LOOKUP, requires the root view to carry a tag, then picks one of three
   * switch methods by (id - 1) / 50. It returns null for a layout id not listed here, and throws
   * when the view has no tag or the wrong one. For example, internal id 75 gives (75 - 1) / 50 =
   * 1, so internalGetViewDataBinding1 checks the tag
   * "layout/lbesec_fragment_notification_collect_0".
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 when layoutId is absent. That is the only value the following >
    // 0 test excludes, since every stored value lies between 1 and 122.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Layouts that are not listed skip the tag check entirely, so an untagged view from an
    // unlisted layout gets null here rather than an exception.
    if(localizedLayoutId > 0) {
      // getTag is called without a null check on view, so a null view ends in NullPointerException
      // for any listed layout.
      final Object tag = view.getTag();
      // The tag is the only link between the inflated view and its layout. Without it the
      // per-layout check cannot run, so the method fails with a RuntimeException before calling
      // any switch method.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Layouts are dispatched in groups of 50 per lookup method
      switch((localizedLayoutId - 1) / 50) {
        // Internal ids 1 to 50, since (1 - 1) / 50 through (50 - 1) / 50 all give 0.
        case 0: {
          return internalGetViewDataBinding0(component, view, localizedLayoutId, tag);
        }
        // Internal ids 51 to 100: (51 - 1) / 50 = 1 and (100 - 1) / 50 = 1.
        case 1: {
          return internalGetViewDataBinding1(component, view, localizedLayoutId, tag);
        }
        // Internal ids 101 to 122. No case 3 exists because the highest id, 122, gives (122 - 1) /
        // 50 = 2.
        case 2: {
          return internalGetViewDataBinding2(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Reached for a layoutId not listed here. It would also be reached by any internal id above
    // 150, because the switch above has no case for quotients of 3 or more.
    return null;
  }

  /**
   * Array form of getDataBinder. For a null or empty array it returns null at once. For a listed
   * layout it reads only the first view's tag and throws if that tag is null. In every other path,
   * including a listed layout with a valid tag, it returns null, as this method never constructs a
   * binding.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checked first so that views[0] below cannot throw NullPointerException on a null array or
    // ArrayIndexOutOfBoundsException on an empty one.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same resource-to-internal translation as the single-view form; 0 again means the layout is
    // not listed.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is examined; the tags of later views are never read. A null element at index
      // 0 throws NullPointerException here.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw ends here, whether or not the layout is listed.
    return null;
  }

  /**
   * Works in the reverse direction from the tag check: given a tag string such as
   * "layout/lbesec_fragment_home_0", it returns the R.layout id stored for it in LayoutIdLookup.
   * Both a null tag and an unknown tag give 0, so callers cannot tell the two apart from the
   * result. This is the first access to LayoutIdLookup, and it triggers that class's static block.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 at once, without touching the map.
    if (tag == null) {
      return 0;
    }
    // The key must match exactly, including case. The keys are the same strings the switch cases
    // compare view tags against, so a tag accepted there is also found here.
    Integer tmpInt = LayoutIdLookup.layoutIdsByTag.get(tag);
    // Unboxing a null Integer would throw NullPointerException, so a missing entry is turned into
    // 0 before the Integer is unboxed on return.
    return tmpInt == null ? 0 : tmpInt;
  }

  /**
   * Looks up the name recorded for a BR field id in BrIdLookup. SparseArray.get returns null for
   * an id with no entry, and that null is passed straight back; only ids 0, 1 and 2 have names.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // The first call here initializes BrIdLookup and runs its static block; any later call just
    // reads the filled array.
    String tmpStr = BrIdLookup.namesById.get(localId);
    return tmpStr;
  }

  /**
   * Returns a new list of five further mapper instances on every call, in a fixed order, with the
   * androidx base-adapters mapper first. The capacity of 5 matches the five adds below. This class
   * never queries those mappers itself; the list is only handed back to the caller.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
    // Each element is a DataBinderMapperImpl from another package, created fresh here, so two
    // calls never return the same instances.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.global.ads.outside.DataBinderMapperImpl());
    result.add(new com.torsavio.library.DataBinderMapperImpl());
    result.add(new com.jalritec.module_base.DataBinderMapperImpl());
    // The fifth and last add fills the list to the capacity it was created with.
    result.add(new com.jalritec.ui.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the BR-id-to-name table read by convertBrIdToString. As a nested static class, it is
   * initialized on its first use, which is the first convertBrIdToString call, not when
   * DataBinderMapperImpl itself loads.
   */
  public static class BrIdLookup {
    /**
     * Capacity 3 equals the three entries put below. The field is public, so code outside this
     * class can also read the table directly.
     */
    public static final SparseArray<String> namesById = new SparseArray<String>(3);

    static {
      // Ids start at 0 and run consecutively to 2. A BR id with no entry here makes
      // convertBrIdToString return null for it.
      namesById.put(0, "_all");
      namesById.put(1, "select");
      namesById.put(2, "selectAll");
    }
  }

  /**
   * Holds the tag-to-resource table used by getLayoutId, the inverse of the strings tested in the
   * switch cases. Like BrIdLookup it is a nested class, so its 122 puts run only when getLayoutId
   * first touches layoutIdsByTag; getDataBinder does not trigger them.
   */
  public static class LayoutIdLookup {
    /**
     * Keys are the full tag strings and values are R.layout ids; the initial capacity 122 equals
     * the number of keys put below.
     */
    public static final HashMap<String, Integer> layoutIdsByTag = new HashMap<String, Integer>(122);

    static {
      // Each key ends in _0 and must be identical, character for character, to the string in the
      // matching switch case. If they differ, a view accepted by getDataBinder cannot be found by
      // getLayoutId, and the other way round.
      layoutIdsByTag.put("layout/dialog_account_logout_0", com.talvitor.server.ctsquick.R.layout.dialog_account_logout);
      layoutIdsByTag.put("layout/dialog_unauth_0", com.talvitor.server.ctsquick.R.layout.dialog_unauth);
      layoutIdsByTag.put("layout/expand_cardview_0", com.talvitor.server.ctsquick.R.layout.expand_cardview);
      layoutIdsByTag.put("layout/lbesec_activity_accelerate_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_accelerate_layout);
      layoutIdsByTag.put("layout/lbesec_activity_ad_setup_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_ad_setup);
      layoutIdsByTag.put("layout/lbesec_activity_anti_virus_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_anti_virus);
      layoutIdsByTag.put("layout/lbesec_activity_app_exit_ad_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_app_exit_ad);
      layoutIdsByTag.put("layout/lbesec_activity_ash_removal_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_ash_removal);
      layoutIdsByTag.put("layout/lbesec_activity_award_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_award_layout);
      layoutIdsByTag.put("layout/lbesec_activity_battery_check_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_battery_check);
      layoutIdsByTag.put("layout/lbesec_activity_charging_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_charging);
      layoutIdsByTag.put("layout/lbesec_activity_clean_finish_ad_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_clean_finish_ad);
      layoutIdsByTag.put("layout/lbesec_activity_complete_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_complete);
      layoutIdsByTag.put("layout/lbesec_activity_cool_down_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_cool_down);
      layoutIdsByTag.put("layout/lbesec_activity_duplicate_file_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_duplicate_file);
      layoutIdsByTag.put("layout/lbesec_activity_duplicate_preview_file_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_duplicate_preview_file);
      layoutIdsByTag.put("layout/lbesec_activity_feedback_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_feedback);
      layoutIdsByTag.put("layout/lbesec_activity_fm_image_video_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_fm_image_video);
      layoutIdsByTag.put("layout/lbesec_activity_fm_preview_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_fm_preview);
      layoutIdsByTag.put("layout/lbesec_activity_fragment_container_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_fragment_container);
      // This key and its resource use the garbage_clean name, although getDataBinder builds
      // LbesecActivityObvaLioBindingImpl for the same layout. This table deals only in tags and
      // resource ids, never in binding classes.
      layoutIdsByTag.put("layout/lbesec_activity_garbage_clean_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_garbage_clean);
      layoutIdsByTag.put("layout/lbesec_activity_lock_init_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_lock_init);
      layoutIdsByTag.put("layout/lbesec_activity_main_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_main);
      layoutIdsByTag.put("layout/lbesec_activity_memory_accelerate_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_memory_accelerate);
      layoutIdsByTag.put("layout/lbesec_activity_news_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_news_layout);
      layoutIdsByTag.put("layout/lbesec_activity_notification_clean_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_notification_clean);
      layoutIdsByTag.put("layout/lbesec_activity_notification_cleaning_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_notification_cleaning);
      layoutIdsByTag.put("layout/lbesec_activity_permissions_setting_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_permissions_setting);
      layoutIdsByTag.put("layout/lbesec_activity_phone_lighten_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_phone_lighten_layout);
      layoutIdsByTag.put("layout/lbesec_activity_phone_manager_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_phone_manager);
      layoutIdsByTag.put("layout/lbesec_activity_privacy_policy_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_privacy_policy);
      layoutIdsByTag.put("layout/lbesec_activity_screen_locker_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_screen_locker);
      layoutIdsByTag.put("layout/lbesec_activity_screen_locker_new_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_screen_locker_new);
      layoutIdsByTag.put("layout/lbesec_activity_settings_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_settings);
      layoutIdsByTag.put("layout/lbesec_activity_splash_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_splash);
      layoutIdsByTag.put("layout/lbesec_activity_uni_ads_test_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_uni_ads_test);
      layoutIdsByTag.put("layout/lbesec_activity_video_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_video);
      layoutIdsByTag.put("layout/lbesec_activity_wifi_accelerate_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_wifi_accelerate);
      layoutIdsByTag.put("layout/lbesec_activity_wifi_channel_optimizate_0", com.talvitor.server.ctsquick.R.layout.lbesec_activity_wifi_channel_optimizate);
      layoutIdsByTag.put("layout/lbesec_ad_container_0", com.talvitor.server.ctsquick.R.layout.lbesec_ad_container);
      layoutIdsByTag.put("layout/lbesec_banner_ad_item_0", com.talvitor.server.ctsquick.R.layout.lbesec_banner_ad_item);
      layoutIdsByTag.put("layout/lbesec_clean_expand_item_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_clean_expand_item_layout);
      layoutIdsByTag.put("layout/lbesec_clean_item_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_clean_item_layout);
      layoutIdsByTag.put("layout/lbesec_complete_img_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_complete_img_layout);
      layoutIdsByTag.put("layout/lbesec_dialog_charging_lock_close_0", com.talvitor.server.ctsquick.R.layout.lbesec_dialog_charging_lock_close);
      layoutIdsByTag.put("layout/lbesec_dialog_confirm_stop_0", com.talvitor.server.ctsquick.R.layout.lbesec_dialog_confirm_stop);
      layoutIdsByTag.put("layout/lbesec_dialog_delete_confirm_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_dialog_delete_confirm_layout);
      layoutIdsByTag.put("layout/lbesec_dialog_exit_clean_0", com.talvitor.server.ctsquick.R.layout.lbesec_dialog_exit_clean);
      layoutIdsByTag.put("layout/lbesec_dialog_exit_virus_0", com.talvitor.server.ctsquick.R.layout.lbesec_dialog_exit_virus);
      // The first 50 keys, ending here, belong to the layouts served by
      // internalGetViewDataBinding0. The map itself has no order, so this grouping matters only
      // for keeping the lists easy to compare.
      layoutIdsByTag.put("layout/lbesec_dialog_improve_safe_0", com.talvitor.server.ctsquick.R.layout.lbesec_dialog_improve_safe);
      layoutIdsByTag.put("layout/lbesec_dialog_improve_speed_0", com.talvitor.server.ctsquick.R.layout.lbesec_dialog_improve_speed);
      layoutIdsByTag.put("layout/lbesec_dialog_open_perm_0", com.talvitor.server.ctsquick.R.layout.lbesec_dialog_open_perm);
      layoutIdsByTag.put("layout/lbesec_dialog_outside_power_0", com.talvitor.server.ctsquick.R.layout.lbesec_dialog_outside_power);
      layoutIdsByTag.put("layout/lbesec_dialog_outside_weather_0", com.talvitor.server.ctsquick.R.layout.lbesec_dialog_outside_weather);
      layoutIdsByTag.put("layout/lbesec_dialog_perm_repair_0", com.talvitor.server.ctsquick.R.layout.lbesec_dialog_perm_repair);
      layoutIdsByTag.put("layout/lbesec_dialog_policy_guide_agree_0", com.talvitor.server.ctsquick.R.layout.lbesec_dialog_policy_guide_agree);
      layoutIdsByTag.put("layout/lbesec_dialog_progress_0", com.talvitor.server.ctsquick.R.layout.lbesec_dialog_progress);
      layoutIdsByTag.put("layout/lbesec_dialog_storage_permission_0", com.talvitor.server.ctsquick.R.layout.lbesec_dialog_storage_permission);
      layoutIdsByTag.put("layout/lbesec_dialog_use_permission_0", com.talvitor.server.ctsquick.R.layout.lbesec_dialog_use_permission);
      layoutIdsByTag.put("layout/lbesec_dialog_wifi_state_0", com.talvitor.server.ctsquick.R.layout.lbesec_dialog_wifi_state);
      layoutIdsByTag.put("layout/lbesec_file_video_item_0", com.talvitor.server.ctsquick.R.layout.lbesec_file_video_item);
      layoutIdsByTag.put("layout/lbesec_fm_news_0", com.talvitor.server.ctsquick.R.layout.lbesec_fm_news);
      layoutIdsByTag.put("layout/lbesec_fragment_anti_virus_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_anti_virus_layout);
      layoutIdsByTag.put("layout/lbesec_fragment_charging_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_charging);
      layoutIdsByTag.put("layout/lbesec_fragment_clean_display_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_clean_display);
      layoutIdsByTag.put("layout/lbesec_fragment_complete_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_complete_layout);
      layoutIdsByTag.put("layout/lbesec_fragment_discover_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_discover);
      layoutIdsByTag.put("layout/lbesec_fragment_file_manager_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_file_manager);
      layoutIdsByTag.put("layout/lbesec_fragment_gc_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_gc_layout);
      layoutIdsByTag.put("layout/lbesec_fragment_home_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_home);
      layoutIdsByTag.put("layout/lbesec_fragment_locker_first_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_locker_first);
      layoutIdsByTag.put("layout/lbesec_fragment_new_clean_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_new_clean);
      layoutIdsByTag.put("layout/lbesec_fragment_new_clean_up_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_new_clean_up);
      layoutIdsByTag.put("layout/lbesec_fragment_newanti_virus_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_newanti_virus_layout);
      layoutIdsByTag.put("layout/lbesec_fragment_notification_collect_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_notification_collect);
      layoutIdsByTag.put("layout/lbesec_fragment_notification_guide_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_notification_guide);
      layoutIdsByTag.put("layout/lbesec_fragment_optimize_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_optimize);
      layoutIdsByTag.put("layout/lbesec_fragment_screen_locker_second_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_screen_locker_second);
      layoutIdsByTag.put("layout/lbesec_fragment_speed_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_speed_layout);
      layoutIdsByTag.put("layout/lbesec_fragment_thor_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_thor_layout);
      layoutIdsByTag.put("layout/lbesec_fragment_thor_me_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_thor_me_layout);
      layoutIdsByTag.put("layout/lbesec_fragment_video_clean_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_video_clean_layout);
      layoutIdsByTag.put("layout/lbesec_fragment_virus_clean_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_virus_clean_layout);
      layoutIdsByTag.put("layout/lbesec_fragment_virus_result_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_virus_result_layout);
      layoutIdsByTag.put("layout/lbesec_fragment_wx_clean_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_fragment_wx_clean_layout);
      layoutIdsByTag.put("layout/lbesec_func_item_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_func_item_layout);
      layoutIdsByTag.put("layout/lbesec_item_anti_virus_result_0", com.talvitor.server.ctsquick.R.layout.lbesec_item_anti_virus_result);
      layoutIdsByTag.put("layout/lbesec_item_clean_expand_item_view_0", com.talvitor.server.ctsquick.R.layout.lbesec_item_clean_expand_item_view);
      layoutIdsByTag.put("layout/lbesec_item_complete_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_item_complete_layout);
      layoutIdsByTag.put("layout/lbesec_item_deep_clean_0", com.talvitor.server.ctsquick.R.layout.lbesec_item_deep_clean);
      // The key keeps the dupliate spelling of the resource, so it matches the tag string tested
      // in the id 91 case.
      layoutIdsByTag.put("layout/lbesec_item_dupliate_file_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_item_dupliate_file_layout);
      layoutIdsByTag.put("layout/lbesec_item_duplicate_content_0", com.talvitor.server.ctsquick.R.layout.lbesec_item_duplicate_content);
      layoutIdsByTag.put("layout/lbesec_item_duplicate_top_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_item_duplicate_top_layout);
      layoutIdsByTag.put("layout/lbesec_item_first_app_0", com.talvitor.server.ctsquick.R.layout.lbesec_item_first_app);
      layoutIdsByTag.put("layout/lbesec_item_floating_news_expansion_multi_pic_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_item_floating_news_expansion_multi_pic_layout);
      layoutIdsByTag.put("layout/lbesec_item_floating_news_expansion_normal_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_item_floating_news_expansion_normal_layout);
      layoutIdsByTag.put("layout/lbesec_item_fm_clean_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_item_fm_clean_layout);
      layoutIdsByTag.put("layout/lbesec_item_fm_file_preview_0", com.talvitor.server.ctsquick.R.layout.lbesec_item_fm_file_preview);
      layoutIdsByTag.put("layout/lbesec_item_fm_image_video_0", com.talvitor.server.ctsquick.R.layout.lbesec_item_fm_image_video);
      layoutIdsByTag.put("layout/lbesec_item_fm_other_file_0", com.talvitor.server.ctsquick.R.layout.lbesec_item_fm_other_file);
      layoutIdsByTag.put("layout/lbesec_item_me_thor_0", com.talvitor.server.ctsquick.R.layout.lbesec_item_me_thor);
      layoutIdsByTag.put("layout/lbesec_item_memory_accelerate_0", com.talvitor.server.ctsquick.R.layout.lbesec_item_memory_accelerate);
      layoutIdsByTag.put("layout/lbesec_layout_power_opting_0", com.talvitor.server.ctsquick.R.layout.lbesec_layout_power_opting);
      layoutIdsByTag.put("layout/lbesec_layout_power_show_0", com.talvitor.server.ctsquick.R.layout.lbesec_layout_power_show);
      // The key keeps the totast spelling, the same one used by the id 105 case and the resource
      // field.
      layoutIdsByTag.put("layout/lbesec_layout_totast_0", com.talvitor.server.ctsquick.R.layout.lbesec_layout_totast);
      layoutIdsByTag.put("layout/lbesec_main_activity_fragment_container_0", com.talvitor.server.ctsquick.R.layout.lbesec_main_activity_fragment_container);
      layoutIdsByTag.put("layout/lbesec_new_user_guide_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_new_user_guide_layout);
      layoutIdsByTag.put("layout/lbesec_optimze_item_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_optimze_item_layout);
      layoutIdsByTag.put("layout/lbesec_outside_dialog_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_outside_dialog_layout);
      layoutIdsByTag.put("layout/lbesec_outside_install_app_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_outside_install_app_layout);
      layoutIdsByTag.put("layout/lbesec_phone_manager_item_0", com.talvitor.server.ctsquick.R.layout.lbesec_phone_manager_item);
      layoutIdsByTag.put("layout/lbesec_phone_manager_item_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_phone_manager_item_layout);
      layoutIdsByTag.put("layout/lbesec_thor_file_item_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_thor_file_item_layout);
      layoutIdsByTag.put("layout/lbesec_title_white_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_title_white_layout);
      layoutIdsByTag.put("layout/lbesec_unlock_red_packey_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_unlock_red_packey_layout);
      layoutIdsByTag.put("layout/lbesec_video_clean_item_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_video_clean_item_layout);
      layoutIdsByTag.put("layout/lbesec_view_floating_news_collapse_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_view_floating_news_collapse_layout);
      layoutIdsByTag.put("layout/lbesec_view_floating_news_expansion_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_view_floating_news_expansion_layout);
      layoutIdsByTag.put("layout/lbesec_view_floating_weather_expansion_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_view_floating_weather_expansion_layout);
      layoutIdsByTag.put("layout/lbesec_view_floating_weather_pack_up_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_view_floating_weather_pack_up_layout);
      layoutIdsByTag.put("layout/lbesec_wx_clean_item_layout_0", com.talvitor.server.ctsquick.R.layout.lbesec_wx_clean_item_layout);
      // Final entry, giving 122 keys, the same count as INTERNAL_LAYOUT_ID_LOOKUP and as the cases
      // across the three switch methods.
      layoutIdsByTag.put("layout/lbesec_yk_dialog_permissions_0", com.talvitor.server.ctsquick.R.layout.lbesec_yk_dialog_permissions);
    }
  }
}
