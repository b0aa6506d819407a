/*
 * A marker with an int kind that prints as its name in angle brackets.
 */
package unnamed

/**
 * A named state marker; kind groups the markers of one state machine.
 */
class Symbol(val kind: Int, val symbol: String) {
    override fun toString() = "<$symbol>"
}
