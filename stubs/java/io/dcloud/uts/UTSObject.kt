// Stand-in for the UTS host runtime: only what the UTS plugins call. A script object whose keys
// are its subclass's properties plus any key set on it.
package io.dcloud.uts

import java.lang.reflect.Field
import java.lang.reflect.Modifier

open class UTSObject {

    private val extraValues = LinkedHashMap<String, Any?>()

    private fun propertyFields(): List<Field> {
        val fields = ArrayList<Field>()
        var type: Class<*>? = javaClass
        while (type != null && type != UTSObject::class.java) {
            type.declaredFields.filterTo(fields) { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
            type = type.superclass
        }
        return fields
    }

    private fun field(key: String): Field? = propertyFields().firstOrNull { it.name == key }?.apply { isAccessible = true }

    internal fun keys(): List<String> = (propertyFields().map { it.name } + extraValues.keys).distinct()

    operator fun get(key: String): Any? {
        val field = field(key) ?: return extraValues[key]
        return field.get(this)
    }

    operator fun set(key: String, value: Any?) {
        val field = field(key)
        if (field == null) {
            extraValues[key] = value
        } else {
            field.set(this, value)
        }
    }
}

/** A script object literal. */
open class UTSJSONObject : UTSObject()

/** Marks a property that must not be null when the object is made from JSON. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonNotNull

/** The keys of an object, as a script's for-in loop sees them. */
fun resolveUTSKeyIterator(obj: UTSObject): Iterable<String> = obj.keys()

/** An object literal: `{ key: value, ... }`. */
fun _uO(vararg entries: Pair<String, Any?>): UTSJSONObject {
    val obj = UTSJSONObject()
    for ((key, value) in entries) {
        obj[key] = value
    }
    return obj
}
