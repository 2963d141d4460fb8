/*
 * Builds the publish manager as a MediaPublishManager that publishes exported media under a fixed
 * album name.
 */
package app.di

import android.app.Application
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.export.data.PublishManager

internal object PublishManagerFactory : (Scope, ParametersHolder) -> PublishManager {
    /**
     * It takes the Application's applicationContext, the file name helper and the dispatcher
     * registered as "ioDispatcher", in constructor order, with the dispatcher's type inferred from
     * the parameter.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PublishManager =
        MediaPublishManager(
            scope.get<Application>().applicationContext,
            "ClipAlbum", // album the exported media is published to
            scope.get<MediaFileNameHelper>(),
            scope.get(named("ioDispatcher")),
        )
}
