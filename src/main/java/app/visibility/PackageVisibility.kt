package app.visibility

import descriptors.DescriptorVisibility
import descriptors.PrivateVisibility
import descriptors.ProtectedVisibility
import descriptors.PublicVisibility

class PackageVisibility(delegate: String, isPublicAPI: Boolean) :
    DescriptorVisibility(delegate, isPublicAPI) {
    override val internalDisplayName: String
        get() = "public/*package*/"

    override fun compareTo(visibility: DescriptorVisibility): Int? {
        if (this === visibility) return 0
        // Only the same instance compares as 0; every other visibility, unknown ones included,
        // ranks higher, so this never returns null.
        return if (
            visibility === PrivateVisibility ||
            visibility === ProtectedVisibility
        ) {
            1
        } else {
            -1
        }
    }

    override fun normalize(): DescriptorVisibility {
        return PublicVisibility
    }

    companion object {
        val PACKAGE_VISIBILITY =
            PackageVisibility("package", false)
    }
}
