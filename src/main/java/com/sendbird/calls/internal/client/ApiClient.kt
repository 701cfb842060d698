/*
 * Sends ApiRequest commands over HTTP with OkHttp and hands the parsed reply commands to a
 * completion handler. send checks the command, builds headers, picks the method and URL, then
 * passes the built Request to newCall, which enqueues it so the reply arrives asynchronously. On a
 * reply, parseResponse reads the body as a string, CommandFactory.parseApiCommand turns it into a
 * command, and send sorts that into a parse failure, an error, a wrong type or a success.
 * sessionToken is mutable state read on each send, so it must be set before sending any request
 * that requires it.
 */
package com.sendbird.calls.internal.client

import android.os.Build
import android.util.Log
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.ApiResponse
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.ErrorResponse
import com.sendbird.calls.internal.util.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

/**
 * baseUrl is put in front of each request path, and clientId is sent as a header on every request.
 */
internal class ApiClient(private val baseUrl: String, internal val clientId: String) {

    /**
     * One client per ApiClient, reused by every call, so all requests share its connection pool.
     */
    private val okHttpClient: OkHttpClient
    /**
     * Nullable because MediaType.parse returns null for a malformed string; it is the body type
     * for POST, PUT and DELETE.
     */
    private val mediaTypeJson: MediaType?

    internal var sessionToken: String = ""

    init {
        Logger.v("[ApiClient] init(baseUrl: $baseUrl, clientId: $clientId)")
        this.okHttpClient = OkHttpClient()
        this.mediaTypeJson = MediaType.parse("application/json; charset=utf-8")
    }

    /**
     * For GET, the URL is baseUrl plus the path, with "?" and the payload added when the payload
     * is not empty; for example, base "B", url "/p" and payload "a=1" give "B/p?a=1". Other
     * methods get the bare path, and send only logs that value.
     */
    private fun getHttpUrl(request: ApiRequest): String {
        var url = ""
        if (request.method == ApiRequest.HttpRequestMethod.GET) {
            url = baseUrl + request.url
            if (request.payload.isNotEmpty()) {
                url += ("?" + request.payload)
            }
        } else {
            url = request.url
        }
        return url
    }

    private val osVersion: String
        get() = Build.VERSION.SDK_INT.toString()

    /**
     * The handler runs at most once, with either a body string or an exception.
     */
    private fun newCall(
        request: Request,
        handler: ((String?, SendBirdException?) -> Unit)?
    ) {
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.e(
                    "[ApiClient] onFailure(). request = $request isCanceled = ${call.isCanceled}, ${
                        Log.getStackTraceString(
                            e
                        )
                    }"
                )
                // Cancelled calls end here without calling the handler at all.
                if (!call.isCanceled) {
                    handler?.invoke(null, SendBirdException.getSendBirdExceptionWithMessage(1800200, e.message))
                }
            }

            // The status code is not checked, so an error status with a body still reaches the
            // handler as a string.
            override fun onResponse(call: Call, res: Response) {
                try {
                    val response = parseResponse(res)
                    handler?.invoke(response, null)
                } catch (e: SendBirdException) {
                    Logger.e("[ApiClient] Failed to parse response. $e")
                    handler?.invoke(null, e)
                }
            }
        })
    }

    /**
     * body.string() consumes the body, so each response can be read only once; a missing body or a
     * failed read becomes a SendBirdException.
     */
    @Throws(SendBirdException::class)
    internal fun parseResponse(response: Response): String {
        val body = response.body()
            ?: throw SendBirdException.getSendBirdExceptionWithMessage(
                1800200,
                "Response is null"
            )

        return try {
            val string = body.string()
            Logger.v("[ApiClient] API response: ${response.code()} $string")
            string
        } catch (e: Exception) {
            Logger.e("[ApiClient] Failed to get Response's body. ${e.message}")
            throw SendBirdException.getSendBirdExceptionWithMessage(1800200, e.message)
        }
    }

    /**
     * Commands that are not ApiRequest return at once and never call completionHandler.
     */
    internal fun send(
        command: Command,
        completionHandler: ((Command?, SendBirdException?) -> Unit)?,
    ) {
        Logger.v("[ApiClient] send(command: $command) baseUrl: $baseUrl, clientId: $clientId")

        if (command !is ApiRequest) {
            return
        }
        val request: ApiRequest = command as ApiRequest
        if (request.url.isEmpty()) {
            Logger.e("[ApiClient] url is empty. ${command.javaClass.simpleName}")
            completionHandler?.invoke(null, SendBirdException.getSendBirdException("HTTP URL"))
            return
        }

        val builder = Request.Builder()
            .header("Content-Type", "application/json")
            .header("Connection", "Keep-Alive")
            .header("User-Agent", "calls-android/1.10.7")
            .header("SendBird", "android,${osVersion},1.10.7")
            .header("SBCall-Client-Id", clientId)

        // A stored token is always sent, even when the request does not require one.
        if (sessionToken.isNotEmpty()) {
            builder.header("SBCall-Session-Token", sessionToken)
        } else if (request.isSessionTokenRequired) {
            Logger.e("[ApiClient] sessionToken is null.")
            completionHandler?.invoke(null, SendBirdException.getSendBirdException(1800303))
            return
        }

        request.shortLivedToken?.let { shortLivedToken ->
            builder.header("sbcall-short-time-token", shortLivedToken)
        }

        Logger.v("[ApiClient] API request: ${request.method} ${getHttpUrl(request)} payload: ${request.payload}")

        // Only GET carries its payload in the query string; the other methods send it as the JSON
        // body.
        when (request.method) {
            ApiRequest.HttpRequestMethod.GET -> {
                builder.get()
                builder.url(getHttpUrl(request))
            }

            ApiRequest.HttpRequestMethod.POST -> {
                builder.post(RequestBody.create(mediaTypeJson, request.payload))
                builder.url(baseUrl + request.url)
            }

            ApiRequest.HttpRequestMethod.PUT -> {
                builder.put(RequestBody.create(mediaTypeJson, request.payload))
                builder.url(baseUrl + request.url)
            }

            ApiRequest.HttpRequestMethod.DELETE -> {
                builder.delete(RequestBody.create(mediaTypeJson, request.payload))
                builder.url(baseUrl + request.url)
            }
        }

        val newRequest = builder.build()
        newCall(newRequest) { response, e ->
            if (response == null) {
                // If both the response and the exception are null, nothing is reported.
                e?.let {
                    completionHandler?.invoke(null, e)
                }
                return@newCall
            }
            // The command is cast to Request so the factory can pair the reply with the request
            // that caused it.
            val responseCommand = CommandFactory.parseApiCommand(
                command as com.sendbird.calls.internal.command.Request,
                response
            )
            Logger.v("[ApiClient] request: $command, response: $responseCommand")
            if (responseCommand == null) {
                Logger.e("[ApiClient] Failed to parse response into Command. request : $command.")
                completionHandler?.invoke(
                    null,
                    SendBirdException.getSendBirdExceptionWithMessage(
                        1800205,
                        "Failed to parse response"
                    )
                )
            } else if (responseCommand is ErrorResponse) {
                // The ErrorResponse is passed along with the exception, so callers can inspect the
                // server's code and message.
                completionHandler?.invoke(
                    responseCommand,
                    SendBirdException.getSendBirdExceptionWithMessage(
                        responseCommand.code,
                        responseCommand.message
                    )
                )
            } else if (responseCommand !is ApiResponse) {
                // Any parsed command that is not an ApiResponse is treated as a failure.
                completionHandler?.invoke(
                    null,
                    SendBirdException.getSendBirdExceptionWithMessage(
                        1800205,
                        "Parsed command ${responseCommand.javaClass.simpleName} is not a ApiResponse."
                    )
                )
            } else {
                completionHandler?.invoke(responseCommand, null)
            }
        }
    }
}
