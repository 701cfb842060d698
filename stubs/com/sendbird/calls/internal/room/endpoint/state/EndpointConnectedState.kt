// Stand-in for com.sendbird.calls.internal.room.endpoint.state.EndpointConnectedState of the
// SendBird Calls SDK (not served): the endpoint's media connection is up.
package com.sendbird.calls.internal.room.endpoint.state

internal class EndpointConnectedState(context: EndpointStateContext) : EndpointState(context)
