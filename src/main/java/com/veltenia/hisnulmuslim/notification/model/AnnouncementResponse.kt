/*
 * Holds a list of announcements under the name results.
 */
package com.veltenia.hisnulmuslim.notification.model

class AnnouncementResponse(val results: List<Announcement>)
