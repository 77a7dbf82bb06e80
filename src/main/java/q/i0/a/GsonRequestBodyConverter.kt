/*
 * Serialises a value through a Gson TypeAdapter into an in-memory okio Buffer and wraps the
 * resulting bytes as a UTF-8 JSON request body for Retrofit.
 */
package q.i0.a

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import retrofit2.Converter
import java.io.OutputStreamWriter
import java.nio.charset.Charset

/**
 * Converts Java objects to a JSON request body.
 *
 * @param T type of the Java object being encoded into JSON
 */
class GsonRequestBodyConverter<T>
/**
 * @param gson Gson used to create the JSON writer
 * @param adapter TypeAdapter that writes the Java object
 */
(@JvmField val gson: Gson, @JvmField val adapter: TypeAdapter<T>) : Converter<T, RequestBody> {
    /**
     * Converts a Java object to a request body
     *
     * @param value Java object to convert to JSON
     * @return request body holding the JSON
     */
    override fun convert(value: T): RequestBody {
        // The JSON is built in memory and then handed over whole as the request body.
        val buffer = Buffer()
        // Encodes as UTF-8, the same charset declared in MEDIA_TYPE.
        val writer = OutputStreamWriter(buffer.outputStream(), UTF_8)
        // newJsonWriter applies this Gson instance's settings, such as null serialisation and HTML
        // escaping, to the output.
        val jsonWriter = gson.newJsonWriter(writer)
        adapter.write(jsonWriter, value)
        // Closing flushes the characters still held by the writers into the buffer; reading before
        // this could lose the tail of the JSON.
        jsonWriter.close()
        // A ByteString body has a known content length and can be written more than once.
        return buffer.readByteString().toRequestBody(MEDIA_TYPE)
    }

    /**
     * Shared by every converter instance; both values are immutable.
     */
    companion object {
        @JvmField
        val MEDIA_TYPE: MediaType = "application/json; charset=UTF-8".toMediaType()
        @JvmField
        val UTF_8: Charset = Charset.forName("UTF-8")
    }
}
