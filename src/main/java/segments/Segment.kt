/*
 * Abstract base whose type parameter S is bound to its own subclass.
 */
package segments

abstract class Segment<S : Segment<S>>
