package com.calravel.pra.allegsw.membership;

/**
 * Stand-in for the AllegSw membership sign-in service, which is not part of this code: it holds no
 * membership login, so the user is never authorized through it and the daily status check has
 * nothing to check.
 */
public final class AllegswLoginIntegration {

    private AllegswLoginIntegration() {
    }

    public static boolean isAuthorized() {
        return false;
    }

    public static void ensureUserStatusOnDailyBasis() {
    }
}
