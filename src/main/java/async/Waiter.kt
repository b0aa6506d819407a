/*
 * Callback that resumes a waiter, given a Segment and an index within it.
 */
package async

import segments.Segment

interface Waiter {
    fun dispatchResume(segment: Segment<*>, index: Int)
}
