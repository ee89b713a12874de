/*
 * Exposes a source of an Android Location, which may return null.
 */
package app.location

import android.location.Location

interface LocationHolder {
    fun getLocation(): Location?
}
