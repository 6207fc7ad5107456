/*
 * Carries one checked flag through a Parcel alongside the state handled by c1.b_2. The flag is
 * written as int 1 or 0 after the superclass data and read back in the same order.
 */
package app.toggle;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.z_2;

public final class ToggleSavedState extends c1.b_2 {
    /**
     * Android finds the static CREATOR field by name when it rebuilds this object from a Parcel.
     */
    public static final Parcelable.Creator<ToggleSavedState> CREATOR = new z_2(10);

    public boolean checked;

    public ToggleSavedState(Parcel parcel, ClassLoader loader) {
        super(parcel, loader);
        if (loader == null) {
            ToggleSavedState.class.getClassLoader();
        }
        // Must be read after super so the order matches writeToParcel; any value other than 1
        // reads as false.
        this.checked = parcel.readInt() == 1;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.checked ? 1 : 0);
    }

    /**
     * checked keeps Java's default false until it is assigned.
     */
    public ToggleSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
