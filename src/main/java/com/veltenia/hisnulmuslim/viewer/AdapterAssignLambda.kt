/*
 * A callable that takes loaded dua rows, builds the fragment's DuaAdapter from them and attaches
 * it to the fragment's RecyclerView if there is one.
 */
package com.veltenia.hisnulmuslim.viewer

import app.reader.DuaRow

class AdapterAssignLambda(private val fragment: DuaViewerFragment) : (List<DuaRow>) -> Unit {

    override fun invoke(detailList: List<DuaRow>) {
        val currentFragment = fragment
        currentFragment.adapter = currentFragment.DuaAdapter(currentFragment.requireContext(), detailList)
        currentFragment.recyclerView?.adapter = currentFragment.adapter
    }
}
