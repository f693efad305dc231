package com.fenlerel.connect.common.files;

/** Where a revision was made. */
public class RevisionMetadata {
    /** The device that made a revision, as shown in the versions list. */
    public static class Device {
        private String userFriendlyName;

        public Device() {
        }

        public Device(String userFriendlyName) {
            this.userFriendlyName = userFriendlyName;
        }

        public String getUserFriendlyName() {
            return userFriendlyName;
        }
    }

    private Device device;

    public RevisionMetadata() {
    }

    public RevisionMetadata(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
