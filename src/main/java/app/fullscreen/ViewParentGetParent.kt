/*
 * Wraps the ViewParent.getParent call as a function reference, so code that takes a one-argument
 * function can step from a parent to its own parent through the shared parentGetter instance.
 */
package app.fullscreen

import android.view.ViewParent
import kotlin.jvm.internal.FunctionReferenceImpl

class ViewParentGetParent(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags),
    Function1<Any?, Any?> {

    override fun invoke(view: Any?): Any? = (view as ViewParent).parent

    companion object {
        @JvmField
        val parentGetter = ViewParentGetParent(
            1,
            ViewParent::class.java,
            "getParent",
            "getParent()Landroid/view/ViewParent;",
            0
        )
    }
}
