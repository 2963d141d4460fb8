/*
 * Looks up the system NotificationManager through ContextCompat, using the Context resolved from
 * Koin.
 */
package com.fenriro.sdk.ve.di

import org.koin.core.scope.Scope
import android.app.NotificationManager
import android.content.Context
import androidx.core.content.ContextCompat
import org.koin.core.parameter.ParametersHolder

object NotificationManagerDefinition :
    (Scope, ParametersHolder) -> NotificationManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): NotificationManager =
        ContextCompat.getSystemService(
            /* context = */ scope.get<Context>(),
            /* serviceClass = */ NotificationManager::class.java
        ) as NotificationManager
}
