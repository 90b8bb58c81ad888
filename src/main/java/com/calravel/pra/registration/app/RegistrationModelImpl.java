/*
 * Implements the registration model through the given RbmApi. Form fetch and registration both go
 * to the service, and a successful registration stores the answered login and password through
 * SavedValues. getCreds reads credentials from the settings' credentials provider instead.
 */
package com.calravel.pra.registration.app;

import com.annimon.stream.Optional;
import com.calravel.App;
import com.calravel.configuration.SettingsProvider;
import com.calravel.model.rbm.Credentials;
import com.calravel.model.rbm.RbmApi;
import com.calravel.pra.registration.Registration;
import com.calravel.utils.SavedValues;

import java.io.IOException;
import java.util.Map;

/**
 * Registers this device, known to the service by App's device installation id.
 */
public class RegistrationModelImpl implements Registration.Model {

    private final RbmApi mApi;

    public RegistrationModelImpl(RbmApi api) {
        mApi = api;
    }

    @Override
    public Optional<Credentials> getCreds() {
        return SettingsProvider.getInstance().getCredentialsProvider().getCredentials();
    }

    @Override
    public Registration.FormConfig getForm() throws IOException {
        // Sends the saved user login along with the device id; under the model's contract, a null
        // answer means this device need not register.
        return mApi.getRegistrationForm(App.ctx().getDeviceInstallationId(), SavedValues.getUserLogin());
    }

    @Override
    public Credentials register(Map<String, String> fields) throws IOException {
        Credentials credentials = mApi.register(App.ctx().getDeviceInstallationId(), fields);
        // The credentials are saved only after the call returns, so a call that throws IOException
        // saves nothing.
        SavedValues.setUserCredentials(credentials.getLogin(), credentials.getPassword());
        return credentials;
    }
}
