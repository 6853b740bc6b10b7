/*
 * Empty device-admin receiver; all callbacks keep DeviceAdminReceiver defaults.
 */
package com.sec.splus.receiver;

import android.app.admin.DeviceAdminReceiver;

public class DeviceAdmin extends DeviceAdminReceiver {

    public DeviceAdmin() {
        super();
    }

}
