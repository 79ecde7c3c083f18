/*
 * Checks two request helpers. ApiParams.Builder turns named values into the string map sent with a
 * call. RetrofitUtils.parseError reads a failed Retrofit response into a status code, a message
 * and a site URL. Each test builds its input directly, with no server.
 */
package com.dranorex.fitness.data.retrofit

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Response

class ApiParamsAndErrorTest {

    @Test
    fun emptyValuesAreLeftOutUnlessAllowed() {
        val map = ApiParams.Builder()
            .add("email", "a@b.c")
            .add("search", "")
            .add("gym_id", null)
            .add("limit", 20)
            .add("note", null, true)
            .build().map
        // The empty string and the plain null are dropped, 20 becomes "20", and the null added
        // with true is kept as the text "null".
        assertEquals(mapOf("email" to "a@b.c", "limit" to "20", "note" to "null"), map)
    }

    private fun failed(code: Int, body: String) =
        Response.error<Any>(code, body.toResponseBody("application/json".toMediaType()))

    @Test
    fun failedResponseGivesTheServersCodeMessageAndSite() {
        val error = RetrofitUtils.parseError(
            failed(428, """{"statusCode":428,"message":"Create an account first","data":{"site_url":"http://localhost/site"}}""")
        )
        assertEquals(428, error.statusCode)
        assertEquals("Create an account first", error.message)
        assertEquals("http://localhost/site", error.siteUrl)
    }

    @Test
    fun unreadableErrorBodyFallsBackToTheHttpStatus() {
        val error = RetrofitUtils.parseError(failed(502, "<html>bad gateway</html>"))
        assertEquals(502, error.statusCode)
    }
}
