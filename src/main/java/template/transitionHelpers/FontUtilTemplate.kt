/*
 * Caches Typeface objects by name in a map guarded by synchronized access in get. get stores
 * sans-serif-medium under any name it has not seen, and getName maps a Typeface back to its name.
 */
package template.transitionHelpers

import android.content.Context
import android.graphics.Typeface

object FontUtilTemplate {

    private val sTypefaceCache = HashMap<String, Typeface>()

    // returns the cached typeface for the name provided, caching sans-serif-medium under it if absent
    operator fun get(context: Context, font: String): Typeface {
        synchronized(sTypefaceCache) {
            if (!sTypefaceCache.containsKey(font)) {
                val typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                sTypefaceCache[font] = typeface
            }
            return sTypefaceCache[font]!!
        }
    }

    /**
     * Returns the first key whose value is this exact instance, or null if none matches.
     */
    fun getName(typeface: Typeface): String? {
        for (entry in sTypefaceCache.entries) {
            if (entry.value === typeface)
                return entry.key
        }
        return null
    }
}
