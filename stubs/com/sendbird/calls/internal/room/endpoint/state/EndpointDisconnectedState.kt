// Stand-in for com.sendbird.calls.internal.room.endpoint.state.EndpointDisconnectedState of the
// SendBird Calls SDK (not served): the endpoint's media connection is down; wasConnected tells
// it was up before (so the endpoint is reconnecting).
package com.sendbird.calls.internal.room.endpoint.state

internal class EndpointDisconnectedState(
    context: EndpointStateContext,
    val wasConnected: Boolean
) : EndpointState(context)
