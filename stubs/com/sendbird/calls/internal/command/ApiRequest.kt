// Stand-in for com.sendbird.calls.internal.command.ApiRequest of the SendBird Calls SDK (not
// served): a request sent over HTTP. For GET the payload is the query string, else a JSON body.
package com.sendbird.calls.internal.command

interface ApiRequest {
    val method: HttpRequestMethod
    val url: String
    val payload: String
    val isSessionTokenRequired: Boolean
    val shortLivedToken: String?

    enum class HttpRequestMethod { GET, POST, PUT, DELETE }
}
