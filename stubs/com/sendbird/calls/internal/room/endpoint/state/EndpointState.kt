// Stand-in for the SendBird Calls SDK's endpoint state base (not served), the type of
// EndpointStateContext.currentState.
package com.sendbird.calls.internal.room.endpoint.state

internal abstract class EndpointState(protected val context: EndpointStateContext)
