// Stand-in for the com.shreyaspatil.firebase.recyclerpagination library (FirebaseRecyclerPagingAdapter,
// DatabasePagingOptions, LoadingState), written for this app on the served androidx.paging 2.
package com.shreyaspatil.firebase.recyclerpagination

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.paging.ItemKeyedDataSource
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import java.util.concurrent.Executor

enum class LoadingState { LOADING_INITIAL, LOADING_MORE, LOADED, FINISHED, ERROR }

class DatabasePagingOptions<T> internal constructor(
    val query: Query,
    val config: PagedList.Config,
    val modelClass: Class<T>,
    val owner: LifecycleOwner?
) {
    class Builder<T> {
        private var owner: LifecycleOwner? = null
        private var query: Query? = null
        private var config: PagedList.Config? = null
        private var modelClass: Class<T>? = null

        fun setLifecycleOwner(owner: LifecycleOwner): Builder<T> = apply { this.owner = owner }

        fun setQuery(query: Query, config: PagedList.Config, modelClass: Class<T>): Builder<T> =
            apply { this.query = query; this.config = config; this.modelClass = modelClass }

        fun build(): DatabasePagingOptions<T> = DatabasePagingOptions(
            query ?: error("setQuery was not called"), config!!, modelClass!!, owner
        )
    }
}

private val mainHandler = Handler(Looper.getMainLooper())
private val mainExecutor = Executor { mainHandler.post(it) }

private object SnapshotDiff : DiffUtil.ItemCallback<DataSnapshot>() {
    override fun areItemsTheSame(a: DataSnapshot, b: DataSnapshot) = a.getKey() == b.getKey()
    override fun areContentsTheSame(a: DataSnapshot, b: DataSnapshot) = false
}

/**
 * New lists are diffed on the main thread here, because the differ's background executor posts to
 * the main looper. A PagedListAdapter built from a plain item callback, as the library's is, diffs
 * on a background thread instead.
 */
abstract class FirebaseRecyclerPagingAdapter<T, VH : RecyclerView.ViewHolder>(
    private val options: DatabasePagingOptions<T>
) : PagedListAdapter<DataSnapshot, VH>(
    AsyncDifferConfig.Builder(SnapshotDiff).setBackgroundThreadExecutor(mainExecutor).build()
) {
    private var source: Source? = null
    private var retryLoad: (() -> Unit)? = null
    private val observer = object : LifecycleEventObserver {
        override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                Lifecycle.Event.ON_START -> startListening()
                Lifecycle.Event.ON_STOP -> stopListening()
                Lifecycle.Event.ON_DESTROY -> owner.lifecycle.removeObserver(this)
                else -> Unit
            }
        }
    }

    init {
        options.owner?.lifecycle?.addObserver(observer)
    }

    abstract fun onBindViewHolder(holder: VH, position: Int, model: T)

    abstract fun onLoadingStateChanged(state: LoadingState)

    final override fun onBindViewHolder(holder: VH, position: Int) {
        val model = getItem(position)?.getValue(options.modelClass) ?: return
        onBindViewHolder(holder, position, model)
    }

    /** Repeats the load that failed with ERROR. */
    fun retry() {
        val load = retryLoad
        retryLoad = null
        load?.invoke()
    }

    /** Builds a fresh PagedList over the query; does nothing while already listening. */
    fun startListening() {
        if (source != null) return
        val s = Source()
        source = s
        submitList(
            PagedList.Builder(s, options.config)
                .setNotifyExecutor(mainExecutor)
                .setFetchExecutor(mainExecutor)
                .build()
        )
    }

    /** Drops pending loads; the rows already shown stay. */
    fun stopListening() {
        source?.invalidate()
        source = null
        retryLoad = null
    }

    private inner class Source : ItemKeyedDataSource<String, DataSnapshot>() {
        private var ended = false

        override fun getKey(item: DataSnapshot): String = item.getKey()!!

        override fun loadInitial(p: LoadInitialParams<String>, cb: LoadInitialCallback<DataSnapshot>) {
            val n = p.requestedLoadSize
            read(LoadingState.LOADING_INITIAL, options.query.orderByKey().limitToFirst(n), null, n,
                { loadInitial(p, cb) }) { cb.onResult(it) }
        }

        override fun loadAfter(p: LoadParams<String>, cb: LoadCallback<DataSnapshot>) {
            if (ended) return cb.onResult(emptyList())
            val n = p.requestedLoadSize
            val q = options.query.orderByKey().startAt(p.key).limitToFirst(n + 1)
            read(LoadingState.LOADING_MORE, q, p.key, n, { loadAfter(p, cb) }) { cb.onResult(it) }
        }

        override fun loadBefore(p: LoadParams<String>, cb: LoadCallback<DataSnapshot>) =
            cb.onResult(emptyList())

        private fun read(
            start: LoadingState, q: Query, after: String?, n: Int,
            again: () -> Unit, done: (List<DataSnapshot>) -> Unit
        ) {
            onLoadingStateChanged(start)
            q.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (isInvalid) return
                    val rows = snapshot.children.filter { it.getKey() != after }.take(n)
                    ended = rows.size < n
                    done(rows)
                    if (isInvalid) return
                    onLoadingStateChanged(if (ended) LoadingState.FINISHED else LoadingState.LOADED)
                }

                override fun onCancelled(error: DatabaseError) {
                    if (isInvalid) return
                    retryLoad = again
                    onLoadingStateChanged(LoadingState.ERROR)
                }
            })
        }
    }
}
