// Stand-in for the UTS host runtime: only what the UTS plugins call. The script's Array and Map.
package io.dcloud.uts

open class UTSArray<T> : ArrayList<T>()

/** An array literal: `[a, b, ...]`. */
fun <T> _uA(vararg items: T): UTSArray<T> {
    val array = UTSArray<T>()
    array.addAll(items)
    return array
}

open class Map<K, V> : LinkedHashMap<K, V>()
