package com.fenriro.sdk.veui.di

import org.koin.core.module.Module

internal object VeUiSdkKoinModuleModule1 : (Module) -> Unit {

    /**
     * Called by Koin's module builder with the Module under construction.
     */
    override fun invoke(module: Module) {
    }

}
