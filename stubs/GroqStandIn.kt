// Stand-in for Groq's chat-completion server (POST <base>/chat/completions), for the tests and the
// start run only: no model can run here. It answers in Groq's JSON shape, with 401 when no Bearer
// key is sent, and builds its reply from the request: the last user message's text verbatim,
// with the model's name and the number of messages it was given.
package com.example.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetSocketAddress
import org.json.JSONArray
import org.json.JSONObject

class GroqStandIn : Closeable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/openai/v1"

    init {
        server.createContext("/openai/v1/chat/completions") { exchange ->
            try { answer(exchange) } finally { exchange.close() }
        }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val auth = exchange.requestHeaders.getFirst("Authorization").orEmpty()
        if (exchange.requestMethod != "POST") return send(exchange, 405, error("Method not allowed"))
        // Any non-blank Bearer key passes here, unlike Groq, which answers 401 to a key it does
        // not recognise.
        if (!auth.startsWith("Bearer ") || auth.removePrefix("Bearer ").isBlank()) {
            return send(exchange, 401, error("Invalid API Key"))
        }
        val request = JSONObject(exchange.requestBody.bufferedReader().use { it.readText() })
        val messages = request.optJSONArray("messages") ?: JSONArray()
        val lastUser = (messages.length() - 1 downTo 0).map { messages.getJSONObject(it) }
            .firstOrNull { it.optString("role") == "user" }
            ?: return send(exchange, 400, error("messages must hold a user message"))
        val model = request.optString("model")
        val reply = "[$model, ${messages.length()} messages] ${lastUser.getString("content")}"
        val message = JSONObject().put("role", "assistant").put("content", reply)
        val choice = JSONObject().put("index", 0).put("message", message).put("finish_reason", "stop")
        // Unlike Groq, the reply has no id, created or usage fields, and a request asking to
        // stream still gets one JSON body.
        send(exchange, 200, JSONObject().put("object", "chat.completion").put("model", model).put("choices", JSONArray().put(choice)))
    }

    private fun error(message: String) =
        JSONObject().put("error", JSONObject().put("message", message).put("type", "invalid_request_error"))

    private fun send(exchange: HttpExchange, code: Int, body: JSONObject) {
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
