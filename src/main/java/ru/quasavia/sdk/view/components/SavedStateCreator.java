/*
 * Rebuilds SavedState objects from a parcel and allocates their arrays. The untyped
 * Parcelable.Creator methods delegate to typed helpers.
 */
package ru.quasavia.sdk.view.components;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator
{
	public SavedState readParcel(Parcel parcel)
	{
		return new SavedState(parcel);
	}
	
	public SavedState[] createArray(int size)
	{
		return new SavedState[size];  //creates an array of the specified size with null elements
	}

	@Override
	public Object createFromParcel(Parcel parcel)
	{
		return readParcel(parcel);
	}

	@Override
	public Object[] newArray(int size)
	{
		return createArray(size);
	}
}
