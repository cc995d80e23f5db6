@file:JvmName("MonumentApiKt")

package com.example.testandroidapp02.api

/**
 * Sent as X-Api-Key on every request.
 */
const val API_KEY = "change-me-app-secret"
/**
 * Paths starting with "/" are appended directly.
 */
const val SERVER_URL = "https://monument.example"
