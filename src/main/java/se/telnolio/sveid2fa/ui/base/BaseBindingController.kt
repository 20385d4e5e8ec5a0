/*
 * Base Conductor controller for data-bound layouts: inflateView inflates the layout without
 * attaching it, binds it and stores the binding for subclasses.
 */
package se.telnolio.sveid2fa.ui.base

import android.databinding.ViewDataBinding
import android.databinding.DataBindingUtil
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.Controller

@Suppress("UNCHECKED_CAST")
abstract class BaseBindingController<B : ViewDataBinding> : Controller() {

    /**
     * Only inflateView sets this; reading it before then throws because it is lateinit.
     */
    lateinit var binding: B

    /**
     * Inflate controller with data binding.
     */
    fun inflateView(inflater: LayoutInflater, container: ViewGroup, layoutResId: Int): View {
        val view = inflater.inflate(layoutResId, container, false)
        binding = DataBindingUtil.bind<B>(view)
        // binding variable 2 receives this controller
        binding.setVariable(2, this)
        return view
    }
}
