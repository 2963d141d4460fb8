package com.fenriro.sdk.core.ui.ext

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.core.ui.InfoAlertDialogFragment

/**
 * tag is used both for the fragment and, when addToBackStack is set, as the argument to
 * addToBackStack.
 */
fun FragmentManager.addFragment(
    fragment: Fragment,
    tag: String,
    @IdRes containerId: Int,
    addToBackStack: Boolean = false
) {
    val transaction = beginTransaction()
    transaction.add(containerId, fragment, tag)

    if (addToBackStack) {
        transaction.addToBackStack(tag)
    }

    transaction.commit()
}


/**
 * Replace the existing fragment onto the target content view.
 *
 * @param [fragment] new fragment instance.
 * @param [tag] destination fragment tag.
 * @param [addToBackStack] [Boolean] value defines should be old fragment added to backstack or not (default is false).
 * @param [commitNow] commit fragment transaction immediately.
 * @param [allowStateLoss] commit even after the host saved its state (the transaction may then be
 * lost if the host is restored).
 */
fun FragmentManager.replaceFragment(
    fragment: Fragment,
    tag: String,
    @IdRes containerId: Int,
    addToBackStack: Boolean = false,
    commitNow: Boolean = false,
    allowStateLoss: Boolean = false
) {
    beginTransaction().run {
        replace(containerId, fragment, tag)
        setReorderingAllowed(true)

        if (addToBackStack) {
            addToBackStack(tag)
        }

        when {
            commitNow -> commitNow()
            allowStateLoss -> commitAllowingStateLoss()
            else -> commit()
        }
    }
}

/**
 * Dialog confirmation/alert message
 * Support cancellation by action_back and touch out side dialog window
 */
fun FragmentManager.showInfoAlertDialog(
    msg: String,
    btnTitle: String,
    cancelable:Boolean=true,
    onBtnClick: () -> Unit,
    onBack: () -> Unit = {}
) {
    // The tag is fixed, so each call adds another dialog with the same tag. cancelable only sets
    // whether a touch outside cancels.
    InfoAlertDialogFragment().apply {
        message = msg
        allowButtonTitle = btnTitle
        allowButtonAction = onBtnClick
        actionOnBack = onBack
        canceledOnTouchOutside = cancelable
    }.show(this, "InfoAlertDialogFragment")
}

/**
 * Remove all fragments from FragmentManager immediately
 */
fun FragmentManager.removeAllFragmentsImmediate() {
    val dtransaction = beginTransaction()
    // Iterates the fragments known at this moment. With none, the transaction holds no operations.
    fragments.forEach { dtransaction.remove(it) }
    dtransaction.commitNowAllowingStateLoss()
}
