@file:JvmName("MonumentApiKt")

package com.example.testandroidapp02.api

/**
 * Sent as X-Api-Key on every request.
 */
const val API_KEY = "change-me-app-secret"
/**
 * Paths starting with "/" are appended directly. The JVM system property "monument.server" points it
 * at another server, such as the stand-in on this machine.
 */
val SERVER_URL: String get() = System.getProperty("monument.server") ?: "https://monument.example"
