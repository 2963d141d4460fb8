/*
 * Helpers that find, pop and remove fragments by tag.
 */
package com.fenriro.sdk.veui.ext

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.veui.ui.editor.EditorFragment

val FragmentManager.editorFragment: EditorFragment?
    get() = findFragmentBy("EditorFragment", EditorFragment::class.java)

internal fun <T : Fragment> FragmentManager.findFragmentBy(tag: String, clazz: Class<T>) : T? {
    return findFragmentByTag(tag)?.run {
        // A fragment under the tag that is of another type makes cast throw ClassCastException,
        // and no fragment gives null.
        clazz.cast(this)
    }
}

/**
 * Pops the tagged entry and every entry above it, and returns whether anything was popped.
 */
fun FragmentManager.popFragmentByTag(tag: String) =
    popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)

fun FragmentManager.removeFragment(fragment: Fragment?) =
    fragment?.let {
        beginTransaction()
            .remove(fragment)
            .commit()
    }
