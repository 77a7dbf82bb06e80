/*
 * Streams a GET of a full URL, so the body is read as it arrives rather than held whole in memory.
 */
package app.download

import io.reactivex.rxjava3.core.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface FileDownloadApi {
    @Streaming
    @GET("")
    fun downloadFile(
        @Url fileUrl: String
    ): Observable<ResponseBody>
}
