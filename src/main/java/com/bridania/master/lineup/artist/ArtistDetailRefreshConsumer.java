package com.bridania.master.lineup.artist;

import io.reactivex.functions.Consumer;

/**
 * Stateless singleton that ignores the emitted value and calls
 * ArtistDetailFragment.noOp().
 */
final class ArtistDetailRefreshConsumer implements Consumer
{
    static final Consumer INSTANCE;
    
    static {
        INSTANCE = new ArtistDetailRefreshConsumer();
    }
    
    private ArtistDetailRefreshConsumer() {
    }
    
    @Override
    public final void accept(final Object o) throws Exception {
        ArtistDetailFragment.noOp();
    }
}
