package com.renmevo.medicalkit.network.bean

/**
 * The server's reply envelope: code "200" on success, else [error] says why. Client-side failures use the codes
 * that ErrorHandler gives ("000" or the HTTP status).
 */
data class Result<out T>(val code: String, val error: String?, val data: T?)
