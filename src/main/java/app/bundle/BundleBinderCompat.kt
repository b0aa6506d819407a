/*
 * Java-callable static helper that puts a nullable IBinder into a Bundle under a key.
 */
package app.bundle

import android.os.Bundle
import android.os.IBinder

object BundleBinderCompat {

    @JvmStatic
    fun putBinder(bundle: Bundle, key: String, value: IBinder?) {
        bundle.putBinder(key, value)
    }
}
