/*
 * Copies every entry of the given extras into this instance's map when constructed.
 */
package app.extras

class RequestExtras(initialExtras: BaseExtras = CreationExtrasEmpty.instance) : BaseExtras() {
    init { map.putAll(initialExtras.map) }
}
