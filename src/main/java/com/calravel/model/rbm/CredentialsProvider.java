package com.calravel.model.rbm;

import com.annimon.stream.Optional;

/**
 * Gives the credentials that requests to the station service authenticate with, read at each request.
 */
public interface CredentialsProvider {

    Optional<Credentials> getCredentials();
}
