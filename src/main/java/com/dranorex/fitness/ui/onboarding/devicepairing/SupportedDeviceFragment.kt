/*
 * Shows the onboarding screen that lists supported heart-rate straps, bands and watches, with each
 * device name picked out in a heavier font. initView shows the toolbar and then styles three lists
 * in turn. Each helper passes one TextView from the layout to LinkBuilder, with a Link built from
 * each device-name string resource.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.LinkBuilder
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.BaseViewModel

class SupportedDeviceFragment: BaseFragment<BaseViewModel<*>>() {
    override fun getLayout(): Int {
        return R.layout.fragment_supported_devices
    }

    /**
     * The three link helpers are independent, so their order matters only for reading. Each one
     * needs the inflated layout from getLayout to contain its TextView.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)
        setHeartRateStrapLink()
        setHeartRateBandLink()
        setWatchesLink()
    }

    private fun setHeartRateStrapLink() {
        // The first !! throws if the fragment's view does not exist yet. The second throws if the
        // layout lacks this id. Each Link styles the matching text already in the TextView, so a
        // name missing from that text stays unstyled. No click handler is set on any Link.
        LinkBuilder.on(view!!.findViewById<TextView>(R.id.tvHeartRateStrapList)!!).addLinks(mutableListOf<Link>().apply {
                add(Link(getString(R.string.text_polar_h10)).apply {
                    // The font is loaded from assets again for every Link, and underlining is
                    // turned off so the names look bold rather than like links.
                    typeface = Typeface.createFromAsset(context?.assets, "font/Avenir-Heavy.ttf")
                    setUnderlined(false)
                })
                add(Link(getString(R.string.text_wahoo_tickr)).apply {
                    typeface = Typeface.createFromAsset(context?.assets, "font/Avenir-Heavy.ttf")
                    setUnderlined(false)
                })
            }).build()
    }

    private fun setHeartRateBandLink() {
        // Same styling as the strap list, for the two band names.
        LinkBuilder.on(view!!.findViewById<TextView>(R.id.tvHeartRateBandList)!!).addLinks(mutableListOf<Link>().apply {
            add(Link(getString(R.string.text_scosche_rhythm24)).apply {
                typeface = Typeface.createFromAsset(context?.assets, "font/Avenir-Heavy.ttf")
                setUnderlined(false)
            })
            add(Link(getString(R.string.text_tickr_band)).apply {
                typeface = Typeface.createFromAsset(context?.assets, "font/Avenir-Heavy.ttf")
                setUnderlined(false)
            })
        }).build()
    }

    private fun setWatchesLink() {
        // Four watch names, each with the same font and no underline.
        LinkBuilder.on(view!!.findViewById<TextView>(R.id.tvWatchList)!!).addLinks(mutableListOf<Link>().apply {
            add(Link(getString(R.string.text_apple_watch)).apply {
                typeface = Typeface.createFromAsset(context?.assets, "font/Avenir-Heavy.ttf")
                setUnderlined(false)
            })
            add(Link(getString(R.string.text_fossil_sport)).apply {
                typeface = Typeface.createFromAsset(context?.assets, "font/Avenir-Heavy.ttf")
                setUnderlined(false)
            })
            add(Link(getString(R.string.text_samsung_galaxy_watch_active2)).apply {
                typeface = Typeface.createFromAsset(context?.assets, "font/Avenir-Heavy.ttf")
                setUnderlined(false)
            })
            add(Link(getString(R.string.text_fitbit_versa_2)).apply {
                typeface = Typeface.createFromAsset(context?.assets, "font/Avenir-Heavy.ttf")
                setUnderlined(false)
            })
        }).build()
    }

}
