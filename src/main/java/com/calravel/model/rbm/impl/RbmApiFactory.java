package com.calravel.model.rbm.impl;

import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.configuration.SettingsProvider;
import com.calravel.model.rbm.CredentialsProvider;
import com.calravel.model.rbm.RbmApi;

/**
 * Makes clients of the station service at R.string.station_service_url.
 */
public class RbmApiFactory {

    /** A client whose requests authenticate with the registered user's credentials. */
    public RbmApi create() {
        return create(SettingsProvider.getInstance().getCredentialsProvider());
    }

    public RbmApi create(CredentialsProvider credentials) {
        return new RbmApiHttp(Res.str(R.string.station_service_url), credentials);
    }
}
