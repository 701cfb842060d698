// Stand-in for com.sendbird.calls.internal.command.ApiResponse of the SendBird Calls SDK (not
// served): marks a response that answers an ApiRequest.
package com.sendbird.calls.internal.command

interface ApiResponse
