package com.veltenia.hisnulmuslim.viewer

typealias ViewerBookmarkCallback = app.bookmark.FavouriteListener
