/*
 * Feeds a ViewPager one new FullScreenDguardFragment per camera, handing each page its
 * CameraDguard as an argument. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page in
 * view; the pages beside it stay merely started.
 */
package br.com.quanono.fullarm.mobile.ui.modules.camera.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import br.com.quanono.fullarm.mobile.modelo.camera.CameraDguard
import br.com.quanono.fullarm.mobile.ui.modules.camera.fragment.FullScreenDguardFragment

class DguardPagerAdapter(fm: FragmentManager, private val cameras: List<CameraDguard>) :
    FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = cameras.size

    override fun getItem(position: Int): Fragment = FullScreenDguardFragment().apply {
        // The key must match the one the fragment reads back.
        arguments = Bundle().apply { putParcelable("CAMERA_DGUARD", cameras[position]) }
    }
}
