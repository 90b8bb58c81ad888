/*
 * Factory for players: a local player, or a cast remote player built from the cast context.
 */
package com.calravel.player;

import com.annimon.stream.Optional;
import com.calravel.commons.android.app.BaseApp;
import com.calravel.player.local.SbtPlayerLocal;
import com.calravel.player.remote.SbtPlayerRemote;
import com.calravel.player.remote.cast.CastHelper;
import com.calravel.player.remote.cast.SbtPlayerRemoteCast;

public final class SbtPlayers {
    private SbtPlayers() {
    }

    public static SbtPlayer create() {
        return new SbtPlayerLocal();
    }

    public static SbtPlayerRemote castOrEmpty() {
        // With no cast context the optional is empty and SbtRemotePlayer.EMPTY is returned.
        Optional<SbtPlayerRemoteCast> optional = CastHelper.getCastContext(BaseApp.getInstance()).map(SbtPlayerRemoteCast::new);
        return optional
                .map(SbtPlayerRemote.class::cast)
                .orElse(SbtPlayerRemote.EMPTY);
    }
}
