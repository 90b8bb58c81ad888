package com.calravel.pra.registration.app;

import com.calravel.App;
import com.calravel.commons.func.trycatch.Try;
import com.calravel.pra.registration.Registration;

public class InteractorImpl implements Registration.Interactor {

    @Override
    public Try<Registration.FormConfig> checkLogin() {
        return Try.of(() -> App.ctx().model().registration().getForm());
    }
}
