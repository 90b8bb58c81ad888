package com.calravel.pra.nowplaying.service;

/**
 * The now-playing data that App hands out.
 */
public class NpService {
}
