// Stand-in for com.sendbird.calls.DirectCallImpl of the SendBird Calls SDK (not served): the
// members of a direct call that the Kotlin internals under src/main/java/com/sendbird/calls use.
package com.sendbird.calls

class DirectCallImpl internal constructor(
    val callId: String?,
    internal val localUser: DirectCallUser?,
    internal var callOptions: CallOptions = CallOptions()
) {
    internal var internalListener: InternalDirectCallListener? = null

    /** Whether the last hold this device asked for was relayed to the other party. */
    internal var wasHoldCommandRelayed: Boolean = false

    /** The ids of the users who hold the call now. */
    internal val holdedBy: MutableSet<String> = mutableSetOf()

    internal var isOnHold: Boolean = false
        private set

    internal val stateManager: DirectCallStateManager = DirectCallStateManager(this)

    /**
     * A hold (isOnHold true) or unhold: the call is on hold while anyone holds it. isLocalEvent
     * tells that this device asked for it.
     */
    internal fun onHoldEvent(isOnHold: Boolean, isLocalEvent: Boolean, holdedBy: Set<String>) {
        synchronized(this.holdedBy) {
            this.holdedBy.clear()
            this.holdedBy.addAll(holdedBy)
        }
        this.isOnHold = isOnHold || holdedBy.isNotEmpty()
    }
}
