package com.fenlerel.util.sdenv

import androidx.lifecycle.LiveData
import app.storage.volumes.StorageVolumeManager

class SdEnvironmentPoll : LiveData<List<String>>() {

    public fun poll() {
        val paths = StorageVolumeManager.scanVolumePaths()
        // postValue allows polling from any thread. Rapid polls may deliver only the latest list.
        postValue(paths)
    }
}
