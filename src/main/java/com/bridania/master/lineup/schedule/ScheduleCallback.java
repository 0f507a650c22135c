package com.bridania.master.lineup.schedule;

/**
 * Implemented by the screens that show my schedule, so the schedule can send the user to the
 * lineup (for example from an empty schedule).
 */
public interface ScheduleCallback {
    void onClickLineup();
}
