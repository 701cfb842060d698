// Stand-in for com.google.android.gms.auth.api.credentials.Credential of Play services auth
// (play-services-auth, not served): the phone-number hint the Credentials API hands back in a
// result Intent under "com.google.android.gms.credentials.Credential". Only its id (the number,
// e.g. "+251911223344") is read.
package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;
import android.os.Parcelable;

public class Credential implements Parcelable {

    private final String id;

    public Credential(String id) {
        this.id = id;
    }

    protected Credential(Parcel in) {
        id = in.readString();
    }

    /** The credential's identifier: for a phone-number hint, the number with its dial code. */
    public String getId() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel in) {
            return new Credential(in);
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };
}
