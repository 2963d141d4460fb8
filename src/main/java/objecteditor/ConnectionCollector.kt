/*
 * Flow collector that turns each emitted connection state into the view model's finish-immediately
 * flag.
 */
package objecteditor

import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.core.data.isConnected
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionCollector(private val viewModel: ObjectEffectEditorViewModel) : FlowCollector<ConnectionState> {

    override suspend fun emit(value: ConnectionState) {
        onConnectionState(value)
    }

    /**
     * Passes true only when the state counts as connected, otherwise false.
     */
    internal suspend fun onConnectionState(state: ConnectionState) {
        viewModel.setFinishImmediately(state.isConnected())
    }
}
