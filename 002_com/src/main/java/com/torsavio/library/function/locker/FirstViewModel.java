/*
 * Holds locked-app data and a protected-app count for one screen and publishes both through
 * LiveData. Construction publishes a lazily built LockedAppData, resets the count to zero and
 * initialises the shared lock repository with the application context. observeData attaches the
 * caller's observer and subscribes to the repository's risk-app and install feeds. Each new
 * install list is appended to the data's app list, and the same data object is then published
 * again. The clickable flag is cleared while either feed's update is applied and set again
 * afterwards.
 */
package com.torsavio.library.function.locker;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.talvitor.server.ctsquick.App;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Metadata;

import lockdata.LockedAppData;

import repository.LockRepository;

@Metadata
public final class FirstViewModel extends ViewModel {
    /**
     * Application context from App, used here only to initialise the repository in loadData.
     */
    private Context context = App.getContext();

    private MutableLiveData<LockedAppData> firstLiveData = new MutableLiveData<>();

    private MutableLiveData<Integer> protectLiveData = new MutableLiveData<>();

    private final List<String> riskApps = new ArrayList<>();

    /**
     * Last install list applied. It is compared by reference, so a list object that is delivered
     * again is not appended a second time.
     */
    private List lastInstall;

    /**
     * Built through DataFactory on the first getValue, so every getData call in this class returns
     * the same LockedAppData instance.
     */
    private final Lazy dataDelegate = LazyKt.lazy(DataFactory.INSTANCE);

    private boolean clickable;

    private int protectNum;

    /**
     * The view model is made on the main thread when the page opens, so its data is published and the repository
     * started here.
     */
    public FirstViewModel() {
        loadData();
    }

    private final LockedAppData getData() {
        return (LockedAppData) this.dataDelegate.getValue();
    }

    private final void loadData() {
        this.firstLiveData.setValue(this.getData());

        // Goes through setProtectNum so that observers of the count see the reset to 0, not just
        // the field.
        this.setProtectNum(0);
        LockRepository.Companion companion = LockRepository.Companion;

        LockRepository repository = companion.getRepository();
        repository.init(this.context);
    }

    public final boolean getClickable() {
        return this.clickable;
    }

    public final int getProtectNum() {
        return this.protectNum;
    }

    public final void observeData(LifecycleOwner owner, Observer<LockedAppData> observer) {
        // LiveData hands its latest value to a new observer, so the caller gets the data set in
        // the constructor once the owner is active.
        this.firstLiveData.observe(owner, observer);
        LockRepository.Companion companion = LockRepository.Companion;

        LockRepository repository = companion.getRepository();
        LiveData liveData = repository.getRiskAppsLiveData();
        // Not clickable while the risk app list is being replaced
        liveData.observe(owner, new Observer<List>() {
            @Override
            public final void onChanged(List it) {
                setClickable(false);
                riskApps.clear();
                List apps = riskApps;
                // The list was cleared first, so the copy matches the latest feed value; addAll
                // throws if the feed delivers null.
                apps.addAll(it);
                setClickable(true);
            }
        });

        companion = LockRepository.Companion;

        repository = companion.getRepository();
        liveData = repository.getInstallLiveData();
        liveData.observe(owner, new Observer<List>() {
            @Override
            public final void onChanged(List install) {
                // The check uses reference equality only: a different list object with the same
                // entries is still appended.
                if (install == lastInstall) {
                    return;
                }
                lastInstall = install;
                setClickable(false);
                List apps = getData().getApps();
                // Appends rather than replaces, and nothing removes repeats. For example, two
                // distinct updates of 3 and 2 apps add 5 entries to the list.
                apps.addAll(install);
                // The same object is set again; setValue still notifies observers even though the
                // reference has not changed.
                firstLiveData.setValue(FirstViewModel.this.getData());
                setClickable(true);
            }
        });
    }

    public final void observeProtectNum(LifecycleOwner owner, Observer<Integer> observer) {
        this.protectLiveData.observe(owner, observer);
    }

    public final void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public final void setProtectNum(int protectNum) {
        this.protectNum = protectNum;
        this.protectLiveData.setValue(protectNum);
    }
}
