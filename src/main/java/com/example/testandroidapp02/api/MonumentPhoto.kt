package com.example.testandroidapp02.api

/**
 * A monument photo as GET /photos/ lists it: date is the server's ISO-8601 upload date, user the
 * uploader's display name.
 */
data class MonumentPhoto(
    val id: Int,
    val name: String,
    val lat: Double,
    val lng: Double,
    val date: String,
    val user: String
)
