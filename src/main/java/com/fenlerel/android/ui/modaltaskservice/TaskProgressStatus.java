/*
 * Progress snapshot a task reports, passed between components as a Parcelable. writeToParcel and
 * the private constructor must handle the fields in the same fixed order.
 */
package com.fenlerel.android.ui.modaltaskservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bundle object for passing background task status to activities.
 */
public class TaskProgressStatus implements Parcelable
{
    public String message;
    public long progress;
    public long max;
    public String title;
    public boolean messageOnly;
    /**
     * A status built with the no-arg constructor is cancellable unless changed.
     */
    public boolean cancellable = true;

    public static final Parcelable.Creator<TaskProgressStatus> CREATOR = new Parcelable.Creator<TaskProgressStatus>()
    {
        @Override
        public TaskProgressStatus createFromParcel(Parcel psource)
        {
            return new TaskProgressStatus(psource);
        }

        @Override
        public TaskProgressStatus[] newArray(int size)
        {
            return new TaskProgressStatus[size];
        }
    };

    public TaskProgressStatus()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Both booleans travel as the strings "true" or "false", and the reading constructor
        // mirrors this exact sequence.
        dest.writeString(String.valueOf(messageOnly));
        dest.writeString(message);
        dest.writeLong(progress);
        dest.writeLong(max);
        dest.writeString(title);        
        dest.writeString(String.valueOf(cancellable));
    }

    private TaskProgressStatus(Parcel dest)
    {
        // Boolean.valueOf(String) yields true only for "true" in any case, so a null string reads
        // as false.
        messageOnly = Boolean.valueOf(dest.readString());
        message = dest.readString();
        progress = dest.readLong();
        max = dest.readLong();
        title = dest.readString();        
        cancellable = Boolean.valueOf(dest.readString());
    }
}
