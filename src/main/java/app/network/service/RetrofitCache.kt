/*
 * Process-wide map from base address to the Retrofit built for it.
 */
package app.network.service

import java.util.LinkedHashMap
import retrofit2.Retrofit

object RetrofitCache {
    val services: MutableMap<String, Retrofit> = LinkedHashMap()
}
