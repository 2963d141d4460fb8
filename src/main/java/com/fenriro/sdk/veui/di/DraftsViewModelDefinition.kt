/*
 * Builds the drafts view model from the draft manager and a dialog provider chosen by name.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.drafts.DraftsViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Without the named qualifier, Koin would look up the unqualified binding of that type instead.
 */
internal val DraftsViewModelDefinition: Scope.(ParametersHolder) -> DraftsViewModel
    get() = {
        DraftsViewModel(
            draftOptionsDialogProvider = get(named("draftOptionsDialog")),
            draftManager = get(),
        )
    }
