/*
 * Exposes moduleData, a property delegated to LazyProperties.lazyValue over a ModuleFactory.
 */
package app.moduledata

import app.lambdas.ModuleFactory

abstract class ModuleDataHolder(moduleContext: ModuleContext) {
    val moduleData by LazyProperties.lazyValue(null, ModuleFactory(moduleContext, 25))
}
