/*
 * An empty implementation of the PBS Passport membership interface.
 */
package com.calravel.pra.pbs.passport;

public class PbsPassportManagerImpl implements PbsPassportManager {
}
