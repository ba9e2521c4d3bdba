// Stand-in for AllenVersionChecker 1.x (com.allenliu.versionchecklib), not the real library.
package com.allenliu.versionchecklib.core;

import android.app.Activity;
import android.app.Service;

/**
 * Where to ask for the newest version, which service gets the answer and which activity that
 * service may open for the download dialog.
 */
public class VersionParams {

    private String requestUrl;
    private Class<? extends Service> service;
    private Class<? extends Activity> customDownloadActivityClass;

    private VersionParams() {
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public Class<? extends Service> getService() {
        return service;
    }

    public Class<? extends Activity> getCustomDownloadActivityClass() {
        return customDownloadActivityClass;
    }

    public static class Builder {
        private final VersionParams params = new VersionParams();

        public Builder setRequestUrl(String requestUrl) {
            params.requestUrl = requestUrl;
            return this;
        }

        public Builder setService(Class<? extends Service> service) {
            params.service = service;
            return this;
        }

        public Builder setCustomDownloadActivityClass(Class<? extends Activity> activityClass) {
            params.customDownloadActivityClass = activityClass;
            return this;
        }

        public VersionParams build() {
            return params;
        }
    }
}
