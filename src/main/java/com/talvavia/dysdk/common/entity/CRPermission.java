/*
 * Carries a permission name and its grant status across an Intent as a Parcelable. writeToParcel
 * and the private Parcel constructor must keep the same field order.
 */
package com.talvavia.dysdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One requested permission and its grant result (PackageManager.PERMISSION_GRANTED or
 * PERMISSION_DENIED), as PermissionActivity returns it.
 */
public class CRPermission implements Parcelable {
    private final String permission;
    private final int status;

    public CRPermission(String permission, int status) {
        this.permission = permission;
        this.status = status;
    }

    /**
     * Reads in the order writeToParcel writes, name then status; changing only one side would swap
     * or corrupt the values.
     */
    private CRPermission(Parcel source) {
        permission = source.readString();
        status = source.readInt();
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(permission);
        dest.writeInt(status);
    }

    /**
     * Android uses this to rebuild instances, for example when the Parcelable[] result is read
     * back from the Intent.
     */
    public static final Creator<CRPermission> CREATOR = new Creator<CRPermission>() {
        @Override
        public CRPermission createFromParcel(Parcel source) {
            return new CRPermission(source);
        }

        @Override
        public CRPermission[] newArray(int size) {
            return new CRPermission[size];
        }
    };
}
