/*
 * Subclasses supply loadPage, which runs on the AsyncTask serial executor, and createView for each
 * row. PageTask's result is applied in onPostExecute on the main thread, and only there do page,
 * hasMore, loading and items change. The loading flag keeps one request in flight, so repeated
 * getView calls for the last row add nothing while a page loads.
 */
package lib.common.helper.ui.adapter

import android.app.Activity
import android.os.AsyncTask
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.network.ApiResponse

/**
 * A list adapter that loads its items page by page (1, 2, ...) off the main thread: the first page
 * at once, the next one when the last row is shown, while the previous page said there are more.
 */
abstract class BaseItemAdapter(val activity: Activity) : BaseAdapter() {

    /** One page: its items, whether another page follows, and the failed response if any. */
    class LoadResult(val hasMore: Boolean, val items: ArrayList<Any?>, val error: ApiResponse? = null)

    val items = ArrayList<Any?>()
    /**
     * The last page that was applied; 0 before the first one arrives.
     */
    private var page = 0
    private var hasMore = true
    /**
     * True from the start of a request until its result is applied.
     */
    private var loading = false

    abstract fun createView(item: Any?, position: Int): View

    abstract fun loadPage(page: Int): LoadResult

    init {
        // The first page is requested from the base constructor, so creating the adapter starts
        // loading at once.
        loadNextPage()
    }

    fun loadNextPage() {
        // hasMore comes from the last result applied, whether or not that result carried an error.
        if (loading || !hasMore) return
        loading = true
        // After page 2 is applied, page is 2 and this task asks for 3. page itself advances only
        // when a result arrives.
        PageTask(this, page + 1).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
    }

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Showing the last row is what starts the next page. An empty list shows no rows, so after
        // an empty first page only a direct loadNextPage call loads more.
        if (position == items.size - 1) loadNextPage()
        return createView(items[position], position)
    }

    private class PageTask(val adapter: BaseItemAdapter, val page: Int) : AsyncTask<Void, Void, LoadResult>() {
        override fun doInBackground(vararg params: Void?) = adapter.loadPage(page)

        override fun onPostExecute(result: LoadResult) {
            // page moves on even when result.error is set, so the next load asks for the following
            // page.
            adapter.page = page
            adapter.hasMore = result.hasMore
            adapter.loading = false
            // The result's items, possibly none, are appended after the earlier pages in order.
            adapter.items.addAll(result.items)
            adapter.notifyDataSetChanged()
            // The error is shown only while the activity is not finishing.
            if (!adapter.activity.isFinishing) result.error?.showError(adapter.activity)
        }
    }
}
