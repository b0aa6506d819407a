package com.veltenia.hisnulmuslim.viewer

import com.veltenia.hisnulmuslim.data.models.DuaDetail

/**
 * Builds a DuaAdapter from the loaded list and attaches it. requireContext throws if the fragment
 * is detached.
 */
class AdapterAssignLambda(private val fragment: DuaViewerFragment) : (List<DuaDetail>) -> Unit {

    override fun invoke(detailList: List<DuaDetail>) {
        val currentFragment = fragment
        currentFragment.adapter = com.veltenia.hisnulmuslim.viewer.DuaAdapter(currentFragment.requireContext(), detailList)
        currentFragment.recyclerView?.adapter = currentFragment.adapter
    }
}
