/*
 * Stateless singleton RxJava Function that ignores its input and returns
 * ArtistDetailFragment.postScheduleSync(), so a stream stage can replace each item with that
 * call's result.
 */
package com.bridania.master.lineup.artist;

import io.reactivex.functions.Function;

final class ArtistDetailLoadFunction implements Function
{
    static final Function INSTANCE;
    
    static {
        INSTANCE = new ArtistDetailLoadFunction();
    }
    
    private ArtistDetailLoadFunction() {
    }
    
    @Override
    public final Object apply(final Object o) throws Exception {
        return ArtistDetailFragment.postScheduleSync();
    }
}
