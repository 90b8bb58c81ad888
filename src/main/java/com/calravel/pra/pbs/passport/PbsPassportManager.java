package com.calravel.pra.pbs.passport;

/**
 * PBS Passport membership, handed out by App.
 */
public interface PbsPassportManager {
}
