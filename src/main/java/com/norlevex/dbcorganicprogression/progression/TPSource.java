/*
 * Labels where TP gain comes from; the tracker reports UNKNOWN when nothing is pushed.
 */
package com.norlevex.dbcorganicprogression.progression;

public enum TPSource {
    UNKNOWN,
    COMBAT_HIT,
    COMBAT_KILL,
    PUNCH_MACHINE,
    QUEST,
    WISH,
    COMMAND;
}
