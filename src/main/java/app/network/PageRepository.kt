/*
 * Loads one page of a paged server list synchronously and wraps it as a LoadResult for list
 * adapters.
 */
package app.network

import lib.common.helper.ui.adapter.BaseItemAdapter.LoadResult

class PageRepository {

    /**
     * Reads one page of a server list ({"data": [...], "current_page", "last_page"}) with the user's
     * token, on the calling thread. A page below 1 sends no page number (the server's first page).
     * A failed request gives no items, no more pages and the response as the error.
     */
    fun <T> fetch(clazz: Class<T>, url: String, page: Int): LoadResult {
        // For example, url "a?x=1" with page 2 gives "a?x=1&page=2", and "a" with page 2 gives
        // "a?page=2".
        val response = HttpClient.instance.get(if (page < 1) url else url + (if (url.contains("?")) "&" else "?") + "page=" + page)
        if (!response.isSuccessful) {
            return LoadResult(false, ArrayList(), response)
        }
        val json = response.jsonBody
        val items = ArrayList<Any?>(JsonModel.fromJsonList(json.optJSONArray("data") ?: org.json.JSONArray(), clazz))
        // When both page fields are missing they default to 1, which means no more pages.
        return LoadResult(json.optInt("current_page", 1) < json.optInt("last_page", 1), items)
    }
}
