package se.telnolio.sveid2fa.ui.base

import android.databinding.ViewDataBinding
import android.databinding.g
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.d

@Suppress("UNCHECKED_CAST")
abstract class BaseBindingController<B : ViewDataBinding> : d() {

    lateinit var binding: B

    /**
     * Inflate controller with data binding.
     */
    fun inflateView(inflater: LayoutInflater, container: ViewGroup, layoutResId: Int): View {
        val view = inflater.inflate(layoutResId, container, false)
        binding = g.a(view) as B
        // binding variable 2 receives this controller
        binding.a(2, this)
        return view
    }
}
