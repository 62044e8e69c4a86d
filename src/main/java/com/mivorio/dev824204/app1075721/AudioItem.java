/*
 * An empty Parcelable: it writes nothing to the parcel and reports no special contents.
 */
package com.mivorio.dev824204.app1075721;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The item the audio player hands on with its state.
 */
public class AudioItem implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
