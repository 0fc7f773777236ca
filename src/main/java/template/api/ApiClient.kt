/*
 * Builds one shared Retrofit instance the first time client is read, then returns that same
 * instance afterwards. Each response first passes through a converter that yields null for a
 * two-byte body and otherwise hands off to a lenient Gson converter.
 */
package template.api

import com.google.gson.GsonBuilder

import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Reads the api.base.url system property and falls back to the default. Retrofit resolves the
     * relative endpoint paths against this URL.
     */
    val BASE_URL: String = System.getProperty("api.base.url") ?: "https://www.backend.example/"
    private var retrofit: Retrofit? = null

    /**
     * Create Retrofit instance.
     *
     * @return retrofit instance.
     */
    val client: Retrofit
        get() {

            // The instance is built lazily, so nullOnEmptyConverterFactory, declared below, is
            // already initialized by the time the builder uses it.
            if (retrofit == null) {

                // lenient Gson parser.
                val gson = GsonBuilder()
                        .setLenient()
                        .create()

                // create retrofit instance.
                retrofit = Retrofit.Builder()
                        .baseUrl(BASE_URL)
                        .addConverterFactory(nullOnEmptyConverterFactory)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build()
            }

            // return Retrofit
            return retrofit!!
        }

    /**
     * NullOnEmptyConverterFactory
     */
    private val nullOnEmptyConverterFactory = object : Converter.Factory() {
            // This factory is registered before Gson, so it runs first. nextResponseBodyConverter
            // skips past this factory and returns Gson's converter as the delegate.
            override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
                // get the next converter.
                val delegate = retrofit.nextResponseBodyConverter<Any>(converterFactory(), type, annotations)
                return Converter<ResponseBody, Any> { responseBody ->
                    // a two-byte body is treated as empty.
                    if (responseBody.contentLength() == 2L)
                        // An unknown length of -1 does not match, so such bodies still go to Gson.
                        null
                    else
                        delegate.convert(responseBody)
                }
            }

            // Passed as the skipPast argument so that the converter lookup starts after this
            // factory instead of returning it again.
            fun converterFactory(): Converter.Factory {
                return this
            }
        }
}
