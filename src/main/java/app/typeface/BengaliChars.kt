/*
 * Tests a single character against a fixed character class through the BengaliMatcher companion,
 * which also holds a ByteBufferPool constructed with 8.
 */
package app.typeface

import e.ByteBufferPool
import java.util.regex.Pattern

class BengaliChars {
	/*
        ====================================================================================================
            NESTED CLASS
        ====================================================================================================
    */
	companion object BengaliMatcher {
		val matcherCache: ByteBufferPool = ByteBufferPool(8)
		
		fun isBengaliLetter(c: Char): Boolean {
			Pattern.compile("[\u0985-\u0994\u09be-\u09cc-\u09b0]").matcher(Character.toString(c)).matches()
			// The class holds two ranges plus one single code point. Any char outside them,
			// including a surrogate half, yields false.
			val pattern: Pattern = Pattern.compile(
				"[\u0985-\u0994" +
                        "\u09be-\u09cc" +
                        "\u09b0" +
                        "]"
			)
			return pattern.matcher(Character.toString(c)).matches()
		}
	}
}
