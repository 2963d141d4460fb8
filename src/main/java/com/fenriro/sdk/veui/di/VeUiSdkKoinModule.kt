/*
 * Exposes, as a property, the Koin module that VeUiSdkKoinModuleModule1's registration list
 * builds; each new instance builds a new Module.
 */
package com.fenriro.sdk.veui.di

import org.koin.core.module.Module
import org.koin.dsl.module

class VeUiSdkKoinModule {

    val module: Module = module(moduleDeclaration = VeUiSdkKoinModuleModule1)
}
