/*
 * Wraps the monument server's HTTP API as suspend functions that each run on Dispatchers.IO. Each
 * call opens an HttpURLConnection, writes a JSON or multipart body where needed, reads the reply
 * through readBody and parses the JSON into return values. Every call except uploadPhoto builds
 * its connection through openConnection. Every call disconnects in a finally block once the
 * response has been read.
 */
package com.example.testandroidapp02.api

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object MonumentApi {

    // ── 공통 ─────────────────────────────────────────
    private fun openConnection(endpoint: String, token: String? = null): HttpURLConnection =
        (URL("$SERVER_URL$endpoint").openConnection() as HttpURLConnection).apply {
            // Every request is labeled JSON and carries the API key; the bearer header is added
            // only when a token is passed, so register sends none.
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("X-Api-Key", API_KEY)
            if (token != null) setRequestProperty("Authorization", "Bearer $token")
        }

    /**
     * Reading responseCode waits for the server's reply. A code such as 201 returns the body,
     * while 404 reads the error stream and throws an Exception whose message is "HTTP 404 : "
     * followed by that text.
     */
    private fun HttpURLConnection.readBody(): String {
        val code = responseCode
        val body = if (code in 200..299)
            inputStream.bufferedReader().readText()
        else
            errorStream?.bufferedReader()?.readText() ?: ""
        if (code !in 200..299) throw Exception("HTTP $code : $body")
        return body
    }

    // ── 회원가입 ──────────────────────────────────────
    suspend fun register(androidId: String, displayName: String, phone: String): Pair<String, Int> =
        withContext(Dispatchers.IO) {
            val conn = openConnection("/auth/register").apply {
                requestMethod = "POST"
                doOutput = true
            }
            val body = JSONObject().apply {
                put("android_id", androidId)
                put("display_name", displayName)
                put("phone", phone)
            }
            // The writer must be closed before readBody asks for the response code;
            // OutputStreamWriter without a charset uses the platform default.
            OutputStreamWriter(conn.outputStream).use { it.write(body.toString()) }

            // disconnect sits in finally so the connection is released even when readBody throws
            // or the JSON fails to parse.
            val json = try { JSONObject(conn.readBody()) } finally { conn.disconnect() }

            // getString and getInt throw JSONException if either key is absent, so a partial reply
            // fails the whole call.
            json.getString("token") to json.getInt("user_id")
        }

    // ── 연락처 동기화 ─────────────────────────────────
    suspend fun syncContacts(token: String, contacts: List<Pair<String, String>>): List<Friend> =
        withContext(Dispatchers.IO) {
            val conn = openConnection("/friends/sync-contacts", token).apply {
                requestMethod = "POST"
                doOutput = true
            }
            val array = JSONArray().apply {
                // Each (name, phone) pair becomes one object in list order; an empty list sends an
                // empty "contacts" array.
                contacts.forEach { (name, phone) ->
                    put(JSONObject().apply { put("name", name); put("phone", phone) })
                }
            }
            val body = JSONObject().put("contacts", array)
            OutputStreamWriter(conn.outputStream).use { it.write(body.toString()) }

            val json = try { JSONObject(conn.readBody()) } finally { conn.disconnect() }

            // Friends are built in the order the server lists them, one per array index.
            val friends = json.getJSONArray("friends")
            (0 until friends.length()).map { i ->
                val f = friends.getJSONObject(i)
                Friend(
                    userId      = f.getInt("user_id"),
                    displayName = f.getString("display_name"),
                    phone       = f.getString("phone")
                )
            }
        }

    // ── 사진 업로드 ───────────────────────────────────
    suspend fun uploadPhoto(
        token: String,
        fileBytes: ByteArray,
        fileName: String,
        name: String,
        lat: Double,
        lng: Double
    ): Int = withContext(Dispatchers.IO) {
        val boundary = "Boundary${System.currentTimeMillis()}"
        // Built by hand because Content-Type must carry the multipart boundary; the key and bearer
        // headers match openConnection.
        val conn = (URL("$SERVER_URL/photos/upload").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            setRequestProperty("X-Api-Key", API_KEY)
            setRequestProperty("Authorization", "Bearer $token")
            doOutput = true
        }

        conn.outputStream.use { os ->
            os.write(("--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"$fileName\"\r\nContent-Type: image/jpeg\r\n\r\n").toByteArray())
            os.write(fileBytes)
            os.write("\r\n".toByteArray())

            // Each text field is its own part; a lat of 37.5 is sent as the text "37.5" via
            // Double.toString.
            fun part(fieldName: String, value: String) {
                os.write("--$boundary\r\nContent-Disposition: form-data; name=\"$fieldName\"\r\n\r\n$value\r\n".toByteArray())
            }
            part("name", name)
            part("lat", lat.toString())
            part("lng", lng.toString())
            // The trailing "--" marks the last boundary, and use closes the stream before the
            // response is read.
            os.write("--$boundary--\r\n".toByteArray())
        }

        val json = try { JSONObject(conn.readBody()) } finally { conn.disconnect() }
        json.getInt("id")
    }

    // ── 사진 목록 조회 ────────────────────────────────
    suspend fun getPhotos(token: String): List<MonumentPhoto> =
        withContext(Dispatchers.IO) {
            // The reply is a bare JSON array rather than an object, hence JSONArray below.
            val conn = openConnection("/photos/", token).apply {
                requestMethod = "GET"
            }
            val arr = try { JSONArray(conn.readBody()) } finally { conn.disconnect() }

            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // Any entry missing a key throws JSONException and discards the whole list.
                MonumentPhoto(
                    id   = o.getInt("id"),
                    name = o.getString("name"),
                    lat  = o.getDouble("lat"),
                    lng  = o.getDouble("lng"),
                    date = o.getString("date"),
                    user = o.getString("user")
                )
            }
        }
}
