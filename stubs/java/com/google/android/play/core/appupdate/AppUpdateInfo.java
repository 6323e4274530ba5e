/*
 * Stand-in for Play Core's AppUpdateInfo: what the store offers against the installed version.
 */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {

    private final int installedVersionCode;
    private final int availableVersionCode;

    AppUpdateInfo(int installedVersionCode, int availableVersionCode) {
        this.installedVersionCode = installedVersionCode;
        this.availableVersionCode = availableVersionCode;
    }

    public int updateAvailability() {
        return availableVersionCode > installedVersionCode
                ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
    }

    /** An update of either type is allowed only when there is one. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE;
    }

    /** Nothing is ever downloaded here, so no install is under way. */
    public int installStatus() {
        return InstallStatus.UNKNOWN;
    }
}
