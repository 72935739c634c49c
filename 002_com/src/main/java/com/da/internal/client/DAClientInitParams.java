/*
 * Carries what a client process gets at start, namely process init params, named service binders,
 * configuration and plugin application info, as one Parcelable.
 */
package com.da.internal.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.da.internal.DAConfiguration;
import com.da.internal.DAPluginApplicationInfo;
import com.da.internal.DAProcessInitParams;

public class DAClientInitParams implements Parcelable {
    public static final Creator<DAClientInitParams> CREATOR
            = new Creator<DAClientInitParams>() {
        @Override
        public DAClientInitParams createFromParcel(Parcel in) {
            return new DAClientInitParams(in);
        }

        @Override
        public DAClientInitParams[] newArray(int size) {
            return new DAClientInitParams[size];
        }
    };

    /**
     * Leaves every field null for the sender to fill before writing.
     */
    public DAClientInitParams() {
    }

    public DAConfiguration configuration;
    public DAPluginApplicationInfo applicationInfo;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor exactly; initParams, configuration and
        // applicationInfo are written through their own writeToParcel, so each must be non-null
        // here.
        initParams.writeToParcel(dest, flags);
        dest.writeStringArray(serviceNames);
        dest.writeBinderArray(services);
        configuration.writeToParcel(dest, flags);
        applicationInfo.writeToParcel(dest, flags);
    }

    public String[] serviceNames;
    public IBinder[] services;
    public DAProcessInitParams initParams;

    public DAClientInitParams(Parcel parcel) {
        this.initParams = DAProcessInitParams.CREATOR.createFromParcel(parcel);
        this.serviceNames = parcel.createStringArray();
        this.services = parcel.createBinderArray();
        this.configuration = DAConfiguration.CREATOR.createFromParcel(parcel);
        this.applicationInfo = DAPluginApplicationInfo.CREATOR.createFromParcel(parcel);
    }
}
