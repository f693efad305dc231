/*
 * Carries one IBinder through a Parcel. writeToParcel writes it as a one-element binder array, and
 * CREATOR reads that back as a list and takes its first element, so both sides must keep this
 * format.
 */
package com.fenlerel.gdrive;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GDriveCarrier implements Parcelable
{
	public final IBinder binder;

	public GDriveCarrier(IBinder binder)
	{
		this.binder = binder;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		IBinder[] arr = { binder };
		dest.writeBinderArray(arr);
	}

	public static final Creator<GDriveCarrier> CREATOR = new Creator<GDriveCarrier>(){

		@Override
		public GDriveCarrier createFromParcel(Parcel source)
		{
			ArrayList<IBinder> arr = new ArrayList<>(1);
			source.readBinderList(arr);
			return new GDriveCarrier(arr.get(0));
		}

		@Override
		public GDriveCarrier[] newArray(int size)
		{
			return new GDriveCarrier[size];
		}};
}
