// Stand-in for Firebase Realtime Database (com.google.firebase.database): snapshots, listeners and
// the object <-> tree conversion of the in-memory replacement, written for this app.
package com.google.firebase.database

import java.lang.reflect.Field
import java.lang.reflect.Modifier

/** The stored tree is never changed in place, so a snapshot keeps the data it was made with. */
class DataSnapshot internal constructor(
    private val key: String?,
    private val value: Any?,
    private val kids: List<DataSnapshot>? = null
) {
    fun exists(): Boolean = value != null

    fun getKey(): String? = key

    val children: Iterable<DataSnapshot>
        get() = kids ?: (value as? Map<*, *>)?.entries?.sortedBy { it.key as String }
            ?.map { DataSnapshot(it.key as String, it.value) } ?: emptyList()

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(type: Class<T>): T? = convert(value, type) as T?
}

class DatabaseError(val message: String)

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

private fun copy(v: Any?): Any? =
    if (v is Map<*, *>) v.entries.associateTo(LinkedHashMap<String, Any?>()) { it.key as String to copy(it.value) } else v

private fun fields(c: Class<*>): List<Field> =
    generateSequence(c) { it.superclass }.takeWhile { it != Any::class.java }
        .flatMap { it.declaredFields.asSequence() }
        .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
        .onEach { it.isAccessible = true }.toList()

/** An app value in the stored form: String, Boolean, Long, Double or a map of them; null if empty. */
internal fun toStore(v: Any?): Any? = when (v) {
    null, is String, is Boolean -> v
    is Double, is Float -> (v as Number).toDouble()
    is Number -> v.toLong()
    is Map<*, *> -> pack(v.entries.map { "${it.key}" to it.value })
    else -> pack(fields(v.javaClass).map { it.name to it.get(v) })
}

private fun pack(entries: List<Pair<String, Any?>>): Map<String, Any>? {
    val m = LinkedHashMap<String, Any>()
    for ((k, x) in entries) toStore(x)?.let { m[k] = it }
    return if (m.isEmpty()) null else m
}

/** A stored value as the given type: maps become objects made by their no-arg constructor. */
internal fun convert(v: Any?, type: Class<*>): Any? {
    val t = type.kotlin.javaObjectType
    return when {
        v == null -> null
        t.isInstance(v) -> copy(v)
        t == String::class.java -> v.toString()
        v is Number -> when (t) {
            Int::class.javaObjectType -> v.toInt()
            Long::class.javaObjectType -> v.toLong()
            Double::class.javaObjectType -> v.toDouble()
            Float::class.javaObjectType -> v.toFloat()
            Short::class.javaObjectType -> v.toShort()
            Boolean::class.javaObjectType -> v.toDouble() != 0.0
            else -> null
        }
        v is String && t == Boolean::class.javaObjectType -> v.toBoolean()
        v is Map<*, *> -> {
            val o = t.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
            for (f in fields(t)) convert(v[f.name], f.type)?.let { f.set(o, it) }
            o
        }
        else -> null
    }
}
