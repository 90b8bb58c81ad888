package com.calravel.model.rbm;

import com.annimon.stream.Optional;
import com.calravel.commons.lang.LangUtils;

/**
 * A login and password that the station service made at registration.
 */
public final class Credentials {

    private final String login;
    private final String password;

    public Credentials(String login, String password) {
        this.login = login;
        this.password = password;
    }

    /** Empty unless both are set. */
    public static Optional<Credentials> of(String login, String password) {
        return LangUtils.isNotEmpty(login) && LangUtils.isNotEmpty(password)
                ? Optional.of(new Credentials(login, password))
                : Optional.empty();
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
}
