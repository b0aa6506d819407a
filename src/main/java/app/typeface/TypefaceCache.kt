/*
 * Memoizes typefaces loaded from the app's assets, keyed by asset path: the first request for a
 * name reads the asset, and later requests return the stored Typeface.
 */
package app.typeface

import android.content.Context
import android.graphics.Typeface
import java.util.HashMap

class TypefaceCache {
	/*
		====================================================================================================
            FIELDS
        ====================================================================================================
    */
	
	companion
	object {
		val typefaces: HashMap<String, Typeface> = HashMap<String, Typeface>()
		
		/*
			====================================================================================================
		        METHODS
		    ====================================================================================================
		*/
		fun loadTypeface(context: Context, fontName: String): Typeface? {
			// If createFromAsset throws for a missing asset, nothing is stored, so the next call
			// with that name tries to load it again.
			return if (typefaces.containsKey(fontName)) {
				typefaces[fontName]
			} else {
				Typeface.createFromAsset(context.assets, fontName)
					.also { typefaces[fontName] = it }
			}
		}
	}
}
