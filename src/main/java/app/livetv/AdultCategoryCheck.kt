/*
 * Handles a category pick. It works out whether the picked id belongs to an adult category. It
 * then hands that flag, the id, the view model and six UI states to ProfileGate.requestPin through
 * a PinCallback.
 */
package app.livetv

import androidx.compose.runtime.MutableState
import com.drareza.data.model.Category

class AdultCategoryCheck(
    private val categories: List<Category>,
    private val viewModel: LiveTvViewModel,
    private val state1: MutableState<Boolean?>,
    private val state2: MutableState<Int?>,
    private val state3: MutableState<Int?>,
    private val state4: MutableState<Int?>,
    private val state5: MutableState<Int?>,
    private val state6: MutableState<Int?>
) : Function1<String?, Unit> {
    override fun invoke(categoryId: String?) {
        // A null or unknown id matches no category, so it counts as not adult. With duplicate ids,
        // any one adult match is enough.
        val isAdult =
            categories.any { category -> category.categoryId == categoryId && category.isAdultCat() }
        ProfileGate.requestPin(
            reason = null,
            onVerified = PinCallback(
                isAdult,
                viewModel,
                categoryId,
                state1,
                state2,
                state3,
                state4,
                state5,
                state6
            ),
            adult = isAdult
        )
    }
}
