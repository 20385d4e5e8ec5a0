/*
 * Hosts an information screen inside a Conductor router attached to the layout's controller
 * container. It starts with an InformationController as the root and pushes a SupportController
 * when help is selected. Crashlytics is set up before the layout is bound. The information
 * controller is refreshed on resume and after each completed controller change, but only while it
 * is alone on the back stack. The toolbar hooks read the router's tags and back stack size.
 */
package se.telnolio.sveid2fa.ui.activity

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.ViewGroup
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import se.telnolio.sveid2fa.R
import se.telnolio.sveid2fa.about.InformationBinding
import se.telnolio.sveid2fa.ui.base.BaseActivity
import se.telnolio.sveid2fa.ui.screens.InformationController
import se.telnolio.sveid2fa.ui.screens.SupportController

class InformationActivity : BaseActivity() {
    private var binding: InformationBinding? = null
    private var router: Router? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The guard stops a recreated activity from initializing Fabric a second time in the same
        // process.
        if (!Fabric.isInitialized()) {
            Fabric.with(this, Crashlytics())
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_information)
        // This must run after binding, because the router attaches to a view inside the inflated
        // layout.
        setupRouter(savedInstanceState)
    }

    private fun setupRouter(savedInstanceState: Bundle?) {
        binding?.let {
            router = Conductor.attachRouter(this, it.controllerContainer, savedInstanceState)
        }
        router?.addChangeListener(object : ControllerChangeHandler.ControllerChangeListener {
            override fun onChangeStarted(
                to: Controller?,
                from: Controller?,
                isPush: Boolean,
                container: ViewGroup,
                handler: ControllerChangeHandler
            ) {
            }

            // This fires after both pushes and pops, so popping back to the root refreshes the
            // information screen.
            override fun onChangeCompleted(
                to: Controller?,
                from: Controller?,
                isPush: Boolean,
                container: ViewGroup,
                handler: ControllerChangeHandler
            ) {
                refreshInformation()
            }
        })
        // On recreation the router restores its back stack from savedInstanceState, so the root is
        // set only on a fresh start.
        if (router != null && !router!!.hasRootController()) {
            router!!.setRoot(RouterTransaction.with(InformationController()).tag("INFORMATION_CONTROLLER_TAG"))
        }
    }

    override fun onResume() {
        super.onResume()
        refreshInformation()
    }

    override fun onBackPressed() {
        // handleBack returns false when the router has nothing left to pop, such as when only the
        // root remains, and the activity then handles back normally.
        if (router != null && !router!!.handleBack()) {
            super.onBackPressed()
        }
        // This runs after the back stack may have shrunk, so the toolbar hooks see the new state.
        setupToolbar()
    }

    /**
     * The home menu stays hidden while the support screen is anywhere on the back stack.
     */
    override fun shouldShowHomeMenu() = router?.getControllerWithTag("SUPPORT_CONTROLLER") == null

    /**
     * Elvis binds tighter than the comparison. With the root plus support, the size is 2 and up is
     * enabled; a null router gives 0, so up is disabled.
     */
    override fun isHomeUpEnabled() = router?.backstackSize ?: 0 > 1

    override fun onHelpSelected() {
        pushController(SupportController(), "SUPPORT_CONTROLLER")
    }

    private fun refreshInformation() {
        if (hasInformationController()) {
            val informationController = router?.getControllerWithTag("INFORMATION_CONTROLLER_TAG") as InformationController
            informationController.refresh()
        }
    }

    /**
     * With support pushed, the size is 2, so no refresh happens even though the information
     * controller is still on the stack.
     */
    private fun hasInformationController() =
        router?.takeIf { it.backstackSize == 1 }?.getControllerWithTag("INFORMATION_CONTROLLER_TAG") != null

    private fun pushController(controller: Controller, tag: String) {
        router?.pushController(RouterTransaction.with(controller)
            .tag(tag)
            .pushChangeHandler(FadeChangeHandler())
            .popChangeHandler(FadeChangeHandler())
        )
        setupToolbar()
    }

    companion object {
        private val TAG = InformationActivity::class.java.simpleName
    }
}
