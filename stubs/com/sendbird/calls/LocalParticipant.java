// Stand-in for com.sendbird.calls.LocalParticipant of the SendBird Calls SDK (not served): this
// device's participant in a room, known by its participant id.
package com.sendbird.calls;

public class LocalParticipant {

    private final String participantId;

    public LocalParticipant(String participantId) {
        this.participantId = participantId;
    }

    public String getParticipantId() {
        return participantId;
    }
}
