/*
 * View state that adds one nullable string after the parent state. Parcel writing and reading use
 * the same order.
 */
package ru.quasavia.sdk.view.components;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class SavedState extends View.BaseSavedState {
    public String value;

    //required field that makes Parcelables from a Parcel
    public static final Parcelable.Creator CREATOR = new SavedStateCreator();

    public SavedState(Parcel in) {
        super(in);
        // Reads in the order writeToParcel writes: the parent fields first, then value.
        value = in.readString();
    }

    public SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(this.value);
    }
}
