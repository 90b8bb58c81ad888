package com.calravel.pra.registration.app;

import com.calravel.App;
import com.calravel.commons.func.trycatch.Try;
import com.calravel.pra.registration.Registration;

public class InteractorImpl {

    /** Succeeds with the form to fill in, or with null when no registration is needed. */
    public Try<Registration.FormConfig> checkLogin() {
        return Try.of(() -> App.ctx().model().registration().getForm());
    }
}
