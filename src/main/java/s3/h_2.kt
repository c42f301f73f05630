package s3

/**
 * An operation is not implemented.
 */
class h_2 : Error {
    /**
     * This extends Error, so catch (e: Exception) does not catch it.
     */
    constructor(message: String) : super(message)
    constructor() : this("An operation is not implemented.")
}
