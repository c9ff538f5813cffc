// Stand-in for Firebase Realtime Database (com.google.firebase.database): queries and references of
// the in-memory replacement, written for this app.
package com.google.firebase.database

import com.google.android.gms.tasks.Task

/** key: only for a tie on value, the child key to start from; after: the start itself is left out. */
internal class Bound(val value: Any?, val key: String? = null, val after: Boolean = false) {
    /** Whether a child with this order value and key lies at or past this start. */
    fun starts(v: Any?, k: String): Boolean {
        val c = compare(v, value).let { if (it == 0 && key != null) k.compareTo(key) else it }
        return if (after) c > 0 else c >= 0
    }
}

/** order: null orders by key, else by the child at that path. */
internal data class Spec(
    val order: String? = null, val start: Bound? = null, val end: Bound? = null, val limit: Int = 0
)

open class Query internal constructor(internal val loc: List<String>, internal val spec: Spec) {
    private fun q(s: Spec) = Query(loc, s)

    fun orderByChild(path: String): Query = q(spec.copy(order = path))
    fun orderByKey(): Query = q(spec.copy(order = null))
    fun startAt(value: String?): Query = q(spec.copy(start = Bound(value)))
    fun startAfter(value: Boolean, key: String?): Query = q(spec.copy(start = Bound(value, key, true)))
    fun endAt(value: String?): Query = q(spec.copy(end = Bound(value)))
    fun endAt(value: Boolean): Query = q(spec.copy(end = Bound(value)))
    fun equalTo(value: Boolean): Query = q(spec.copy(start = Bound(value), end = Bound(value)))
    fun limitToFirst(limit: Int): Query = q(spec.copy(limit = limit))

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        Db.deliver(this, listener)
    }

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        Db.listen(this, listener)
        Db.deliver(this, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = Db.unlisten(this, listener)

    internal fun snapshot(): DataSnapshot {
        val key = loc.lastOrNull()
        val node = Db.get(loc) as? Map<*, *> ?: return DataSnapshot(key, Db.get(loc))
        val rows = node.map { (k, v) ->
            Triple(k as String, v, if (spec.order == null) k else childAt(v, split(spec.order)))
        }.filter { r ->
            (spec.start == null || spec.start.starts(r.third, r.first)) &&
                (spec.end == null || compare(r.third, spec.end.value) <= 0)
        }.sortedWith { a, b -> compare(a.third, b.third).let { if (it != 0) it else a.first.compareTo(b.first) } }
            .let { if (spec.limit > 0) it.take(spec.limit) else it }
        val value = LinkedHashMap<String, Any?>()
        for (r in rows) value[r.first] = r.second
        return DataSnapshot(key, if (value.isEmpty()) null else value, rows.map { DataSnapshot(it.first, it.second) })
    }
}

class DatabaseReference internal constructor(path: List<String>) : Query(path, Spec()) {
    fun child(path: String): DatabaseReference = DatabaseReference(loc + split(path))

    fun push(): DatabaseReference = child(Db.nextKey())

    fun getKey(): String? = loc.lastOrNull()

    fun setValue(value: Any?): Task<Void> = Db.write(listOf(loc to toStore(value)))

    fun updateChildren(update: Map<String, Any?>): Task<Void> =
        Db.write(update.map { (k, v) -> (loc + split(k)) to toStore(v) })

    fun keepSynced(keepSynced: Boolean) {}
}

/** Realtime Database order: missing, false, true, numbers, strings, then maps. */
internal fun compare(a: Any?, b: Any?): Int {
    fun rank(v: Any?) = when (v) {
        null -> 0
        false -> 1
        true -> 2
        is Number -> 3
        is String -> 4
        else -> 5
    }
    val r = rank(a) - rank(b)
    return when {
        r != 0 -> r
        a is Number -> a.toDouble().compareTo((b as Number).toDouble())
        a is String -> a.compareTo(b as String)
        else -> 0
    }
}
