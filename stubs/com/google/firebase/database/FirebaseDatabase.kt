// Stand-in for Firebase Realtime Database (com.google.firebase.database): a small in-memory working
// replacement of the server, for running this app without it.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDatabase private constructor() {
    val reference: DatabaseReference get() = DatabaseReference(emptyList())

    fun getReference(path: String): DatabaseReference = reference.child(path)

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

/** The process's one database: an immutable tree of maps (copied along the path on each write). */
internal object Db {
    private var root: Any? = null
    private val live = ArrayList<Pair<Query, ValueEventListener>>()
    private var lastKey = 0L

    @Synchronized
    fun get(path: List<String>): Any? = childAt(root, path)

    @Synchronized
    fun nextKey(): String {
        lastKey = maxOf(System.currentTimeMillis() * 1000, lastKey + 1)
        return "%016d".format(lastKey)
    }

    fun write(writes: List<Pair<List<String>, Any?>>): Task<Void> {
        val hit = ArrayList<Pair<Query, ValueEventListener>>()
        synchronized(this) {
            for ((path, value) in writes) {
                root = put(root, path, 0, value)
                // a listener hears a write at, above or below its location
                for (l in live) {
                    val n = minOf(l.first.loc.size, path.size)
                    if (l.first.loc.subList(0, n) == path.subList(0, n) && l !in hit) hit.add(l)
                }
            }
        }
        for ((q, l) in hit) deliver(q, l)
        return Tasks.forResult(null)
    }

    @Synchronized
    fun listen(q: Query, l: ValueEventListener) {
        live.add(q to l)
    }

    @Synchronized
    fun unlisten(q: Query, l: ValueEventListener) {
        live.remove(q to l)
    }

    /** A listener that is live when posted hears nothing once it is removed. */
    fun deliver(q: Query, l: ValueEventListener) {
        val persistent = synchronized(this) { (q to l) in live }
        Handler(Looper.getMainLooper()).post {
            if (!persistent || synchronized(this) { (q to l) in live }) l.onDataChange(q.snapshot())
        }
    }

    private fun put(node: Any?, path: List<String>, i: Int, value: Any?): Any? {
        if (i == path.size) return value
        val m = LinkedHashMap<String, Any?>()
        if (node is Map<*, *>) for ((k, v) in node) m[k as String] = v
        val c = put(m[path[i]], path, i + 1, value)
        if (c == null) m.remove(path[i]) else m[path[i]] = c
        return if (m.isEmpty()) null else m
    }
}

internal fun split(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }

internal fun childAt(node: Any?, path: List<String>): Any? {
    var n = node
    for (p in path) n = (n as? Map<*, *>)?.get(p) ?: return null
    return n
}
