package app.visibility

import descriptors.DescriptorVisibility
import descriptors.PrivateVisibility
import descriptors.ProtectedVisibility
import descriptors.PublicVisibility
import descriptors.UnknownVisibility

class ProtectedAndPackageVisibility(delegate: String, isPublicAPI: Boolean) :
    DescriptorVisibility(delegate, isPublicAPI) {
    override fun compareTo(visibility: DescriptorVisibility): Int? {
        // Equality goes through equals rather than identity, and UnknownVisibility yields null,
        // leaving the two unordered.
        return if (equals(visibility)) {
            0
        } else if (visibility === UnknownVisibility) {
            null
        } else if (
            visibility === PrivateVisibility ||
            visibility === ProtectedVisibility
        ) {
            1
        } else {
            -1
        }
    }

    override val internalDisplayName: String
        get() = "protected/*protected and package*/"

    override fun normalize(): DescriptorVisibility {
        return PublicVisibility
    }

    companion object {
        val PROTECTED_AND_PACKAGE_VISIBILITY =
            ProtectedAndPackageVisibility("protected_and_package", true)
    }
}
