/*
 * Finds the locality of the device's last known position: it asks each enabled provider in turn
 * and reverse geocodes the first fix it gets. Any exception gives an empty string.
 */
package ad.common.core.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.LocationManager

object CityUtil {
    /**
     * 最后已知位置所在城市，未知时为空串
     */
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    fun city(context: Context): String = try {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Providers are tried in the order returned, and the first non-null last location wins.
        val location = manager.getProviders(true).firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
        location?.let { Geocoder(context).getFromLocation(it.latitude, it.longitude, 1)?.firstOrNull()?.locality } ?: ""
    } catch (e: Exception) {
        ""
    }
}
