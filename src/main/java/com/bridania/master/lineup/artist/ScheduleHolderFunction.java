/*
 * RxJava Function that binds one fragment and one schedule view holder when it is built, and for
 * every emitted value returns the fragment's onScheduleClicked result for that holder.
 */
package com.bridania.master.lineup.artist;

import io.reactivex.functions.Function;

final class ScheduleHolderFunction implements Function
{
    private final ArtistDetailFragment fragment;
    private final ArtistDetailFragment.ScheduleViewHolder holder;
    
    ScheduleHolderFunction(final ArtistDetailFragment artistDetailFragment, final ArtistDetailFragment.ScheduleViewHolder scheduleViewHolder) {
        this.fragment = artistDetailFragment;
        this.holder = scheduleViewHolder;
    }
    
    @Override
    public final Object apply(final Object o) throws Exception {
        // The emitted value is discarded, and the holder fixed at construction is passed on every
        // call.
        return this.fragment.onScheduleClicked(this.holder);
    }
}
