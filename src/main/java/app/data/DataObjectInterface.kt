/*
 * Declares an empty interface with no methods, which DataModule implements.
 */
package app.data

interface DataObjectInterface
