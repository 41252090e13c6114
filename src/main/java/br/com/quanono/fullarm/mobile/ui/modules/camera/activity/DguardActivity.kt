/*
 * Shows a swipeable pager of CameraDguard items passed in the intent under "camera". It starts at
 * the page stored in an injected PosicaoCamera and writes each selected page back into it. On API
 * 33 and later the list is read with the typed getParcelableArrayList; older versions use the
 * untyped call.
 */
package br.com.quanono.fullarm.mobile.ui.modules.camera.activity

import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import br.com.quanono.fullarm.mobile.databinding.ActivityDguardBinding
import br.com.quanono.fullarm.mobile.modelo.camera.CameraDguard
import br.com.quanono.fullarm.mobile.ui.modules.camera.adapter.DguardPagerAdapter

import org.koin.android.ext.android.inject

class DguardActivity : AppCompatActivity() {

    private var _binding: ActivityDguardBinding? = null
    /**
     * Throws if accessed before onCreate assigns _binding.
     */
    private val binding get() = _binding!!

    private val posicaoDguard: PosicaoCamera by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = ActivityDguardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val cameras: ArrayList<CameraDguard>? =
            intent?.extras?.let { bundle ->
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        bundle.getParcelableArrayList("camera", CameraDguard::class.java)
                    } else {
                        bundle.getParcelableArrayList("camera")
                    }
                } catch (e: Exception) {
                    // If the first read throws, the untyped call is tried once more; a second
                    // failure yields null.
                    e.printStackTrace()
                    try {
                        bundle.getParcelableArrayList("camera")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
            }


        // With no extras or no list, no adapter is set and the stored position is not applied.
        cameras?.let { camera ->
            binding.activityDguardViewPager.adapter = DguardPagerAdapter(
                supportFragmentManager,
                camera
            )

            // Set after the adapter because ViewPager clamps to its page count: index 5 with 3
            // cameras shows page 2.
            binding.activityDguardViewPager.currentItem = posicaoDguard.index
        }

        binding.activityDguardViewPager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Only selection matters here. The stored index becomes the start page the next time
            // onCreate runs with the same PosicaoCamera instance.
            override fun onPageSelected(position: Int) {
                posicaoDguard.index = position
            }
        })
    }

    /**
     * Mutable holder for the last selected page, starting at 0.
     */
    class PosicaoCamera {
        var index: Int = 0
    }
}
