package com.hbisoft.pickit;

/**
 * Stand-in (see PickiT): progress and result of resolving a picked Uri.
 */
public interface PickiTCallbacks {
    void PickiTonStartListener();

    void PickiTonProgressUpdate(int progress);

    void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String reason);
}
