/*
 * Fetches or creates the device key and publishes its formatted form on the selector view model's
 * flow.
 */
package app.profile2

class FetchDeviceKeyAction(
    private val repository: ProfileSelectorViewModel) {

    suspend operator fun invoke() {
        val deviceKey = repository.credentialsManager.getOrCreateDeviceKey()
        repository.deviceKeyFlow.value = ProfileSelectorViewModel.Companion.formatDeviceKey(deviceKey)
    }
}
