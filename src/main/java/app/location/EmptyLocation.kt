/*
 * Declares a marker type whose only shown implementation is the singleton EmptyLocationImpl.
 */
package app.location

interface EmptyLocation {
    object EmptyLocationImpl : EmptyLocation
}
