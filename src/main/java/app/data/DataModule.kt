/*
 * Declares a module that passes its container to HybridObject and adds no members of its own.
 */
package app.data

import app.container.HybridContainer
import app.container.HybridObject

class DataModule(container: HybridContainer): HybridObject(container), DataObjectInterface
