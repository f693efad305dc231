package com.fenlerel.util.sdenv

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.storage.volumes.StorageVolumeManager

class SdEnvironmentPoll : LiveData<List<String>>() {

    /** Keeps SdPollRunnable's chain of polls going while set. */
    @JvmField
    var polling = false

    public fun poll() {
        val paths = StorageVolumeManager.scanVolumePaths()
        // postValue allows polling from any thread. Rapid polls may deliver only the latest list.
        postValue(paths)
    }

    /** Delivers the storage paths to the observer while the owner is started. */
    public fun register(owner: LifecycleOwner, observer: Observer<in List<String>>) {
        observe(owner, observer)
    }

    companion object {
        /** The one poll of the app, read under both names by the screens. */
        @JvmField
        val instance = SdEnvironmentPoll()

        @JvmField
        val INSTANCE = instance

        /** Publishes paths that were already scanned, when they differ from the last ones: observers
         *  that list the roots again on each value would otherwise poll forever. */
        @JvmStatic
        fun pollPaths(poll: SdEnvironmentPoll, paths: List<String>) {
            if (paths != poll.value) poll.postValue(paths)
        }
    }
}
