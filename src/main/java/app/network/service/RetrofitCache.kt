package app.network.service

import java.util.LinkedHashMap
import q.c0

/**
 * Entries are never removed, so each address keeps its first instance.
 */
object RetrofitCache {
    val services: MutableMap<String, c0> = LinkedHashMap()
}
