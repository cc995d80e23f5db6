/*
 * Holds one friend's user id, display name and phone number.
 */
package com.example.testandroidapp02.api

data class Friend(val userId: Int, val displayName: String, val phone: String)
